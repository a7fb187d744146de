/*
 * Holds per-player skin and cape bytes in static maps keyed by UUID, with each skin's model tag
 * and each cape's GIF flag beside them. Setters and removers always update a data map together
 * with its companion map, so the two stay in step. getAllPlayers merges both key sets so
 * everything stored can be resent.
 */
package com.example.skinss.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerSkinData {
    
    private static final Map<UUID, byte[]> skins = new HashMap<>();
    private static final Map<UUID, byte[]> capes = new HashMap<>();
    private static final Map<UUID, Boolean> capeIsGif = new HashMap<>();
    private static final Map<UUID, String> skinModel = new HashMap<>();
    
    /**
     * Normalises the model: "slim" in any case becomes "slim", and null, "classic", "-" or
     * anything else becomes "default". getSkinModel therefore returns only those two values, or
     * null when no skin is stored.
     */
    public static void setSkin(UUID playerUuid, byte[] data, String modelType) {
        skins.put(playerUuid, data);
        // Lưu cả modelType (classic/slim) để client có thể áp mô hình đúng cho người chơi remote
        skinModel.put(playerUuid, modelType != null && modelType.equalsIgnoreCase("slim") ? "slim" : "default");
    }
    
    public static void setCape(UUID playerUuid, byte[] data, boolean isGif) {
        capes.put(playerUuid, data);
        capeIsGif.put(playerUuid, isGif);
    }
    
    public static void removeSkin(UUID playerUuid) {
        skins.remove(playerUuid);
        skinModel.remove(playerUuid);
    }
    
    public static void removeCape(UUID playerUuid) {
        capes.remove(playerUuid);
        capeIsGif.remove(playerUuid);
    }
    
    public static byte[] getSkin(UUID playerUuid) {
        return skins.get(playerUuid);
    }
    
    public static byte[] getCape(UUID playerUuid) {
        return capes.get(playerUuid);
    }

    public static String getSkinModel(UUID playerUuid) {
        return skinModel.get(playerUuid);
    }
    
    /**
     * False both for a static cape and when no cape is stored.
     */
    public static boolean isCapeGif(UUID playerUuid) {
        Boolean b = capeIsGif.get(playerUuid);
        return b != null && b;
    }
    
    /**
     * Builds a fresh set, so a player with both a skin and a cape appears once, and changing the
     * set does not touch the maps.
     */
    public static Set<UUID> getAllPlayers() {
        Set<UUID> set = new HashSet<>();
        set.addAll(skins.keySet());
        set.addAll(capes.keySet());
        return set;
    }
}
