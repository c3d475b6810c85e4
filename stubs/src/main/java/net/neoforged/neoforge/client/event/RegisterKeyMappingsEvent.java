// Stand-in for NeoForge's RegisterKeyMappingsEvent: mod-bus event collecting the mod's key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {

    private final List<KeyMapping> mappings;

    /** The host passes the list the game keeps key mappings in; registered mappings are added to it. */
    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) {
        this.mappings = mappings;
    }

    public RegisterKeyMappingsEvent() {
        this(new ArrayList<>());
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** Host: every mapping registered so far. */
    public List<KeyMapping> getKeyMappings() {
        return mappings;
    }
}
