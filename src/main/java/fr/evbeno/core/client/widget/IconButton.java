/*
 * A clickable menu tile that carries an action type and a value, and passes both to
 * ClientActions.run along with its owning screen when pressed. The constructor parses the
 * legacy-styled label, resolves the icon stack and builds the hover tooltip once. Each render then
 * draws the background, a border whose colour reflects glow and hover, the icon with its stack
 * count, and a caption trimmed to fit the tile.
 */
package fr.evbeno.core.client.widget;

import fr.evbeno.core.client.ClientActions;
import fr.evbeno.core.client.ClientIcons;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.util.LegacyText;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/** A clickable menu tile: an item icon, a label, and on hover a tooltip. */
public class IconButton extends AbstractButton
{
    private final Screen owner;
    private final ItemStack icon;
    private final ActionType action;
    private final String value;
    private final boolean glow;
    // Caption drawn under the icon. Legacy &-styled.
    private final Component label;

    public IconButton(Screen owner, int x, int y, int width, int height, String label,
            String iconId, List<String> tooltip, ActionType action, String value, int count, boolean glow)
    {
        // The parsed label also becomes the widget's message, which the default button narration
        // reads out.
        super(x, y, width, height, LegacyText.parse(label));
        this.owner = owner;
        this.action = action;
        this.value = value;
        this.glow = glow;
        this.label = LegacyText.parse(label);

        ItemStack stack = ClientIcons.stack(iconId);
        // The count is raised to at least 1 (a count of 0 or less becomes 1), and only a non-empty
        // stack is changed.
        if (!stack.isEmpty()) stack.setCount(Math.max(1, count));
        this.icon = stack;

        // Tooltip: the label followed by each extra line.
        MutableComponent tip = LegacyText.parse(label).copy();
        // A null tooltip list leaves the tooltip as just the label.
        if (tooltip != null)
            for (String line : tooltip)
                tip.append(Component.literal("\n")).append(LegacyText.parse(line));
        this.setTooltip(Tooltip.create(tip));
    }

    @Override
    public void onPress()
    {
        ClientActions.run(owner, action, value);
    }

    @Override
    protected void renderWidget(GuiGraphics gg, int mouseX, int mouseY, float partialTick)
    {
        boolean hover = this.isHoveredOrFocused();
        // Both background colours are semi-transparent, and hovering or focusing lightens the
        // tile.
        int bg = hover ? 0xCC3A3A3A : 0xCC1E1E1E;
        gg.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, bg);

        // Border: gold when glowing, blue on hover, grey otherwise.
        int border = glow ? 0xFFFFD700 : (hover ? 0xFF6699FF : 0xFF555555);
        drawBorder(gg, this.getX(), this.getY(), this.width, this.height, border);

        // The 16px item icon is centred horizontally and placed 5px below the top.
        int iconX = this.getX() + (this.width - 16) / 2;
        int iconY = this.getY() + 5;
        if (!icon.isEmpty())
        {
            gg.renderItem(icon, iconX, iconY);
            gg.renderItemDecorations(Minecraft.getInstance().font, icon, iconX, iconY);   // stack count
        }
        // Caption: fit to the tile width (truncated with ".." if it overflows).
        Font font = Minecraft.getInstance().font;
        String text = label.getString();
        String trimmed = font.plainSubstrByWidth(text, this.width - 6);
        // When the caption overflows its width minus 6px, it is cut again, leaving room for ".."
        // to be appended. For example, with width 60 the caption must fit 54px, or 54px minus the
        // width of "..". A cut of one character or less is drawn as it is.
        if (!trimmed.equals(text) && trimmed.length() > 1)
            trimmed = font.plainSubstrByWidth(text, this.width - 6 - font.width("..")) + "..";
        // The caption sits 3px above the tile's bottom edge.
        int textY = this.getY() + this.height - font.lineHeight - 3;
        gg.drawString(font, trimmed, this.getX() + (this.width - font.width(trimmed)) / 2, textY, 0xFFFFFFFF, true);
    }

    /**
     * Draws four 1px lines along the edges, with the corners drawn twice.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color)
    {
        gg.fill(x, y, x + w, y + 1, color);
        gg.fill(x, y + h - 1, x + w, y + h, color);
        gg.fill(x, y, x + 1, y + h, color);
        gg.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output)
    {
        this.defaultButtonNarrationText(output);
    }
}
