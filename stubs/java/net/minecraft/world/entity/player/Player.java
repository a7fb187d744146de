// Stand-in for Minecraft's Player (host): an offline player known by its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class Player {
    private final GameProfile profile;

    protected Player(GameProfile profile) { this.profile = profile; }

    /** The profile of an offline player: its UUID comes from its name */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** getUUID */
    public UUID m_20148_() { return profile.getId(); }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
}
