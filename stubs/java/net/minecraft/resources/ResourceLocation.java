// Stand-in for Minecraft's ResourceLocation (host): a namespaced name such as skinss:skin/<uuid>.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    @Override
    public String toString() { return namespace + ":" + path; }
}
