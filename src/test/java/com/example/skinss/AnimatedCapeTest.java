/*
 * Checks AnimatedCape through the textures it registers with the client's texture manager, named
 * skinss:cape_anim/ plus the dashless UUID, an underscore and the frame index, as frame() rebuilds
 * them.
 */
package com.example.skinss;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnimatedCapeTest {
    private static final UUID ID = UUID.randomUUID();

    @BeforeAll
    static void startClient() { new Minecraft(); }

    private static Map<ResourceLocation, DynamicTexture> textures() {
        return Minecraft.m_91087_().m_91097_().textures;
    }

    private static ResourceLocation frame(int i) {
        return new ResourceLocation("skinss", "cape_anim/" + ID.toString().replace("-", "") + "_" + i);
    }

    @Test
    void pngStripIsCutIntoFramesHalfAsHighAsWideShownEach100ms() throws Exception {
        AnimatedCape cape = new AnimatedCape(ID);
        // A 64x96 strip is cut into frames 32 high (half the width), so 96 / 32 = 3 frames with
        // indexes 0 to 2; 120 ms later the 100 ms frame 0 has given way to frame 1.
        assertTrue(cape.loadFromBytes(TestImages.png(64, 96)));
        assertTrue(cape.isAnimated());
        assertEquals(32, textures().get(frame(2)).pixels.image.getHeight());
        assertFalse(textures().containsKey(frame(3)));
        assertEquals(frame(0), cape.getCurrentFrame());
        Thread.sleep(120);
        assertEquals(frame(1), cape.getCurrentFrame());
    }

    @Test
    void gifFramesKeepTheirOwnDelays() throws Exception {
        AnimatedCape cape = new AnimatedCape(ID);
        // gif(40, 40) gives two frames of 40 hundredths, 400 ms each, so 150 ms in still shows
        // frame 0 and 450 ms in shows frame 1; dispose must then unregister the frames.
        assertTrue(cape.loadFromBytes(TestImages.gif(40, 40)));
        assertEquals(frame(0), cape.getCurrentFrame());
        Thread.sleep(150);
        assertEquals(frame(0), cape.getCurrentFrame());
        Thread.sleep(300);
        assertEquals(frame(1), cape.getCurrentFrame());
        cape.dispose();
        assertFalse(textures().containsKey(frame(0)));
    }

    @Test
    void plain64x32CapeIsNoAnimation() throws Exception {
        assertFalse(new AnimatedCape(ID).loadFromBytes(TestImages.png(64, 32)));
    }
}
