// Stand-in for Minecraft's TextureManager (host): the textures registered under their locations.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, DynamicTexture texture) { textures.put(location, texture); }

    /** release */
    public void m_118513_(ResourceLocation location) { textures.remove(location); }
}
