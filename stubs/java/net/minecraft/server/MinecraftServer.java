// Stand-in for the Minecraft dedicated server (host): loads the mod as a server, accepts clients over TCP on
// loopback, tells them who is online, posts PlayerLoggedInEvent, and routes their channel packets.
// Usage: MinecraftServer --port PORT --gameDir DIR
package net.minecraft.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class MinecraftServer extends BlockableEventLoop {
    public static final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        MinecraftServer server = new MinecraftServer();
        FMLEnvironment.loadMods(Dist.DEDICATED_SERVER, Path.of(options.getOrDefault("--gameDir", ".")));
        ServerSocket socket = new ServerSocket(Integer.parseInt(options.getOrDefault("--port", "25565")), 50, InetAddress.getLoopbackAddress());
        System.out.println("Server listening on port " + socket.getLocalPort());
        new Thread(() -> {
            while (true) {
                try { server.accept(socket.accept()); } catch (IOException e) { e.printStackTrace(); }
            }
        }, "server-accept").start();
        server.runLoop();
    }

    private void accept(Socket socket) throws IOException {
        Connection c = new Connection(socket, this);
        FriendlyByteBuf hello = c.receive();
        hello.m_130136_(32);
        ServerPlayer player = new ServerPlayer(Player.offlineProfile(hello.m_130136_(16)), c);
        String name = player.m_36316_().getName();
        c.player = player;
        c.sendChannels();
        execute(() -> {
            players.add(player);
            sendPlayerList();
            System.out.println(name + " joined");
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        });
        new Thread(() -> {
            c.readLoop((kind, frame) -> {});
            execute(() -> {
                players.remove(player);
                sendPlayerList();
                System.out.println(name + " left");
            });
        }, "server-" + name).start();
    }

    private void sendPlayerList() {
        FriendlyByteBuf frame = new FriendlyByteBuf().m_130070_("players").m_130130_(players.size());
        players.forEach(p -> frame.m_130070_(p.m_36316_().getName()));
        players.forEach(p -> p.connection.send(frame));
    }
}
