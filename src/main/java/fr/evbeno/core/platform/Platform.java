package fr.evbeno.core.platform;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/** Folders of the running game, as the loader gives them. */
public final class Platform {

    private Platform() {}

    /** The game's {@code config/} folder. */
    public static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    /** The game folder (the server or client root). */
    public static Path getGameDir() {
        return FMLPaths.GAMEDIR.get();
    }
}
