// Stand-in for Forge's SimpleChannel (host): encodes registered messages, sends them over the connections,
// and decodes and hands them to their consumers on the other side.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    public static final Map<String, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    private final String name;
    private final Map<Integer, MessageBuilder<?>> byId = new ConcurrentHashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new ConcurrentHashMap<>();

    SimpleChannel(ResourceLocation name) {
        this.name = name.toString();
        CHANNELS.put(this.name, this);
    }

    /**
     * The direction is ignored, so a message is taken either way; Forge rejects one that comes the
     * wrong way.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(type, id); }

    public boolean isRemotePresent(Connection connection) { return connection.remoteChannels.contains(name); }

    @SuppressWarnings("unchecked")
    public void send(Object message, PacketDistributor.PacketTarget target) {
        MessageBuilder<Object> m = (MessageBuilder<Object>) byType.get(message.getClass());
        // Unlike Forge's custom payload packets, each frame here is the tag "packet", the channel
        // name and the message id, then the encoded body.
        FriendlyByteBuf frame = new FriendlyByteBuf().m_130070_("packet").m_130070_(name).m_130130_(m.id);
        m.encoder.accept(message, frame);
        for (Connection c : target.connections()) c.send(frame);
    }

    /** A "packet" frame that came in on connection: decoded, and handed to its consumer on the main loop */
    @SuppressWarnings("unchecked")
    public static void receive(FriendlyByteBuf frame, Connection connection) {
        SimpleChannel channel = CHANNELS.get(frame.m_130136_(256));
        MessageBuilder<Object> m = (MessageBuilder<Object>) channel.byId.get(frame.m_130242_());
        Object message = m.decoder.apply(frame);
        connection.loop.execute(() -> m.consumer.accept(message, new CustomPayloadEvent.Context(connection)));
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        MessageBuilder(Class<M> type, int id) { this.type = type; this.id = id; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) { this.consumer = consumer; return this; }

        public void add() {
            byId.put(id, this);
            byType.put(type, this);
        }
    }
}
