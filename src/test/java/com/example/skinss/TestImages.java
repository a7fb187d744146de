/*
 * Builds image bytes in memory for tests with javax.imageio: png makes an RGB PNG of any size, and
 * gif makes an animated 64x32 GIF with one frame per delay.
 */
package com.example.skinss;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Blank images made for the tests */
final class TestImages {
    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all zeros with no alpha, so every pixel is opaque black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A 64x32 GIF with one frame for each delay, in hundredths of a second */
    static byte[] gif(int... delays) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            // Sequence mode puts every frame in one file, which is what makes the GIF animated.
            writer.prepareWriteSequence(null);
            for (int delay : delays) {
                BufferedImage frame = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                // The delay sits in the GraphicControlExtension node of the native metadata tree,
                // in hundredths of a second (10 means 100 ms). The tree is read out, edited and
                // written back with setFromTree so the change reaches meta.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(meta.getNativeMetadataFormatName());
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "" + delay);
                meta.setFromTree(meta.getNativeMetadataFormatName(), root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }
}
