// Stand-in for the game's ConnectScreen: the "connecting" screen. The stand-in has no network, so it
// records the server it was asked to join and stays until cancelled.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private Component status = Component.translatable("connect.connecting");
    private ServerAddress address;
    private ServerData serverData;

    private ConnectScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    /**
     * isQuickPlay and transferState are never used here, while the game's ConnectScreen uses both.
     */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData serverData,
            boolean isQuickPlay, TransferState transferState) {
        ConnectScreen screen = new ConnectScreen(parent, Component.translatable("connect.connecting"));
        minecraft.disconnect(screen);
        minecraft.setCurrentServer(serverData);
        screen.connect(address, serverData);
    }

    /**
     * This only records the target and shows the status, while the game's ConnectScreen starts a
     * thread here that resolves the address and opens the connection.
     */
    private void connect(ServerAddress address, ServerData serverData) {
        this.address = address;
        this.serverData = serverData;
        this.status = Component.translatable("connect.connecting");
    }

    /** Stand-in read-back: the address being joined. */
    public ServerAddress getAddress() {
        return address;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> minecraft.setScreen(parent))
                .bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, status, width / 2, height / 2 - 50, 0xFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
