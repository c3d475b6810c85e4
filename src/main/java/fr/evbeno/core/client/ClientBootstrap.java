package fr.evbeno.core.client;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.cine.CineClient;
import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.client.lang.ItemLanguageOverlay;
import fr.evbeno.core.client.lang.LanguageToggle;
import fr.evbeno.core.client.lang.ModFrenchLoader;
import fr.evbeno.core.client.lang.QuestLanguageBridge;
import fr.evbeno.core.client.lang.QuestTextFrench;
import fr.evbeno.core.client.platform.ClientBridge;
import fr.evbeno.core.client.quest.QuestGuideClient;
import fr.evbeno.core.client.quest.QuestGuideScreen;
import fr.evbeno.core.client.rebox.ReboxScene;
import fr.evbeno.core.client.render.NpcRenderer;
import fr.evbeno.core.client.screen.EmoteWheelScreen;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.client.skin.ClientTitles;
import fr.evbeno.core.client.skin.SkinAdjustMode;
import fr.evbeno.core.client.skin.SkinParticle;
import fr.evbeno.core.client.skin.SkinParticleEmitters;
import fr.evbeno.core.client.skin.WornSkinLayer;
import fr.evbeno.core.client.ui.ScreenFx;
import fr.evbeno.core.entity.EvbenoEntities;
import fr.evbeno.core.particle.SkinParticleTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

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
        modBus.addListener(ClientBootstrap::addLayers);
        modBus.addListener(ClientBootstrap::particleProviders);
        modBus.addListener(ClientBootstrap::guiLayers);
        NeoForge.EVENT_BUS.addListener(ClientBootstrap::clientTick);
        NeoForge.EVENT_BUS.addListener(ClientBootstrap::keyInput);
        NeoForge.EVENT_BUS.addListener(ClientBootstrap::loggingOut);
        // Les rappels client (tick, HUD, ecrans, connexion) et le film qui s'y branche.
        ClientBridge.register(modBus);
        CineClient.register();
        ScreenFx.register();
        HudHider.register();
    }

    /** Chaque tick client : scene de Rebox, particules des skins, arret auto des emotes. */
    private static void clientTick(ClientTickEvent.Post event) {
        // M rouvre le menu, Y ouvre le guide de quetes.
        while (KeyBindings.OPEN_MENU.consumeClick()) ClientHooks.reopenMenu();
        while (KeyBindings.QUEST_GUIDE.consumeClick()) {
            if (ModList.get().isLoaded("ftbquests")) ClientNav.open(new QuestGuideScreen());
        }
        // Le guide de quetes relit FTB Quests au fil des ticks client.
        QuestGuideClient.tick();
        while (KeyBindings.EMOTE_WHEEL.consumeClick()) Minecraft.getInstance().setScreen(new EmoteWheelScreen());
        while (KeyBindings.SKIN_ADJUST.consumeClick()) SkinAdjustMode.toggle();
        ReboxScene.tick();
        SkinParticleEmitters.tick();
        ClientEmotes.tickLocal();
    }

    /** Touches du mode ajustement, hors ecran. */
    private static void keyInput(InputEvent.Key event) {
        if (Minecraft.getInstance().screen == null
                && (event.getAction() == GLFW.GLFW_PRESS || event.getAction() == GLFW.GLFW_REPEAT)) {
            SkinAdjustMode.onKey(event.getKey(), event.getModifiers());
        }
    }

    /** Panneau du mode ajustement, par-dessus le HUD. */
    private static void guiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(EvbenoCore.rl("skin_adjust"), (g, delta) -> SkinAdjustMode.render(g));
    }

    /** Le client quitte le serveur : rien de ce serveur ne doit rester en cache. */
    private static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        QuestGuideClient.clear();
        ClientNav.clear();
        ClientHooks.forgetMenu();
        ClientSkinTracker.clear();
        ClientTitles.clear();
        ClientEmotes.clear();
        SkinParticleEmitters.clear();
        ReboxScene.clear();
        SkinAdjustMode.leave();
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
            // Textes des quêtes en français quand le livre FTB Quests est en français.
            QuestTextFrench.load();
            if (ModList.get().isLoaded("ftbquests")) {
                QuestTextFrench.setEnabled("fr_fr".equals(QuestLanguageBridge.currentLocale()));
            }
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

    /** Les cosmetiques portes, sur les deux modeles de joueur ("default" et "slim"). */
    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends Player> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer player) {
                player.addLayer(new WornSkinLayer(player));
            }
        }
    }
}
