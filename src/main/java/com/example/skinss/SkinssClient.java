/*
 * Keeps the client's per-player skin, model and cape state in concurrent maps keyed by UUID,
 * filled from three sources: the files selected in SkinssConfig, texture sync messages from the
 * server, and an HTTP cape lookup by player name. Network lookups run on a two-thread daemon pool,
 * while texture decoding and registration are handed to the game thread through
 * Minecraft.m_91087_().execute. Static textures live in playerSkins and playerCapes, and animated
 * capes live in animatedCapes with their first frame also put in playerCapes. getCapeTexture picks
 * between them. Local changes are uploaded or announced only when canSendToServer allows.
 */
package com.example.skinss;

import com.example.skinss.network.SkinssNetworking;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SkinssClient {

    /**
     * Public lookups keyed by player UUID. Every write in this class normalises playerModels to
     * "slim" or "default".
     */
    public static final Map<UUID, ResourceLocation> playerSkins   = new ConcurrentHashMap<>();
    public static final Map<UUID, ResourceLocation> playerCapes   = new ConcurrentHashMap<>();
    public static final Map<UUID, String>           playerModels  = new ConcurrentHashMap<>();
    public static final Map<UUID, AnimatedCape>     animatedCapes = new ConcurrentHashMap<>();

    /**
     * checkedPlayers records when a player's HTTP lookup was last started, and pendingFetches
     * holds players with a lookup in flight. Together they limit ensurePlayerCapeLoaded to one
     * request per player per minute and to one at a time.
     */
    private static final Map<UUID, Long> checkedPlayers   = new ConcurrentHashMap<>();
    private static final Set<UUID>       pendingFetches   = ConcurrentHashMap.newKeySet();
    /**
     * Daemon threads, so queued lookups do not keep the JVM alive on exit.
     */
    private static final ExecutorService HTTP_EXECUTOR    =
            Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "skinss-cape-loader");
                t.setDaemon(true); return t;
            });

    private SkinssClient() {}

    public static void initClient() {
        MinecraftForge.EVENT_BUS.register(SkinssClient.class);
        MinecraftForge.EVENT_BUS.register(SkinssCommand.class);
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Sleeps 1200 ms on a separate thread so the event caller is not blocked, then applies the
        // saved textures on the game thread. applySavedTextures does nothing while f_91074_ is
        // still null.
        new Thread(() -> {
            try { Thread.sleep(1200L); } catch (InterruptedException ignored) {}
            Minecraft.m_91087_().execute(SkinssClient::applySavedTextures);
        }, "skinss-apply").start();
    }

    /** Очищаем кэш проверок и заново применяем сохранённые текстуры */
    public static void clearCapeCache() {
        // Clearing pendingFetches also lets a new lookup for a player start while an older one is
        // still running.
        checkedPlayers.clear();
        pendingFetches.clear();
        applySavedTextures();
    }

    public static void ensurePlayerCapeLoaded(AbstractClientPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        if (uuid == null) return;

        Minecraft mc = Minecraft.m_91087_();
        boolean isSelf = mc.f_91074_ != null && uuid.equals(mc.f_91074_.m_20148_());

        // Свой кап уже загружен локально — запрашивать не нужно.
        if (isSelf && (animatedCapes.containsKey(uuid) || playerCapes.containsKey(uuid))) return;

        long now = System.currentTimeMillis();
        // 1 минута между запросами одного игрока к серверу
        Long lastChecked = checkedPlayers.get(uuid);
        // Example: a lookup started at t=0 blocks a call at t=30000 and allows one at t=60000.
        if (lastChecked != null && now - lastChecked < 60_000L) return;

        // add returns false when a lookup is already in flight. The timestamp is recorded before
        // the name checks, so a player skipped for an empty name or a name starting with "!" is
        // also not retried for a minute.
        if (!pendingFetches.add(uuid)) return;
        checkedPlayers.put(uuid, now);

        String name = "";
        try { if (player.m_36316_() != null) name = player.m_36316_().getName(); }
        catch (Exception ignored) {}
        if (name == null || name.trim().isEmpty() || name.startsWith("!")) {
            pendingFetches.remove(uuid); return;
        }

        final String playerName = name.trim();
        // The request runs on the pool. Whatever the outcome, finally removes the player from
        // pendingFetches, while checkedPlayers keeps its timestamp, so failures also wait a
        // minute.
        HTTP_EXECUTOR.submit(() -> {
            try {
                // The host comes from the skinss.capeHost system property, with a built-in
                // default, and the name is URL-encoded.
                String urlStr = System.getProperty("skinss.capeHost", "https://api.capehost.example") + "/api/capes/player/"
                        + URLEncoder.encode(playerName, "UTF-8") + "?animated=true";
                HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "CapeHostMod/1.0");

                // Any status other than 200, or an empty body, ends the task with nothing applied.
                if (conn.getResponseCode() != 200) return;

                byte[] data;
                try (InputStream is = conn.getInputStream();
                     ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    byte[] buf = new byte[8192]; int r;
                    while ((r = is.read(buf)) != -1) bos.write(buf, 0, r);
                    data = bos.toByteArray();
                }
                if (data == null || data.length == 0) return;

                // Texture work moves to the game thread, and the old animated cape is disposed
                // first. The bytes are tried as an AnimatedCape, which also accepts PNG
                // spritesheets. If that fails, they are loaded as one static cape, which
                // loadTextureFromBytes stores in playerCapes itself.
                Minecraft.m_91087_().execute(() -> {
                    try {
                        AnimatedCape old = animatedCapes.remove(uuid);
                        if (old != null) old.dispose();
                        AnimatedCape ac = new AnimatedCape(uuid);
                        if (ac.loadFromBytes(data)) {
                            animatedCapes.put(uuid, ac);
                            ResourceLocation loc = ac.getCurrentFrame();
                            if (loc != null) playerCapes.put(uuid, loc);
                        } else {
                            loadTextureFromBytes(data, uuid, "cape");
                        }
                    } catch (Exception e) {
                        SkinssMod.LOGGER.error("Failed to apply cape for " + playerName, e);
                    }
                });
            } catch (Exception ignored) {
            } finally {
                pendingFetches.remove(uuid);
            }
        });
    }

    /**
     * Reapplies the skin and cape named in SkinssConfig from SKIN_DIR and CAPE_DIR for the local
     * player. Missing files are skipped silently, and each apply may upload to the server.
     */
    public static void applySavedTextures() {
        SkinssConfig cfg = SkinssConfig.getInstance();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID me = mc.f_91074_.m_20148_();

        if (cfg.hasSkin()) {
            File sf = new File(SkinssMod.SKIN_DIR, cfg.selectedSkin);
            if (sf.exists()) applySkinFromFile(sf, me, cfg.isSlim() ? "slim" : "default");
        }
        if (cfg.hasCape()) {
            File cf = new File(SkinssMod.CAPE_DIR, cfg.selectedCape);
            if (cf.exists()) applyCapeFromFile(cf, me);
        }
    }

    /**
     * Registers the file as the skin, records the normalised model, then uploads the raw file
     * bytes with that model. If the texture fails to load, nothing is stored or sent.
     */
    public static void applySkinFromFile(File file, UUID playerUUID, String model) {
        ResourceLocation loc = loadAndRegisterTexture(file, "skin", playerUUID);
        if (loc == null) return;
        playerSkins.put(playerUUID, loc);
        playerModels.put(playerUUID, "slim".equalsIgnoreCase(model) ? "slim" : "default");
        byte[] data = readFileBytes(file);
        if (data != null && canSendToServer())
            SkinssNetworking.CHANNEL.send(
                new SkinssNetworking.UploadTextureC2S("skin", playerModels.get(playerUUID), false, data),
                PacketDistributor.SERVER.noArg());
    }

    /**
     * Tries the file as an AnimatedCape first. On success the upload carries true as its fourth
     * argument, which applyFromServer reads back as isGif, even for a PNG spritesheet. Otherwise
     * the file is registered as a static cape and uploaded with false. The previous animated cape
     * is disposed in both cases, and an unreadable or empty file changes nothing.
     */
    public static void applyCapeFromFile(File file, UUID playerUUID) {
        byte[] data = readFileBytes(file);
        if (data == null || data.length == 0) return;
        AnimatedCape old = animatedCapes.remove(playerUUID);
        if (old != null) old.dispose();
        AnimatedCape ac = new AnimatedCape(playerUUID);
        if (ac.loadFromBytes(data)) {
            animatedCapes.put(playerUUID, ac);
            ResourceLocation loc = ac.getCurrentFrame();
            if (loc != null) playerCapes.put(playerUUID, loc);
            if (canSendToServer())
                SkinssNetworking.CHANNEL.send(
                    new SkinssNetworking.UploadTextureC2S("cape", "-", true, data),
                    PacketDistributor.SERVER.noArg());
        } else {
            ResourceLocation loc = loadTextureFromBytes(data, playerUUID, "cape");
            if (loc != null) {
                playerCapes.put(playerUUID, loc);
                if (canSendToServer())
                    SkinssNetworking.CHANNEL.send(
                        new SkinssNetworking.UploadTextureC2S("cape", "-", false, data),
                        PacketDistributor.SERVER.noArg());
            }
        }
    }

    /**
     * Only a cape with more than one frame is read from animatedCapes, and that read advances its
     * animation. Single-frame and static capes come from playerCapes. Returns null when the player
     * has no cape.
     */
    public static ResourceLocation getCapeTexture(UUID playerUUID) {
        AnimatedCape ac = animatedCapes.get(playerUUID);
        if (ac != null && ac.isAnimated()) return ac.getCurrentFrame();
        return playerCapes.get(playerUUID);
    }

    /**
     * Runs on the game thread. A skin message updates the model and registers the texture. A cape
     * flagged isGif is tried as animated and falls back to static. An unflagged cape drops any
     * animated cape so getCapeTexture returns the new static texture.
     */
    public static void applyFromServer(SkinssNetworking.SyncTextureS2C msg) {
        Minecraft.m_91087_().execute(() -> {
            if ("skin".equals(msg.type)) {
                playerModels.put(msg.playerUuid, "slim".equalsIgnoreCase(msg.model) ? "slim" : "default");
                loadTextureFromBytes(msg.data, msg.playerUuid, "skin");
            } else if ("cape".equals(msg.type)) {
                if (msg.isGif) {
                    AnimatedCape old = animatedCapes.remove(msg.playerUuid);
                    if (old != null) old.dispose();
                    AnimatedCape ac = new AnimatedCape(msg.playerUuid);
                    if (ac.loadFromBytes(msg.data)) {
                        animatedCapes.put(msg.playerUuid, ac);
                        ResourceLocation loc = ac.getCurrentFrame();
                        if (loc != null) playerCapes.put(msg.playerUuid, loc);
                    } else {
                        loadTextureFromBytes(msg.data, msg.playerUuid, "cape");
                    }
                } else {
                    AnimatedCape old = animatedCapes.remove(msg.playerUuid);
                    if (old != null) old.dispose();
                    loadTextureFromBytes(msg.data, msg.playerUuid, "cape");
                }
            }
        });
    }

    /**
     * Local removal only, with no server message. Removing a cape also disposes its animated
     * frames.
     */
    public static void removePlayerTexture(UUID playerUUID, String type) {
        if ("skin".equals(type))      { playerSkins.remove(playerUUID); playerModels.remove(playerUUID); }
        else if ("cape".equals(type)) {
            playerCapes.remove(playerUUID);
            AnimatedCape ac = animatedCapes.remove(playerUUID);
            if (ac != null) ac.dispose();
        }
    }

    /**
     * Clears the local player's skin and, when possible, tells the server to drop it. removeMyCape
     * does the same for capes.
     */
    public static void removeMySkin() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID me = mc.f_91074_.m_20148_();
        playerSkins.remove(me); playerModels.remove(me);
        if (canSendToServer())
            SkinssNetworking.CHANNEL.send(new SkinssNetworking.RemoveTextureC2S("skin"),
                PacketDistributor.SERVER.noArg());
    }

    public static void removeMyCape() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID me = mc.f_91074_.m_20148_();
        playerCapes.remove(me);
        AnimatedCape ac = animatedCapes.remove(me);
        if (ac != null) ac.dispose();
        if (canSendToServer())
            SkinssNetworking.CHANNEL.send(new SkinssNetworking.RemoveTextureC2S("cape"),
                PacketDistributor.SERVER.noArg());
    }

    /**
     * Reads the file through NativeImage.m_85058_. The location depends only on type and dashless
     * UUID, so each player has one location per type.
     */
    private static ResourceLocation loadAndRegisterTexture(File file, String type, UUID playerUUID) {
        try (FileInputStream in = new FileInputStream(file)) {
            NativeImage ni = NativeImage.m_85058_(in);
            DynamicTexture dt = new DynamicTexture(ni);
            ResourceLocation loc = new ResourceLocation("skinss", type+"/"+playerUUID.toString().replace("-",""));
            Minecraft.m_91087_().m_91097_().m_118495_(loc, dt);
            return loc;
        } catch (Exception e) { SkinssMod.LOGGER.error("Failed to load texture "+file.getName(), e); return null; }
    }

    /**
     * When the leading bytes match the signature tested here, the data is decoded with ImageIO,
     * which returns only the first image, and re-encoded as PNG. If decoding returns null, the raw
     * bytes go on unchanged. Static capes use cape/ locations, separate from the cape_anim/ frame
     * names, so disposing frames leaves them alone.
     */
    public static ResourceLocation loadTextureFromBytes(byte[] data, UUID playerUUID, String type) {
        try {
            byte[] pd = data;
            if (data.length >= 3 && data[0]==71 && data[1]==73 && data[2]==70) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                if (img != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ImageIO.write(img, "PNG", bos);
                    pd = bos.toByteArray();
                }
            }
            NativeImage ni = NativeImage.m_85058_(new ByteArrayInputStream(pd));
            DynamicTexture dt = new DynamicTexture(ni);
            ResourceLocation loc = new ResourceLocation("skinss", type+"/"+playerUUID.toString().replace("-",""));
            Minecraft.m_91087_().m_91097_().m_118495_(loc, dt);
            if ("skin".equals(type)) playerSkins.put(playerUUID, loc);
            else if ("cape".equals(type)) playerCapes.put(playerUUID, loc);
            return loc;
        } catch (Exception e) { SkinssMod.LOGGER.error("Failed to load texture from bytes", e); return null; }
    }

    /**
     * Returns null instead of throwing when the file cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        try { return Files.readAllBytes(file.toPath()); } catch (Exception e) { return null; }
    }

    /**
     * Both listings match extensions case-insensitively and return an empty array when the folder
     * is missing or cannot be listed.
     */
    public static File[] getSkinFiles() {
        if (SkinssMod.SKIN_DIR == null || !SkinssMod.SKIN_DIR.exists()) return new File[0];
        File[] f = SkinssMod.SKIN_DIR.listFiles((d,n)->n.toLowerCase().endsWith(".png"));
        return f!=null?f:new File[0];
    }

    public static File[] getCapeFiles() {
        if (SkinssMod.CAPE_DIR == null || !SkinssMod.CAPE_DIR.exists()) return new File[0];
        File[] f = SkinssMod.CAPE_DIR.listFiles((d,n) -> {
            String l = n.toLowerCase();
            return l.endsWith(".png") || l.endsWith(".gif");
        });
        return f!=null?f:new File[0];
    }

    /**
     * True only when m_91403_ gives a connection and the channel reports its m_104910_() as
     * remotely present.
     */
    private static boolean canSendToServer() {
        ClientPacketListener l = Minecraft.m_91087_().m_91403_();
        return l != null && SkinssNetworking.CHANNEL.isRemotePresent(l.m_104910_());
    }
}
