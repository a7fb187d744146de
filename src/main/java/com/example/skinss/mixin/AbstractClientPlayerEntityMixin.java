/*
 * Wraps AbstractClientPlayer.getSkin() at its return so that textures and models received by
 * SkinssClient replace the vanilla result. Each call first asks SkinssClient to make sure the
 * player's cape is loaded. It then looks up the skin texture, cape texture and model name by UUID,
 * and returns the original value untouched when none of them is set. Otherwise it builds a new
 * PlayerSkin from the base one with only the overridden parts swapped in.
 */
package com.example.skinss.mixin;

import com.example.skinss.SkinssClient;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public class AbstractClientPlayerEntityMixin {

    @Inject(method = "getSkin()Lnet/minecraft/client/resources/PlayerSkin;", at = @At("RETURN"), cancellable = true)
    private void skinss$overrideSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
        UUID uuid = player.m_20148_();
        PlayerSkin base = cir.getReturnValue(); // nullable
        // With no base skin there is nothing to copy the other slots from, so the override is
        // skipped.
        if (base == null) return;

        // Ensure load logic for this player
        SkinssClient.ensurePlayerCapeLoaded(player);

        // Resolve remote textures
        ResourceLocation texture = SkinssClient.playerSkins.get(uuid);
        ResourceLocation capeTex = SkinssClient.getCapeTexture(uuid);
        String modelName = SkinssClient.playerModels.get(uuid);

        if (texture == null && capeTex == null && modelName == null) {
            return;
        }

        // Determine model type
        PlayerSkin.Model model = base.f_290793_();
        // A stored name of "slim" in any case gives SLIM, and anything else, such as "default",
        // gives WIDE; with no stored name the base model is kept.
        if (modelName != null) {
            model = "slim".equalsIgnoreCase(modelName) ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        }

        // Create a new PlayerSkin preserving base assets (some may be null)
        PlayerSkin newSkin = new PlayerSkin(
                texture != null ? texture : base.f_290339_(),
                base.f_290349_(),
                capeTex != null ? capeTex : base.f_291348_(),
                capeTex != null ? capeTex : base.f_290452_(),
                model,
                base.f_290871_()
        );

        // The replacement puts capeTex in both the third and fourth constructor slots and always
        // copies the second and sixth from base, so only the skin texture, those two slots and the
        // model can change.
        cir.setReturnValue(newSkin);
    }
}
