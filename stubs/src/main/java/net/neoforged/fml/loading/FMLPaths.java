// Stand-in for the loader's FMLPaths: the game folder and its config folder, set by the host.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of(System.getProperty("game.dir", "run")).toAbsolutePath().normalize();

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }

    /** Host: points the game folder (and config = gameDir/config) here, creating both folders. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(gameDir);
            Files.createDirectories(CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
