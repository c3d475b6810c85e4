package fr.evbeno.core.client;

import fr.evbeno.core.api.HudVisibility;
import fr.evbeno.core.client.platform.ClientPlayConnectionEvents;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Masque les elements du HUD demandes via {@link HudVisibility}.
 */
public final class HudHider {

    private HudHider() {}

    public static void register() {
        // Une deconnexion remet tout le HUD visible.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> HudVisibility.clear());
        // Deux tests : l'id complet de l'overlay, puis le nom logique `season`
        // pour tout overlay de l'espace de noms seasonhud.
        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Pre e) -> {
            // Nothing hidden means nothing to cancel, so the id lookup is skipped on every overlay
            // of every frame.
            if (HudVisibility.hidden().isEmpty()) return;
            net.minecraft.resources.ResourceLocation id = e.getName();
            // The full namespace:path string must match. Hiding by path alone has no effect.
            if (HudVisibility.isHidden(id.toString())
                    || ("seasonhud".equals(id.getNamespace()) && HudVisibility.isHidden("season"))) {
                // Cancelling only skips this one draw, so the test repeats every frame.
                e.setCanceled(true);
            }
        });
    }
}
