// Stand-in for Minecraft's CommandSourceStack (host): who runs a client command; feedback goes to the screen.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { System.out.println(message.get().getString()); }

    /** sendFailure */
    public void m_81352_(Component message) { System.out.println("[failure] " + message.getString()); }
}
