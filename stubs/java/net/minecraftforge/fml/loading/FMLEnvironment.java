// Stand-in for Forge's FMLEnvironment and mod loader (host): the side, and the construction of the @Mod classes.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}

    /** Constructs every @Mod class in the class path's folders, on the given side, as Forge's loader does */
    public static void loadMods(Dist side, Path gameDir) throws Exception {
        dist = side;
        FMLPaths.gameDir = gameDir;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            if (!Files.isDirectory(root)) continue;
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) { classes = files.filter(f -> f.toString().endsWith(".class")).toList(); }
            for (Path file : classes) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod;")) continue;
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, FMLEnvironment.class.getClassLoader());
                if (!type.isAnnotationPresent(Mod.class)) continue;
                type.getConstructor().newInstance();
                System.out.println("Constructed mod " + type.getAnnotation(Mod.class).value() + " (" + name + ") on " + side);
            }
        }
    }
}
