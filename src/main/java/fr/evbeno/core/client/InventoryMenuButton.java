package fr.evbeno.core.client;

import fr.evbeno.core.EvbenoCore;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Ajoute un bouton "MENU" dans l'inventaire (écran Inventory) pour y accéder sans taper la commande.
 * Le clic est capturé par ScreenEvent.MouseButtonPressed.Pre puis annulé, et envoie /menu au serveur.
 */
@EventBusSubscriber(modid = EvbenoCore.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class InventoryMenuButton {

    /** Taille du bouton et position par rapport à guiLeft / guiTop. */
    private static final int WIDTH = 40, HEIGHT = 16;
    /**
     * Offsets are relative to the panel's top-left. onRender and onClick use the same values, so
     * the drawn area and the clickable area always match.
     */
    private static final int OFFSET_X = 7, OFFSET_Y = 169;

    private static final Component LABEL = Component.literal("MENU");

    private InventoryMenuButton() {}

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof InventoryScreen inv) {
            int x = inv.getGuiLeft() + OFFSET_X;
            int y = inv.getGuiTop() + OFFSET_Y;
            int mx = event.getMouseX(), my = event.getMouseY();
            // The bounds are half-open: x is inside and x + WIDTH is not, the same test as in
            // onClick.
            boolean hover = mx >= x && mx < x + WIDTH && my >= y && my < y + HEIGHT;
            GuiGraphics g = event.getGuiGraphics();
            net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
            // Drawn in Render.Post, so the button appears over the inventory every frame.
            RcGui.button(g, font, x, y, WIDTH, HEIGHT, LABEL, RcGui.PURPLE, hover, true,
                    Util.getMillis());
        }
    }

    /** Un clic gauche sur le bouton envoie /menu et annule l'événement. */
    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only left-click is handled. Other buttons pass through to the inventory.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        if (event.getScreen() instanceof InventoryScreen inv) {
            int x = inv.getGuiLeft() + OFFSET_X;
            int y = inv.getGuiTop() + OFFSET_Y;
            double mx = event.getMouseX(), my = event.getMouseY();
            if (mx >= x && mx < x + WIDTH && my >= y && my < y + HEIGHT) {
                open();
                // Cancelling keeps the inventory screen from also handling this click.
                event.setCanceled(true);
            }
        }
    }

    private static void open() {
        Minecraft mc = Minecraft.getInstance();
        // Son explicite : le clic que l'on consomme n'atteindra jamais le widget vanilla.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        if (mc.player != null) {
            // With no player the click is still consumed and the sound still plays, but no command
            // is sent.
            mc.player.connection.sendCommand("menu");
        }
    }
}
