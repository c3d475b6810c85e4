// Stand-in for NeoForge's RegisterClientReloadListenersEvent: mod-bus event collecting resource reload listeners.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {

    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public RegisterClientReloadListenersEvent() {}

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Host: the listeners to run, in registration order, on each resource (re)load. */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
