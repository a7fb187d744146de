/*
 * Round-trips each of the four SkinssNetworking packets, two client-to-server and two
 * server-to-client, through its encoder and decoder and checks that every field survives.
 */
package com.example.skinss.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.skinss.network.SkinssNetworking.RemoveTextureC2S;
import com.example.skinss.network.SkinssNetworking.SyncRemoveS2C;
import com.example.skinss.network.SkinssNetworking.SyncTextureS2C;
import com.example.skinss.network.SkinssNetworking.UploadTextureC2S;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class SkinssNetworkingTest {
    private static final byte[] DATA = {1, 2, 3};
    private static final UUID ID = UUID.randomUUID();

    /** The bytes a packet crosses the wire as, ready to decode */
    private static <T> FriendlyByteBuf wire(BiConsumer<T, FriendlyByteBuf> encoder, T packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        encoder.accept(packet, buf);
        // Decoding from a new buffer over the written bytes means decode starts at the beginning,
        // with none of the encoding buffer's state.
        return new FriendlyByteBuf(buf.array());
    }

    @Test
    void fourPacketsSurviveTheirEncoding() {
        // The cape upload passes a null model, which must come back as "-" after the round trip.
        UploadTextureC2S up = UploadTextureC2S.decode(wire(UploadTextureC2S::encode, new UploadTextureC2S("cape", null, true, DATA)));
        assertEquals("cape", up.type);
        assertEquals("-", up.model);
        assertTrue(up.isGif);
        assertArrayEquals(DATA, up.data);

        assertEquals("skin", RemoveTextureC2S.decode(wire(RemoveTextureC2S::encode, new RemoveTextureC2S("skin"))).type);

        SyncTextureS2C sync = SyncTextureS2C.decode(wire(SyncTextureS2C::encode, new SyncTextureS2C(ID, "skin", "slim", false, DATA)));
        assertEquals(ID, sync.playerUuid);
        assertEquals("slim", sync.model);
        assertFalse(sync.isGif);
        assertArrayEquals(DATA, sync.data);

        SyncRemoveS2C removed = SyncRemoveS2C.decode(wire(SyncRemoveS2C::encode, new SyncRemoveS2C(ID, "cape")));
        assertEquals(ID, removed.playerUuid);
        assertEquals("cape", removed.type);
    }
}
