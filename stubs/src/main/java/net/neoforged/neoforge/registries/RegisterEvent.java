// Stand-in for NeoForge's RegisterEvent: the registry phase, posted on the mod bus once per registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /**
     * Host: the registry phase. Posts one RegisterEvent on the mod bus for every registry a
     * DeferredRegister was created for (in creation order), the registry found in
     * BuiltInRegistries.REGISTRY by the key's location.
     */
    public static void fireAll(IEventBus modBus) {
        for (ResourceKey<? extends Registry<?>> key : DeferredRegister.registryKeysInUse()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) {
                throw new IllegalStateException("No registry " + key.location() + " in BuiltInRegistries.REGISTRY");
            }
            modBus.post(new RegisterEvent(key, registry));
        }
    }
}
