package fr.evbeno.core.client;

import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.client.lang.ItemLanguageOverlay;
import fr.evbeno.core.client.lang.ModFrenchLoader;
import fr.evbeno.core.client.render.NpcRenderer;
import fr.evbeno.core.client.skin.SkinParticle;
import fr.evbeno.core.entity.EvbenoEntities;
import fr.evbeno.core.particle.SkinParticleTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Enregistrement de ce qui sert au client uniquement : listeners du bus MOD
 * (setup, touches, rechargement des ressources, renderers).
 */
public final class ClientBootstrap {

    private ClientBootstrap() {}

    /**
     * Each listener only takes effect if it is added to the mod bus before its event fires.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(KeyBindings::register);
        modBus.addListener(ClientBootstrap::clientSetup);
        modBus.addListener(ClientBootstrap::reloadListeners);
        modBus.addListener(ClientBootstrap::renderers);
        modBus.addListener(ClientBootstrap::particleProviders);
        HudHider.register();
    }

    private static void reloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new ModFrenchLoader());
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // This runs on the main thread. Preferences are loaded before the overlay, so resolve()
        // sees the saved item language when the overlay is switched on.
        event.enqueueWork(() -> {
            ClientLangPrefs.load();
            ItemLanguageOverlay.load();
            // Restaure la dernière langue choisie pour les objets.
            ItemLanguageOverlay.setEnabled(ClientLangPrefs.resolve(ClientLangPrefs.itemLanguage()));
        });
    }

    /** One provider per skin particle shape: a SkinParticle tinted, sized and timed by its options. */
    private static void particleProviders(RegisterParticleProvidersEvent event) {
        for (String shape : SkinParticleTypes.shapes()) {
            event.registerSpriteSet(SkinParticleTypes.byShape(shape), sprites -> (options, level, x, y, z, xd, yd, zd) -> {
                SkinParticle particle = new SkinParticle(level, x, y, z, xd, yd, zd, options);
                particle.pickSprite(sprites);
                return particle;
            });
        }
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The NPC type is only read here through get(), after registration, and is bound to its
        // renderer.
        event.registerEntityRenderer(EvbenoEntities.NPC.get(), NpcRenderer::new);
    }
}
