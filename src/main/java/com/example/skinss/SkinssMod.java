/*
 * Forge entry point: the constructor makes config/skinss/skins and capes and publishes them in the
 * static SKIN_DIR and CAPE_DIR fields that other code reads. It then sets up networking, registers
 * SkinssNetworking's static event handlers, and runs client setup only on a client.
 */
package com.example.skinss;

import com.example.skinss.network.SkinssNetworking;

import java.io.File;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(SkinssMod.MODID)
public class SkinssMod {

    public static final String MODID = "skinss";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public static File SKIN_DIR;
    public static File CAPE_DIR;

    public SkinssMod() {
        File dir = new File(FMLPaths.CONFIGDIR.get().toFile(), MODID);
        SKIN_DIR = new File(dir, "skins");
        CAPE_DIR = new File(dir, "capes");
        SKIN_DIR.mkdirs();
        CAPE_DIR.mkdirs();

        SkinssNetworking.init();
        MinecraftForge.EVENT_BUS.register(SkinssNetworking.class);
        if (FMLEnvironment.dist.isClient()) SkinssClient.initClient();
    }
}
