/*
 * Keeps the player's chosen skin file, cape file and skin model. The constructor reads them from a
 * properties file once. Every setter or remover changes a field and at once rewrites the whole
 * file, so file and fields stay in step. getInstance gives the single shared copy under Forge's
 * config folder, while the package-private constructor lets tests use any file. A missing key
 * reads as null, or as "classic" for the model, and read or write errors are only logged.
 */
package com.example.skinss;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/** The player's own choice of skin and cape, kept in config/skinss.properties across restarts */
public final class SkinssConfig {

    /**
     * Made on the first getInstance call, which is synchronized so concurrent first calls still
     * share one copy.
     */
    private static SkinssConfig instance;

    private final File file;
    public String selectedSkin;
    public String selectedCape;
    private String skinModel;

    SkinssConfig(File file) {
        this.file = file;
        Properties p = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) { p.load(in); }
            catch (Exception e) { SkinssMod.LOGGER.error("Failed to read " + file, e); }
        }
        selectedSkin = p.getProperty("skin");
        selectedCape = p.getProperty("cape");
        skinModel = p.getProperty("model", "classic");
    }

    public static synchronized SkinssConfig getInstance() {
        if (instance == null) instance = new SkinssConfig(new File(FMLPaths.CONFIGDIR.get().toFile(), "skinss.properties"));
        return instance;
    }

    /**
     * An empty name counts as no choice, so save omits the key exactly as it does for null.
     */
    public boolean hasSkin() { return selectedSkin != null && !selectedSkin.isEmpty(); }
    public boolean hasCape() { return selectedCape != null && !selectedCape.isEmpty(); }
    public boolean isSlim()  { return "slim".equals(skinModel); }

    public void setSkin(String file, String modelType) { selectedSkin = file; skinModel = modelType; save(); }
    public void setCape(String file) { selectedCape = file; save(); }
    public void removeSkin() { selectedSkin = null; save(); }
    public void removeCape() { selectedCape = null; save(); }

    private void save() {
        Properties p = new Properties();
        if (hasSkin()) p.setProperty("skin", selectedSkin);
        if (hasCape()) p.setProperty("cape", selectedCape);
        p.setProperty("model", skinModel);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) { p.store(out, "skinss"); }
        catch (Exception e) { SkinssMod.LOGGER.error("Failed to save " + file, e); }
    }
}
