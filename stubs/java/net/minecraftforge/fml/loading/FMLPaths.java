// Stand-in for Forge's FMLPaths (host): the game's folders.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Forge's enum also has GAMEDIR.
     */
    CONFIGDIR;

    /** The game folder, set by the host from --gameDir */
    public static Path gameDir = Path.of(".");

    public Path get() { return gameDir.resolve("config"); }
}
