// Stand-in for Minecraft's NativeImage (host): a decoded PNG image.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * Pixels sit in a BufferedImage here; Minecraft's NativeImage holds them in native memory.
     */
    public final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    /** read: decodes a PNG, and fails on anything else */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        if (data.length < 8 || !Arrays.equals(data, 0, 8, PNG_SIGNATURE, 0, 8)) throw new IOException("Bad PNG file signature");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) throw new IOException("Could not decode PNG");
        return new NativeImage(image);
    }
}
