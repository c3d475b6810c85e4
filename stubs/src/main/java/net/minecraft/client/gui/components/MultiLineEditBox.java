// Stand-in for the game's MultiLineEditBox: a multi-line text area with real text (Enter makes a new
// line), a character limit and a placeholder shown while empty.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class MultiLineEditBox extends AbstractWidget {
    private static final int INNER_PADDING = 4;

    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private int cursor;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void setValue(String fullText) {
        value = fullText.length() > characterLimit ? fullText.substring(0, characterLimit) : fullText;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    private void insertText(String text) {
        int room = characterLimit - value.length();
        if (room <= 0) return;
        String insert = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursor) + insert + value.substring(cursor);
        cursor += insert.length();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        // Only these keys are handled; the game's box also takes up and down, text selection, word
        // jumps and the clipboard shortcuts, none of which exist here.
        switch (keyCode) {
            case 257, 335 -> insertText("\n");                                   // enter
            case 259 -> {                                                       // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> {                                                       // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                }
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);          // right
            case 263 -> cursor = Math.max(0, cursor - 1);                       // left
            case 268 -> cursor = 0;                                             // home
            case 269 -> cursor = value.length();                                // end
            default -> { return false; }
        }
        return true;
    }

    /**
     * No frame, background, cursor or scrollbar is drawn, and the text never scrolls; the game's
     * box draws all of these.
     */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + INNER_PADDING;
        int y = getY() + INNER_PADDING;
        if (value.isEmpty() && !isFocused()) {
            guiGraphics.drawWordWrap(font, placeholder, x, y, width - INNER_PADDING * 2, 0xCCE0E0E0);
            return;
        }
        guiGraphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (FormattedCharSequence line : font.split(Component.literal(value), width - INNER_PADDING * 2)) {
            guiGraphics.drawString(font, line, x, y, 0xFFE0E0E0);
            y += font.lineHeight;
        }
        guiGraphics.disableScissor();
    }

    /** Text fields make no click sound. */
    @Override
    public void playDownSound(net.minecraft.client.sounds.SoundManager handler) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(getMessage().getString() + ": " + value));
    }
}
