package fr.evbeno.core.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Point d'entrée client Evbeno Core : délègue l'initialisation à {@link ClientBootstrap}.
 */
@Mod(value = "recraftcore", dist = Dist.CLIENT)
public final class EvbenoCoreClient {

    /**
     * NeoForge passes the mod event bus here, and this entry point loads on the client only.
     */
    public EvbenoCoreClient(IEventBus modBus) {
        ClientBootstrap.init(modBus);
    }
}
