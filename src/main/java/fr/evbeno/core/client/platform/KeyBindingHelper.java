/*
 * Queues key mappings until the mod bus posts the key-mapping registration event, where
 * ClientBridge registers each queued mapping.
 */
package fr.evbeno.core.client.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {

    private KeyBindingHelper() {}

    static final List<KeyMapping> PENDING = new ArrayList<>();

    public static KeyMapping registerKeyBinding(KeyMapping key) {
        PENDING.add(key);
        return key;
    }
}
