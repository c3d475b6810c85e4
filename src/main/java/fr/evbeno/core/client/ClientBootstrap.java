package fr.evbeno.core.client;

import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.client.lang.ItemLanguageOverlay;
import fr.evbeno.core.client.lang.ModFrenchLoader;
import fr.evbeno.core.client.lang.QuestLanguageBridge;
import fr.evbeno.core.client.lang.QuestTextFrench;
import fr.evbeno.core.client.quest.QuestGuideClient;
import fr.evbeno.core.client.render.NpcRenderer;
import fr.evbeno.core.entity.EvbenoEntities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;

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
        NeoForge.EVENT_BUS.addListener(ClientBootstrap::questGuideTick);
    }

    /** Le guide de quêtes relit FTB Quests au fil des ticks client. */
    private static void questGuideTick(ClientTickEvent.Post event) {
        QuestGuideClient.tick();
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
            // Textes des quêtes en français quand le livre FTB Quests est en français.
            QuestTextFrench.load();
            if (ModList.get().isLoaded("ftbquests")) {
                QuestTextFrench.setEnabled("fr_fr".equals(QuestLanguageBridge.currentLocale()));
            }
        });
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The NPC type is only read here through get(), after registration, and is bound to its
        // renderer.
        event.registerEntityRenderer(EvbenoEntities.NPC.get(), NpcRenderer::new);
    }
}
