package fr.evbeno.core.client.cine;

import fr.evbeno.core.client.ui.RcFont;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The hint of a task ("Place the stone.", say) displayed over the world during the
 * {@code TASK} phase. It is drawn only while no screen is open.
 */
public final class CineHud {

    private static final int PAD_X = 10;
    private static final int PAD_Y = 6;

    private CineHud() {
    }

    /** Draws the hint of the current task, if there is one. */
    public static void render(GuiGraphics graphics, float partialTick) {
        String hint = CineClient.hint();
        // A null or empty hint draws nothing.
        if (hint == null || hint.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // The hint is hidden while any screen is open.
        if (mc.screen != null) return;

        Font font = mc.font;
        Component text = Component.literal(hint);
        int w = RcFont.width(font, text);
        // The hint is centred horizontally, a fifth of the way down. With w = 100 on a 400 wide
        // screen, the box spans x 140 to 260.
        int cx = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 5;
        // The box pads the text by 10 px on each side and by 6 px above and below the font height.
        graphics.fill(cx - w / 2 - PAD_X, y - PAD_Y, cx + w / 2 + PAD_X, y + font.lineHeight + PAD_Y,
                0xB0101018);
        graphics.drawCenteredString(font, text, cx, y, 0xFFFFE27A);
    }
}
