package fr.evbeno.core.client;

import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.client.lang.ItemLanguageOverlay;
import fr.evbeno.core.client.lang.LanguageToggle;
import fr.evbeno.core.client.lang.ModFrenchLoader;
import fr.evbeno.core.client.quest.QuestGuideScreen;
import fr.evbeno.core.client.render.NpcRenderer;
import fr.evbeno.core.client.ui.ScreenFx;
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
        NeoForge.EVENT_BUS.addListener(ClientBootstrap::clientTick);
        ScreenFx.register();
    }

    /** Key presses are read once per client tick: M reopens the menu, Y opens the quest guide. */
    private static void clientTick(ClientTickEvent.Post event) {
        while (KeyBindings.OPEN_MENU.consumeClick()) ClientHooks.reopenMenu();
        while (KeyBindings.QUEST_GUIDE.consumeClick()) {
            if (ModList.get().isLoaded("ftbquests")) ClientNav.open(new QuestGuideScreen());
        }
    }

    private static void reloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new ModFrenchLoader());
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // This runs on the main thread. Preferences are loaded before the overlay, so resolve()
        // sees the saved item language when the overlay is switched on.
        event.enqueueWork(() -> {
            ClientLangPrefs.load();
            LanguageToggle.applyDefaultsOnce();
            ItemLanguageOverlay.load();
            // Restaure la dernière langue choisie pour les objets.
            ItemLanguageOverlay.setEnabled(ClientLangPrefs.resolve(ClientLangPrefs.itemLanguage()));
        });
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The NPC type is only read here through get(), after registration, and is bound to its
        // renderer.
        event.registerEntityRenderer(EvbenoEntities.NPC.get(), NpcRenderer::new);
    }
}
