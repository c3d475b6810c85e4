// Stand-in for NeoForge's VanillaGuiLayers: ids of the game's own HUD layers, in drawing order, for placing mod layers.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {

    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");
    public static final ResourceLocation OVERLAY_MESSAGE = ResourceLocation.fromNamespaceAndPath("minecraft", "overlay_message");
    public static final ResourceLocation TITLE = ResourceLocation.fromNamespaceAndPath("minecraft", "title");
    public static final ResourceLocation CHAT = ResourceLocation.fromNamespaceAndPath("minecraft", "chat");
    public static final ResourceLocation TAB_LIST = ResourceLocation.fromNamespaceAndPath("minecraft", "tab_list");

    /** The stand-in's vanilla layers, bottom to top. */
    public static final List<ResourceLocation> ORDER = List.of(HOTBAR, OVERLAY_MESSAGE, TITLE, CHAT, TAB_LIST);

    private VanillaGuiLayers() {}
}
