// Stand-in for Forge's PacketDistributor (host): whom a packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(v -> List.of(Minecraft.m_91087_().m_91403_().m_104910_()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> MinecraftServer.players.stream().map(p -> p.connection).toList());
    /**
     * Forge also offers targets such as DIMENSION, NEAR and TRACKING_ENTITY.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.connection));

    private final Function<T, List<Connection>> targets;

    private PacketDistributor(Function<T, List<Connection>> targets) { this.targets = targets; }

    public PacketTarget noArg() { return with(null); }

    public PacketTarget with(T argument) { return new PacketTarget(targets.apply(argument)); }

    public record PacketTarget(List<Connection> connections) {}
}
