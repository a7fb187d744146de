/*
 * Checks that SkinssConfig saves each change at once, so a fresh instance on the same file reads
 * it back. Also checks that SkinssClient.clearCapeCache reloads the cape saved as the local
 * player's choice.
 */
package com.example.skinss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinssConfigTest {

    @Test
    void choiceIsSavedAndReadBack(@TempDir Path dir) {
        File file = dir.resolve("skinss.properties").toFile();
        // Each step uses a new instance, so a value survives only through the file; setCape keeps
        // a.png because save writes every field the instance read.
        new SkinssConfig(file).setSkin("a.png", "slim");
        new SkinssConfig(file).setCape("c.gif");
        SkinssConfig read = new SkinssConfig(file);
        assertEquals("a.png", read.selectedSkin);
        assertTrue(read.isSlim());
        assertEquals("c.gif", read.selectedCape);
        read.removeCape();
        assertFalse(new SkinssConfig(file).hasCape());
        assertTrue(new SkinssConfig(file).hasSkin());
    }

    @Test
    void clearCapeCacheAppliesTheSavedCapeAgain(@TempDir Path dir) throws Exception {
        FMLPaths.gameDir = dir;
        SkinssMod.CAPE_DIR = dir.toFile();
        Files.write(dir.resolve("cape.png"), TestImages.png(64, 32));
        new Minecraft().f_91074_ = new AbstractClientPlayer(Player.offlineProfile("Alice"));
        UUID me = Minecraft.m_91087_().f_91074_.m_20148_();
        SkinssConfig.getInstance().setCape("cape.png");
        // The cape is taken out of playerCapes first, so the check below can only pass if
        // clearCapeCache loads it again from the saved choice.
        SkinssClient.removePlayerTexture(me, "cape");

        SkinssClient.clearCapeCache();
        assertEquals("skinss:cape/" + me.toString().replace("-", ""), String.valueOf(SkinssClient.playerCapes.get(me)));
    }
}
