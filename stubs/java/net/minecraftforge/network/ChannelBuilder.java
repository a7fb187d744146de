// Stand-in for Forge's ChannelBuilder (host): makes a named network channel.
package net.minecraftforge.network;

import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;

public class ChannelBuilder {
    private final ResourceLocation name;

    private ChannelBuilder(ResourceLocation name) { this.name = name; }

    public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

    /** Both sides run this same build, so the stand-in does not compare versions */
    public ChannelBuilder networkProtocolVersion(int version) { return this; }

    /**
     * Ignores the test; Forge uses it to accept or reject remote versions.
     */
    public ChannelBuilder acceptedVersions(BiPredicate<Object, Integer> test) { return this; }

    public SimpleChannel simpleChannel() { return new SimpleChannel(name); }
}
