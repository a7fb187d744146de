// Stand-in for Minecraft's AbstractClientPlayer (host): a player as a client draws it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(GameProfile profile) { super(profile); }

    /** What the renderer draws: the default skin, unless a mixin changes it */
    public PlayerSkin getSkin() {
        return new PlayerSkin(new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"),
                null, null, null, PlayerSkin.Model.WIDE, true);
    }
}
