// Stand-in for the Minecraft client (host), started by host.Launch: loads the mod as a client, connects to the
// server, and reads chat from standard input ("/..." commands, "tab /...", "skins", "quit").
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    /** player */
    public AbstractClientPlayer f_91074_;
    private final TextureManager textureManager = new TextureManager();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private List<AbstractClientPlayer> others = List.of();
    private ClientPacketListener connection;

    public Minecraft() { instance = this; }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }

    /** getConnection */
    public ClientPacketListener m_91403_() { return connection; }

    /** The client program: --username NAME --gameDir DIR --port PORT */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        String name = options.getOrDefault("--username", "Player");
        Minecraft mc = new Minecraft();
        FMLEnvironment.loadMods(Dist.CLIENT, Path.of(options.getOrDefault("--gameDir", ".")));

        Connection c = new Connection(new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(options.getOrDefault("--port", "25565"))), mc);
        c.send(new FriendlyByteBuf().m_130070_("hello").m_130070_(name));
        c.sendChannels();
        c.handle(c.receive(), null);
        mc.f_91074_ = new AbstractClientPlayer(Player.offlineProfile(name));
        mc.connection = new ClientPacketListener(c);
        new Thread(() -> {
            c.readLoop((kind, frame) -> mc.updatePlayers(frame));
            System.out.println("Disconnected");
            System.exit(0);
        }, "client-network").start();
        System.out.println("Logged in as " + name);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(mc.dispatcher));

        new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String typed = line;
                    mc.execute(() -> mc.chat(typed));
                }
            } catch (Exception ignored) {}
            mc.execute(() -> System.exit(0));
        }, "client-chat").start();
        mc.runLoop();
    }

    /** A "players" frame: the names of everyone online */
    private void updatePlayers(FriendlyByteBuf frame) {
        List<AbstractClientPlayer> online = new ArrayList<>();
        for (int n = frame.m_130242_(); n > 0; n--) {
            String name = frame.m_130136_(16);
            if (!name.equals(f_91074_.m_36316_().getName())) online.add(new AbstractClientPlayer(Player.offlineProfile(name)));
        }
        execute(() -> others = online);
    }

    private void chat(String line) {
        try {
            if (line.startsWith("/")) dispatcher.execute(line.substring(1), new CommandSourceStack());
            else if (line.startsWith("tab ")) {
                String partial = line.substring(4);
                System.out.println("Tab: " + String.join(" ", dispatcher.getCompletionSuggestions(partial.startsWith("/") ? partial.substring(1) : partial, new CommandSourceStack())));
            } else if (line.equals("skins")) {
                printSkin(f_91074_);
                others.forEach(this::printSkin);
            } else if (line.equals("quit")) System.exit(0);
            else System.out.println("Type /command, tab /partial command, skins or quit");
        } catch (IllegalArgumentException e) {
            System.out.println("[failure] " + e.getMessage());
        }
    }

    private void printSkin(AbstractClientPlayer player) {
        PlayerSkin skin = player.getSkin();
        System.out.println(player.m_36316_().getName() + ": texture=" + describe(skin.f_290339_()) + " cape=" + describe(skin.f_291348_())
                + " elytra=" + describe(skin.f_290452_()) + " model=" + skin.f_290793_());
    }

    /** A location, with the size of the image registered under it, if there is one */
    private String describe(ResourceLocation location) {
        DynamicTexture texture = location == null ? null : textureManager.textures.get(location);
        return location + (texture == null ? "" : "[" + texture.pixels.image.getWidth() + "x" + texture.pixels.image.getHeight() + "]");
    }
}
