/*
 * Defines the "skinss:main" channel and its four packets, and runs both the server and client
 * sides of texture sharing. A client uploads skin or cape bytes; the server checks them, stores
 * them in PlayerSkinData and broadcasts them to every player, the sender included. A joining
 * player receives everything already stored. On clients, sync packets feed SkinssClient, which
 * turns the bytes into textures and, for GIF capes, an AnimatedCape. Remove packets travel the
 * same route and clear the data on both sides.
 */
package com.example.skinss.network;

import com.example.skinss.AnimatedCape;
import com.example.skinss.SkinssClient;
import com.example.skinss.data.PlayerSkinData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class SkinssNetworking {
    private SkinssNetworking() {}

    private static final int PROTOCOL = 1;
    /**
     * Packet ids come from this counter in the order init registers them (0 to 3). Both sides must
     * register the same packets in the same order, and init must run only once.
     */
    private static int id = 0;
    /** When each player's last skin or cape upload was taken, by uuid + type */
    private static final Map<String, Long> lastUpload = new HashMap<>();
    /**
     * The version check accepts anything from the other side, so PROTOCOL does not stop a
     * connection.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(new ResourceLocation("skinss", "main"))
            .networkProtocolVersion(PROTOCOL)
            .acceptedVersions((status, version) -> true)
            .simpleChannel();

    // Packets
    public static final class UploadTextureC2S {
        public final String type; // "skin" | "cape"
        public final String model; // "classic" | "slim" (optional)
        public final boolean isGif;
        public final byte[] data;
        public UploadTextureC2S(String type, String model, boolean isGif, byte[] data) {
            this.type = type; this.model = model; this.isGif = isGif; this.data = data;
        }
        /**
         * A null model is written as "-", so after decoding the model is never null; "-" becomes
         * "default" wherever a skin model is normalised.
         */
        public static void encode(UploadTextureC2S pkt, FriendlyByteBuf buf) {
            buf.m_130070_(pkt.type); buf.m_130070_(pkt.model != null ? pkt.model : "-"); buf.writeBoolean(pkt.isGif); buf.m_130087_(pkt.data);
        }
        /**
         * Reads fields in exactly the order encode writes them, so a change to one method needs
         * the same change to the other.
         */
        public static UploadTextureC2S decode(FriendlyByteBuf buf) {
            String type = buf.m_130136_(16);
            String model = buf.m_130136_(16);
            boolean gif = buf.readBoolean();
            byte[] data = buf.m_130101_(8 * 1024 * 1024); // 8MB max
            return new UploadTextureC2S(type, model, gif, data);
        }
    }

    /**
     * Carries only the type string; the server acts on "skin" or "cape".
     */
    public static final class RemoveTextureC2S {
        public final String type;
        public RemoveTextureC2S(String type) { this.type = type; }
        public static void encode(RemoveTextureC2S pkt, FriendlyByteBuf buf) { buf.m_130070_(pkt.type); }
        public static RemoveTextureC2S decode(FriendlyByteBuf buf) {
            return new RemoveTextureC2S(buf.m_130136_(16));
        }
    }

    public static final class SyncTextureS2C {
        public final UUID playerUuid;
        public final String type; // skin | cape
        public final String model; // classic | slim (optional)
        public final boolean isGif;
        public final byte[] data;
        public SyncTextureS2C(UUID uuid, String type, String model, boolean isGif, byte[] data) { this.playerUuid = uuid; this.type = type; this.model = model; this.isGif = isGif; this.data = data; }
        public static void encode(SyncTextureS2C pkt, FriendlyByteBuf buf) {
            buf.m_130077_(pkt.playerUuid); buf.m_130070_(pkt.type); buf.m_130070_(pkt.model != null ? pkt.model : "-"); buf.writeBoolean(pkt.isGif); buf.m_130087_(pkt.data);
        }
        public static SyncTextureS2C decode(FriendlyByteBuf buf) {
            UUID uuid = buf.m_130259_();
            String type = buf.m_130136_(16);
            String model = buf.m_130136_(16);
            boolean gif = buf.readBoolean();
            byte[] data = buf.m_130101_(8 * 1024 * 1024);
            return new SyncTextureS2C(uuid, type, model, gif, data);
        }
    }

    public static final class SyncRemoveS2C {
        public final UUID playerUuid;
        public final String type; // skin | cape
        public SyncRemoveS2C(UUID uuid, String type) { this.playerUuid = uuid; this.type = type; }
        public static void encode(SyncRemoveS2C pkt, FriendlyByteBuf buf) { buf.m_130077_(pkt.playerUuid); buf.m_130070_(pkt.type); }
        public static SyncRemoveS2C decode(FriendlyByteBuf buf) { return new SyncRemoveS2C(buf.m_130259_(), buf.m_130136_(16)); }
    }

    /**
     * Must run before any packet is sent; registers two client-to-server and two server-to-client
     * messages, each with its encoder, decoder and handler.
     */
    public static void init() {
        // C2S handlers
        CHANNEL.messageBuilder(UploadTextureC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(UploadTextureC2S::encode)
            .decoder(UploadTextureC2S::decode)
            .consumerMainThread(SkinssNetworking::handleUpload)
            .add();

        CHANNEL.messageBuilder(RemoveTextureC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RemoveTextureC2S::encode)
            .decoder(RemoveTextureC2S::decode)
            .consumerMainThread(SkinssNetworking::handleRemove)
            .add();

        // S2C handlers
        CHANNEL.messageBuilder(SyncTextureS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncTextureS2C::encode)
            .decoder(SyncTextureS2C::decode)
            .consumerMainThread(SkinssNetworking::handleSync)
            .add();

        CHANNEL.messageBuilder(SyncRemoveS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncRemoveS2C::encode)
            .decoder(SyncRemoveS2C::decode)
            .consumerMainThread(SkinssNetworking::handleSyncRemove)
            .add();
    }

    // === Server logic ===
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server players are handled. The loop then sends, to this player alone, a skin
        // packet and a cape packet for every stored UUID, the joiner's own included.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Send every stored skin and cape to the joining player
        for (UUID uuid : PlayerSkinData.getAllPlayers()) {
            byte[] skin = PlayerSkinData.getSkin(uuid);
            byte[] cape = PlayerSkinData.getCape(uuid);
            if (skin != null) {
                var modelTag = PlayerSkinData.getSkinModel(uuid);
                // A missing model tag falls back to "default"; skins always go out with the GIF
                // flag false.
                CHANNEL.send(new SyncTextureS2C(uuid, "skin", modelTag != null ? modelTag : "default", false, skin), PacketDistributor.PLAYER.with(sp));
            }
            // Capes carry "-" as model plus their stored GIF flag, which lets the client pick the
            // animated or static path.
            if (cape != null) CHANNEL.send(new SyncTextureS2C(uuid, "cape", "-", PlayerSkinData.isCapeGif(uuid), cape), PacketDistributor.PLAYER.with(sp));
        }
    }

    /**
     * Sends to all players, the uploader included, so the sender's own client also receives the
     * texture it uploaded.
     */
    private static void broadcastSync(UUID owner, String type, String model, boolean isGif, byte[] data) {
        CHANNEL.send(new SyncTextureS2C(owner, type, model, isGif, data), PacketDistributor.ALL.noArg());
    }

    private static void broadcastRemove(UUID owner, String type) {
        CHANNEL.send(new SyncRemoveS2C(owner, type), PacketDistributor.ALL.noArg());
    }

    // === Handlers ===
    private static void handleUpload(UploadTextureC2S pkt, CustomPayloadEvent.Context ctx) {
        // Packets with no sending player are marked handled and dropped without queuing any work.
        ServerPlayer sender = ctx.getSender();
        if (sender == null) { ctx.setPacketHandled(true); return; }
        ctx.enqueueWork(() -> {
            UUID owner = sender.m_20148_();
            long now = System.currentTimeMillis();
            // Drops the upload silently when the bytes fail isImage or the same player sent the
            // same type less than 1000 ms ago. The key joins UUID and type, e.g. "<uuid>skin", so
            // skin and cape limits are separate. Example: accepted at t=5000, a retry at 5800 is
            // dropped (800 < 1000), and one at 6000 is accepted.
            if (!isImage(pkt.data) || now - lastUpload.getOrDefault(owner + pkt.type, 0L) < 1000L) return;
            if ("skin".equals(pkt.type)) {
                PlayerSkinData.setSkin(owner, pkt.data, pkt.model);
            } else if ("cape".equals(pkt.type)) {
                PlayerSkinData.setCape(owner, pkt.data, pkt.isGif);
            } else return;
            // The timestamp is stored only for an accepted "skin" or "cape"; an unknown type
            // returns before this and is never broadcast.
            lastUpload.put(owner + pkt.type, now);
            // Rebroadcasts the raw model from the packet, not the normalised one, so each client
            // does the slim/default mapping itself.
            broadcastSync(owner, pkt.type, pkt.model, pkt.isGif, pkt.data);
        });
        ctx.setPacketHandled(true);
    }

    /** A PNG, or a GIF: what the clients' image decoders take */
    private static boolean isImage(byte[] d) {
        // Needs at least 8 bytes in both cases. Because && binds tighter than ||, the test is the
        // length check plus either the four-byte first signature or the three-byte second one.
        return d.length >= 8 && (d[0] == (byte) 0x89 && d[1] == 80 && d[2] == 78 && d[3] == 71 || d[0] == 71 && d[1] == 73 && d[2] == 70);
    }

    private static void handleRemove(RemoveTextureC2S pkt, CustomPayloadEvent.Context ctx) {
        ServerPlayer sender = ctx.getSender();
        if (sender == null) { ctx.setPacketHandled(true); return; }
        ctx.enqueueWork(() -> {
            UUID owner = sender.m_20148_();
            // Stored data changes only for "skin" or "cape", but the removal broadcast runs for
            // any type string and clients receive it as sent.
            if ("skin".equals(pkt.type)) PlayerSkinData.removeSkin(owner);
            else if ("cape".equals(pkt.type)) PlayerSkinData.removeCape(owner);
            broadcastRemove(owner, pkt.type);
        });
        ctx.setPacketHandled(true);
    }

    // === Client handlers ===
    private static void handleSync(SyncTextureS2C pkt, CustomPayloadEvent.Context ctx) {
        // Client side: a skin records its model ("slim" in any case, else "default") before the
        // texture loads, so the model is in place when the texture appears.
        ctx.enqueueWork(() -> {
            if ("skin".equals(pkt.type)) {
                // Lưu model được server chỉ định để renderer dùng đúng (WIDE/SLIM)
                SkinssClient.playerModels.put(pkt.playerUuid, (pkt.model != null && pkt.model.equalsIgnoreCase("slim")) ? "slim" : "default");
                SkinssClient.loadTextureFromBytes(pkt.data, pkt.playerUuid, "skin");
            } else if ("cape".equals(pkt.type)) {
                if (pkt.isGif) {
                    // reload GIF path
                    var old = SkinssClient.animatedCapes.remove(pkt.playerUuid);
                    if (old != null) old.dispose();
                    var ac = new AnimatedCape(pkt.playerUuid);
                    // If the bytes cannot be loaded as an animation, the same bytes go through the
                    // static loader instead.
                    if (ac.loadFromBytes(pkt.data)) {
                        SkinssClient.animatedCapes.put(pkt.playerUuid, ac);
                        // apply first frame now
                        var tex = ac.getCurrentFrame();
                        // The first frame goes into playerCapes right away so the cape shows
                        // before any frame advance; a null frame leaves playerCapes as it was.
                        if (tex != null) SkinssClient.playerCapes.put(pkt.playerUuid, tex);
                    } else {
                        // fallback static
                        SkinssClient.loadTextureFromBytes(pkt.data, pkt.playerUuid, "cape");
                    }
                } else {
                    // static cape
                    var old = SkinssClient.animatedCapes.remove(pkt.playerUuid);
                    // A static cape also clears any animated one, so a GIF cape replaced by a
                    // still image is no longer kept in animatedCapes.
                    if (old != null) old.dispose();
                    SkinssClient.loadTextureFromBytes(pkt.data, pkt.playerUuid, "cape");
                }
            }
        });
    // Marks the packet handled right after queuing, before the queued work itself runs.
    ctx.setPacketHandled(true);
    }

    private static void handleSyncRemove(SyncRemoveS2C pkt, CustomPayloadEvent.Context ctx) {
        // Passes the owner and type string through unchanged; SkinssClient.removePlayerTexture
        // decides what each type clears.
        ctx.enqueueWork(() -> SkinssClient.removePlayerTexture(pkt.playerUuid, pkt.type));
    ctx.setPacketHandled(true);
    }
}
