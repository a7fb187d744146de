// Stand-in for Minecraft's PlayerSkin (host): texture, texture url, cape, elytra, model, secure.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation f_290339_, String f_290349_, ResourceLocation f_291348_,
                         ResourceLocation f_290452_, Model f_290793_, boolean f_290871_) {
    public enum Model { SLIM, WIDE }
}
