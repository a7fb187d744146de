// Stand-in for Minecraft's Connection (host): one TCP link between a client and the server, carrying frames
// (a kind, then its data): "channels" (the sender's network channels), "packet" (a channel packet) and others.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.SimpleChannel;

public class Connection {
    /** The channels the other side has */
    public final Set<String> remoteChannels = ConcurrentHashMap.newKeySet();
    /** The main loop of this side, where packets are handled */
    public final Executor loop;
    /** On the server: the player at the other end */
    public ServerPlayer player;
    private final DataInputStream in;
    private final DataOutputStream out;

    public Connection(Socket socket, Executor loop) throws IOException {
        this.loop = loop;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public synchronized void send(FriendlyByteBuf frame) {
        byte[] bytes = frame.array();
        try {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            System.out.println("Connection lost: " + e.getMessage());
        }
    }

    public FriendlyByteBuf receive() throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new FriendlyByteBuf(bytes);
    }

    public void sendChannels() {
        FriendlyByteBuf frame = new FriendlyByteBuf().m_130070_("channels").m_130130_(SimpleChannel.CHANNELS.size());
        SimpleChannel.CHANNELS.keySet().forEach(frame::m_130070_);
        send(frame);
    }

    /** Handles one frame: channel lists and packets here, any other kind by other */
    public void handle(FriendlyByteBuf frame, BiConsumer<String, FriendlyByteBuf> other) {
        String kind = frame.m_130136_(32);
        if (kind.equals("channels")) for (int n = frame.m_130242_(); n > 0; n--) remoteChannels.add(frame.m_130136_(256));
        else if (kind.equals("packet")) SimpleChannel.receive(frame, this);
        else other.accept(kind, frame);
    }

    /** Handles frames until the other side goes away */
    public void readLoop(BiConsumer<String, FriendlyByteBuf> other) {
        while (true) {
            try {
                handle(receive(), other);
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
