// Stand-in for Minecraft's Commands (host): builders of command nodes.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public class Commands {
    /** literal */
    public static ArgumentBuilder<CommandSourceStack> m_82127_(String name) { return ArgumentBuilder.literal(name); }

    /** argument */
    public static ArgumentBuilder<CommandSourceStack> m_82129_(String name, StringArgumentType type) {
        return ArgumentBuilder.argument(name, type);
    }
}
