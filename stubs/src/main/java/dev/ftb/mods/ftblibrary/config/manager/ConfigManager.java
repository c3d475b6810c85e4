// Stand-in for FTB Library's ConfigManager: the registered configs, each saved to <config dir>/<id>.snbt.
package dev.ftb.mods.ftblibrary.config.manager;

import dev.ftb.mods.ftblibrary.snbt.config.SNBTConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, SNBTConfig> configs = new LinkedHashMap<>();

    private ConfigManager() {}

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Registers a config under its id and loads what an earlier run saved. */
    public synchronized void registerClientConfig(SNBTConfig config, String id) {
        configs.put(id, config);
        load(id);
    }

    /** Reads the config back from its file (defaults when there is none). */
    public synchronized void load(String id) {
        SNBTConfig config = configs.get(id);
        if (config == null) throw new IllegalArgumentException("Unknown config " + id);
        try {
            config.load(file(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void save(String id) {
        SNBTConfig config = configs.get(id);
        if (config == null) throw new IllegalArgumentException("Unknown config " + id);
        try {
            config.save(file(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path file(String id) {
        return FMLPaths.CONFIGDIR.get().resolve(id + ".snbt");
    }
}
