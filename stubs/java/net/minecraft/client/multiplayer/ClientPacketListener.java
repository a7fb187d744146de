// Stand-in for Minecraft's ClientPacketListener (host): the client's side of its link to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    /** getConnection */
    public Connection m_104910_() { return connection; }
}
