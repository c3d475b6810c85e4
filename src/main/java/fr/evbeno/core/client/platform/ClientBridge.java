package fr.evbeno.core.client.platform;

import fr.evbeno.core.platform.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Relays Forge client events to this package's callback events.
 */
public final class ClientBridge {

    private ClientBridge() {}

    private record RendererEntry<T extends Entity>(
            Supplier<EntityType<T>> type,
            EntityRendererProvider<T> provider) {

        /**
         * type.get() is deferred until the event fires, so the entity type only has to exist by
         * then.
         */
        void register(EntityRenderersEvent.RegisterRenderers e) {
            e.registerEntityRenderer(type.get(), provider);
        }
    }

    /**
     * These lists are read only when their mod-bus event fires. Anything added afterwards is never
     * registered.
     */
    private static final List<RendererEntry<?>>      RENDERERS      = new ArrayList<>();
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();

    public static <T extends Entity> void registerRenderer(
            Supplier<EntityType<T>> type, EntityRendererProvider<T> provider) {
        RENDERERS.add(new RendererEntry<>(type, provider));
    }

    public static void registerReloadListener(PreparableReloadListener listener) {
        RELOAD_LISTENERS.add(listener);
    }

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> KeyBindingHelper.PENDING.forEach(e::register));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> RENDERERS.forEach(r -> r.register(e)));
        modBus.addListener((RegisterClientReloadListenersEvent e) -> RELOAD_LISTENERS.forEach(e::registerReloadListener));

        IEventBus bus = MinecraftForge.EVENT_BUS;

        bus.addListener((TickEvent.ClientTickEvent e) -> {
            // Fires only on END, so listeners run once per client tick.
            if (e.phase == TickEvent.Phase.END)
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.m_91087_());
        });

        bus.addListener((ClientPlayerNetworkEvent.LoggingIn e) ->
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(e.getPlayer().f_108617_, null, Minecraft.m_91087_()));
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(
                        e.getPlayer() != null ? e.getPlayer().f_108617_ : null, Minecraft.m_91087_()));

        bus.addListener((RenderGuiEvent.Post e) ->
                HudRenderCallback.EVENT.invoker().onHudRender(e.getGuiGraphics(), e.getPartialTick()));

        // Dropping the closing screen's events stops listeners from firing for a screen that is
        // gone.
        bus.addListener((ScreenEvent.Closing e) -> ScreenEvents.clear(e.getScreen()));

        bus.addListener((ScreenEvent.Init.Post e) -> {
            Screen s = e.getScreen();
            // Passes s.f_96543_ and s.f_96544_ as the scaled width and height.
            ScreenEvents.AFTER_INIT.invoker().afterInit(Minecraft.m_91087_(), s, s.f_96543_, s.f_96544_);
        });

        bus.addListener((ScreenEvent.Render.Pre e) -> {
            // Uses get, not computeIfAbsent, so screens with no registered listener get no entry
            // created.
            Event<ScreenEvents.Render> ev = ScreenEvents.BEFORE.get(e.getScreen());
            if (ev != null) ev.invoker().render(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY(), e.getPartialTick());
        });

        bus.addListener((ScreenEvent.Render.Post e) -> {
            Event<ScreenEvents.Render> ev = ScreenEvents.AFTER.get(e.getScreen());
            if (ev != null) ev.invoker().render(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY(), e.getPartialTick());
        });

        bus.addListener((ScreenEvent.MouseButtonPressed.Pre e) -> {
            Event<ScreenMouseEvents.AllowMouseClick> ev = ScreenMouseEvents.CLICK.get(e.getScreen());
            // A single false from any listener cancels the click for Forge.
            if (ev != null && !ev.invoker().allowMouseClick(e.getScreen(), e.getMouseX(), e.getMouseY(), e.getButton()))
                e.setCanceled(true);
        });
    }
}
