// Stand-in for the game's ConfirmLinkScreen: asks before opening a web link (Open, Copy, Cancel).
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;
    private final boolean showWarning;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(callback, Component.translatable(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"),
                Component.literal(url), Component.translatable("chat.link.open"), Component.translatable("gui.cancel"));
        this.url = url;
        this.showWarning = !trusted;
    }

    @Override
    protected void addButtons(int y) {
        addRenderableWidget(Button.builder(yesButton, b -> callback.accept(true))
                .bounds(width / 2 - 50 - 105, y, 100, 20).build());
        // The Copy button here only sets the clipboard, while the game's ConfirmLinkScreen then
        // also answers the callback with false.
        addRenderableWidget(Button.builder(Component.translatable("chat.copy"), b -> minecraft.keyboardHandler.setClipboard(url))
                .bounds(width / 2 - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(noButton, b -> callback.accept(false))
                .bounds(width / 2 - 50 + 105, y, 100, 20).build());
    }
}
