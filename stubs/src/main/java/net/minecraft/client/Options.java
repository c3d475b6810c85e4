// Stand-in for the game's Options: the client settings the mod reads and writes (language, camera,
// particles, hidden GUI, key mappings).
package net.minecraft.client;

import java.io.File;
import java.util.Arrays;

public class Options {
    public String languageCode = "en_us";
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public KeyMapping[] keyMappings = {keyInventory};
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 1);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("options.sensitivity", 0.5);
    private final File gameDirectory;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    /** Adds a mapping to the controls list, as the key-mapping registration event does. */
    public void addKeyMapping(KeyMapping mapping) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = mapping;
    }

    public File getFile() {
        return new File(gameDirectory, "options.txt");
    }
}
