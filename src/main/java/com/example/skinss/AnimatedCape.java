/*
 * Turns cape image bytes into a list of frames, each registered as its own DynamicTexture, and
 * plays them back by wall-clock time. loadFromBytes clears earlier frames, tries GIF decoding when
 * the leading bytes match the signature tested there, and otherwise treats the image as a vertical
 * spritesheet. Both loaders append to frames and delays in step. getCurrentFrame walks them using
 * the shared current and last fields, and dispose releases the registered locations and resets
 * playback.
 */
package com.example.skinss;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.w3c.dom.Node;

public class AnimatedCape {

    /**
     * Frame locations and per-frame delays in milliseconds. They are only appended in pairs and
     * cleared together, so getCurrentFrame can read delays at the frame index.
     */
    private final List<ResourceLocation> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int current = 0;
    private long last = 0;
    private final UUID uuid;

    public AnimatedCape(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean loadFromFile(File f) {
        try {
            return loadFromBytes(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            SkinssMod.LOGGER.error("Cape file load error: " + f.getName(), e);
            return false;
        }
    }

    public boolean loadFromBytes(byte[] data) {
        // Inputs under 10 bytes are rejected before anything is cleared. For anything longer the
        // old frames go first, so a failed load leaves the object empty.
        if (data == null || data.length < 10) return false;
        dispose();
        // If GIF decoding yields no frame, the same bytes fall through to the spritesheet path.
        if (data.length >= 6 && data[0]==71 && data[1]==73 && data[2]==70) {
            if (loadGif(data)) return true;
        }
        return loadPngSpritesheet(data);
    }

    private boolean loadGif(byte[] data) {
        ImageInputStream iis = null;
        try {
            iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            if (iis == null) return false;
            Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("gif");
            if (!it.hasNext()) return false;
            ImageReader reader = it.next();
            reader.setInput(iis);
            int n = reader.getNumImages(true);
            // getNumImages(true) counts every frame, but at most 200 are decoded, so a 250-frame
            // input keeps frames 0 to 199.
            int max = n > 200 ? 200 : n;
            for (int i = 0; i < max; i++) {
                BufferedImage img = reader.read(i);
                int delay = getDelay(reader, i);
                ResourceLocation loc = registerFrame(img, i);
                if (loc != null) { frames.add(loc); delays.add(delay); }
            }
            reader.dispose();
            return !frames.isEmpty();
        } catch (Exception e) {
            SkinssMod.LOGGER.error("GIF load error", e);
            return false;
        } finally {
            if (iis != null) try { iis.close(); } catch (Exception ignored) {}
        }
    }

    private boolean loadPngSpritesheet(byte[] data) {
        try {
            BufferedImage full = ImageIO.read(new ByteArrayInputStream(data));
            if (full == null) return false;
            int w = full.getWidth(), h = full.getHeight();
            // Frame height fw is half the width but at least 32, and the sheet must hold two or
            // more whole frames with no remainder. Example: a 64 by 320 image gives fw 32 and 10
            // frames.
            int fw = Math.max(32, w / 2);
            if (h < fw * 2 || h % fw != 0) return false;
            int total = h / fw;
            int max = total > 200 ? 200 : total;
            // Longer sheets play faster: 30 frames at 50 ms each, 20 at 75 ms, and 10 at 100 ms.
            int delay = max >= 25 ? 50 : max >= 15 ? 75 : 100;
            for (int i = 0; i < max; i++) {
                BufferedImage frame = full.getSubimage(0, i * fw, w, fw);
                ResourceLocation loc = registerFrame(frame, i);
                if (loc != null) { frames.add(loc); delays.add(delay); }
            }
            return !frames.isEmpty();
        } catch (Exception e) {
            SkinssMod.LOGGER.error("PNG spritesheet load error", e);
            return false;
        }
    }

    /**
     * GIF delayTime is in hundredths of a second. It is turned into milliseconds with a 20 ms
     * floor, so 5 gives 50 and 0 gives 20. Missing metadata or any error gives 100.
     */
    private int getDelay(ImageReader reader, int idx) {
        try {
            IIOMetadata meta = reader.getImageMetadata(idx);
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(meta.getNativeMetadataFormatName());
            IIOMetadataNode gce = find(root, "GraphicControlExtension");
            if (gce == null) return 100;
            int d = Integer.parseInt(gce.getAttribute("delayTime"));
            return Math.max(d * 10, 20);
        } catch (Exception e) { return 100; }
    }

    /**
     * Case-insensitive search that checks all direct children before descending into each child in
     * order. Returns the first match, or null.
     */
    private IIOMetadataNode find(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name))
                return (IIOMetadataNode) root.item(i);
        }
        for (int i = 0; i < root.getLength(); i++) {
            Node child = root.item(i);
            if (child instanceof IIOMetadataNode) {
                IIOMetadataNode f = find((IIOMetadataNode)child, name);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Round-trips the image through PNG bytes so NativeImage.m_85058_ can read it as a stream. The
     * location depends only on the dashless UUID and the index, so a reload for the same player
     * reuses the same names. Returns null on any failure.
     */
    private ResourceLocation registerFrame(BufferedImage img, int idx) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(img, "PNG", baos);
            NativeImage ni = NativeImage.m_85058_(new ByteArrayInputStream(baos.toByteArray()));
            DynamicTexture dt = new DynamicTexture(ni);
            ResourceLocation loc = new ResourceLocation("skinss",
                    "cape_anim/" + uuid.toString().replace("-", "") + "_" + idx);
            Minecraft.m_91087_().m_91097_().m_118495_(loc, dt);
            return loc;
        } catch (Exception e) {
            SkinssMod.LOGGER.error("Frame register error " + idx, e);
            return null;
        }
    }

    /**
     * Moves at most one frame per call, using the delay of the frame being shown. With 100 ms
     * delays, a first call at t=1000 only starts the clock on frame 0. A call at t=1120 shows
     * frame 1, and the last frame wraps back to 0.
     */
    public synchronized ResourceLocation getCurrentFrame() {
        if (frames.isEmpty()) return null;
        long now = System.currentTimeMillis();
        int delay = delays.get(current);
        if (last == 0) last = now;
        else if (now - last >= delay) {
            current = (current + 1) % frames.size();
            last = now;
        }
        return frames.get(current);
    }

    public synchronized boolean isAnimated() { return frames.size() > 1; }

    /**
     * Releases each frame location through m_118513_ when the client objects exist, ignoring
     * errors. It then clears both lists and resets playback regardless.
     */
    public synchronized void dispose() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.m_91097_() != null) {
                for (ResourceLocation loc : frames) {
                    try { mc.m_91097_().m_118513_(loc); } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
        frames.clear(); delays.clear(); current = 0; last = 0;
    }
}
