// Stand-in for the game's player inventory screen, and its helpers that draw a living entity in a
// GUI box (recorded as an "entity" draw with the entity's name at the box centre).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
    }

    public static void renderEntityInInventory(GuiGraphics guiGraphics, float x, float y, float scale,
            org.joml.Vector3f translate, org.joml.Quaternionf pose, org.joml.Quaternionf cameraOrientation,
            LivingEntity entity) {
        guiGraphics.record("entity", entity.getName().getString(), x, y);
    }

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        guiGraphics.record("entity", entity.getName().getString(), (x1 + x2) / 2.0F, (y1 + y2) / 2.0F);
    }
}
