// Stand-in for Forge's CustomPayloadEvent (host): the context a channel packet arrives with.
package net.minecraftforge.event.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class CustomPayloadEvent {
    public static class Context {
        private final Connection connection;

        public Context(Connection connection) { this.connection = connection; }

        /** The player who sent it, on the server; null on the client */
        public ServerPlayer getSender() { return connection.player; }

        /** Runs the work on this side's main loop */
        public void enqueueWork(Runnable work) { connection.loop.execute(work); }

        /** Only tells Forge whether to warn of an unhandled packet; the stand-in does not warn */
        public void setPacketHandled(boolean handled) {}
    }
}
