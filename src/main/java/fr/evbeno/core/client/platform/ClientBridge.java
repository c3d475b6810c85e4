/*
 * Connects NeoForge client events to this package's callback events. Renderer and reload-listener
 * registrations are held in static lists, and key mappings in KeyBindingHelper's pending list.
 * They are replayed when the mod bus posts the matching registration event, so they must be added
 * before that event fires. Game-bus listeners forward tick, connection, HUD and screen events to
 * the shared Event invokers. Per-screen render and click events are looked up by screen and
 * dropped when the screen closes.
 */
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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Relays NeoForge client events to this package's callback events.
 */
public final class ClientBridge {

    private ClientBridge() {}

    /**
     * Keeps the entity type as a supplier, so it is resolved only when the renderer event fires,
     * and ties type and provider to the same T.
     */
    private record RendererEntry<T extends Entity>(
            Supplier<EntityType<T>> type,
            EntityRendererProvider<T> provider) {

        void register(EntityRenderersEvent.RegisterRenderers e) {
            // type.get() runs here, at registration time, not when registerRenderer was called.
            e.registerEntityRenderer(type.get(), provider);
        }
    }

    /**
     * These lists are read only when the registration events fire, by iterating them in order.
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
        // The mod-bus listeners replay everything queued so far, in the order it was added.
        modBus.addListener((RegisterKeyMappingsEvent e) -> KeyBindingHelper.PENDING.forEach(e::register));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> RENDERERS.forEach(r -> r.register(e)));
        modBus.addListener((RegisterClientReloadListenersEvent e) -> RELOAD_LISTENERS.forEach(e::registerReloadListener));

        // Runtime events come from the NeoForge game bus, not from the mod bus above.
        IEventBus bus = NeoForge.EVENT_BUS;

        // Post is the end of the tick, so listeners run once per client tick.
        bus.addListener((ClientTickEvent.Post e) ->
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance()));

        // The sender argument is always null here, so JOIN listeners must not rely on it.
        bus.addListener((ClientPlayerNetworkEvent.LoggingIn e) ->
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(e.getPlayer().connection, null, Minecraft.getInstance()));
        // The player can be null at logout, and then DISCONNECT listeners get a null handler.
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(
                        e.getPlayer() != null ? e.getPlayer().connection : null, Minecraft.getInstance()));

        // The partial tick is read from the event's delta tracker and passed on as a float.
        bus.addListener((RenderGuiEvent.Post e) ->
                HudRenderCallback.EVENT.invoker().onHudRender(e.getGuiGraphics(),
                        e.getPartialTick().getGameTimeDeltaPartialTick(false)));

        // Closing a screen drops its before-render, after-render and click events, so anything
        // registered on them ends with the screen.
        bus.addListener((ScreenEvent.Closing e) -> ScreenEvents.clear(e.getScreen()));

        // AFTER_INIT is a single global event, fired after every screen finishes init.
        bus.addListener((ScreenEvent.Init.Post e) -> {
            Screen s = e.getScreen();
            // Passes s.width and s.height as the scaled width and height.
            ScreenEvents.AFTER_INIT.invoker().afterInit(Minecraft.getInstance(), s, s.width, s.height);
        });

        bus.addListener((ScreenEvent.Render.Pre e) -> {
            // Uses get rather than beforeRender, so rendering a screen never creates a map entry
            // for it.
            Event<ScreenEvents.Render> ev = ScreenEvents.BEFORE.get(e.getScreen());
            if (ev != null) ev.invoker().render(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY(), e.getPartialTick());
        });

        bus.addListener((ScreenEvent.Render.Post e) -> {
            Event<ScreenEvents.Render> ev = ScreenEvents.AFTER.get(e.getScreen());
            if (ev != null) ev.invoker().render(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY(), e.getPartialTick());
        });

        bus.addListener((ScreenEvent.MouseButtonPressed.Pre e) -> {
            Event<ScreenMouseEvents.AllowMouseClick> ev = ScreenMouseEvents.CLICK.get(e.getScreen());
            // If any click listener returns false, the NeoForge event is canceled and the screen
            // does not receive the press.
            if (ev != null && !ev.invoker().allowMouseClick(e.getScreen(), e.getMouseX(), e.getMouseY(), e.getButton()))
                e.setCanceled(true);
        });
    }
}
