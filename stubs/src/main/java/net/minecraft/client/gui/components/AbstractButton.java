// Stand-in for the game's AbstractButton: a widget that runs onPress on a click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractButton extends AbstractWidget {
    private static final ResourceLocation BUTTON = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button");
    private static final ResourceLocation BUTTON_DISABLED =
            ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_disabled");
    private static final ResourceLocation BUTTON_HIGHLIGHTED =
            ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_highlighted");

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The widget's alpha is not applied here, while the game fades both the sprite and the
        // message text by it.
        ResourceLocation sprite = !active ? BUTTON_DISABLED : isHoveredOrFocused() ? BUTTON_HIGHLIGHTED : BUTTON;
        guiGraphics.blitSprite(sprite, getX(), getY(), getWidth(), getHeight());
        renderString(guiGraphics, Minecraft.getInstance().font, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        // Enter, Space and keypad Enter press a focused button.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onPress();
            return true;
        }
        return false;
    }
}
