// Stand-in for the game's SignText: one side's four lines (immutable; setters return a changed copy).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public class SignText {

    public static final int LINES = 4;

    private final Component[] messages;
    private final Component[] filteredMessages;
    /**
     * Unlike the game's SignText, no dye color is kept, so text color is never stored or copied.
     */
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyMessages(), emptyMessages(), false);
    }

    public SignText(Component[] messages, Component[] filteredMessages, boolean hasGlowingText) {
        this.messages = messages;
        this.filteredMessages = filteredMessages;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyMessages() {
        Component[] out = new Component[LINES];
        Arrays.fill(out, Component.empty());
        return out;
    }

    public Component getMessage(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages)[line];
    }

    public SignText setMessage(int line, Component text) {
        return setMessage(line, text, text);
    }

    public SignText setMessage(int line, Component text, Component filtered) {
        Component[] m = messages.clone();
        Component[] f = filteredMessages.clone();
        m[line] = text;
        f[line] = filtered;
        return new SignText(m, f, hasGlowingText);
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }
}
