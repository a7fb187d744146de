// Stand-in for Minecraft's FriendlyByteBuf (host): a byte buffer with Minecraft's encodings and length limits.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] data;
    private int writerIndex, readerIndex;

    public FriendlyByteBuf() { data = new byte[64]; }

    public FriendlyByteBuf(byte[] bytes) { data = bytes; writerIndex = bytes.length; }

    /** The bytes written and not yet read */
    public byte[] array() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    private void write(byte[] bytes) {
        if (writerIndex + bytes.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes.length));
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
    }

    private byte[] read(int length) {
        if (length < 0 || readerIndex + length > writerIndex)
            throw new IndexOutOfBoundsException("Reading " + length + " bytes at " + readerIndex + " of " + writerIndex);
        readerIndex += length;
        return Arrays.copyOfRange(data, readerIndex - length, readerIndex);
    }

    public FriendlyByteBuf writeBoolean(boolean value) { write(new byte[] {(byte) (value ? 1 : 0)}); return this; }

    public boolean readBoolean() { return read(1)[0] != 0; }

    public FriendlyByteBuf writeLong(long value) { write(ByteBuffer.allocate(8).putLong(value).array()); return this; }

    public long readLong() { return ByteBuffer.wrap(read(8)).getLong(); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) { write(new byte[] {(byte) (value & 0x7F | 0x80)}); value >>>= 7; }
        write(new byte[] {(byte) value});
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = read(1)[0];
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] bytes) { m_130130_(bytes.length); write(bytes); return this; }

    /** readByteArray */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        return read(length);
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        if (text.length() > 32767) throw new IllegalStateException("String too big (was " + text.length() + " characters, max 32767)");
        return m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf */
    public String m_130136_(int maxLength) {
        String text = new String(m_130101_(maxLength * 3), StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID uuid) { return writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()); }

    /** readUUID */
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
}
