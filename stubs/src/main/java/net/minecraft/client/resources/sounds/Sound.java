// Stand-in for the game's Sound: one sound file of a sound event (volume and pitch kept as plain numbers).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;
    private final int weight;
    private final Type type;

    public Sound(ResourceLocation location, float volume, float pitch, int weight, Type type) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** The .ogg file of this sound: {@code <namespace>:sounds/<path>.ogg}. */
    public ResourceLocation getPath() {
        return ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public int getWeight() {
        return weight;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        FILE("file"), SOUND_EVENT("event");

        private final String name;

        Type(String name) {
            this.name = name;
        }
    }
}
