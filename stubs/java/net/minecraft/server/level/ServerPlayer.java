// Stand-in for Minecraft's ServerPlayer (host): a player on the server, with its client's connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection;

    public ServerPlayer(GameProfile profile, Connection connection) { super(profile); this.connection = connection; }
}
