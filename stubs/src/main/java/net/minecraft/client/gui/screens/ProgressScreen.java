// Stand-in for the game's ProgressScreen: a header, a stage line and a percentage.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    private final boolean clearScreenAfterStop;
    private Component header;
    private Component stage;
    private int progress;
    private boolean stop;

    public ProgressScreen(boolean clearScreenAfterStop) {
        super(Component.empty());
        this.clearScreenAfterStop = clearScreenAfterStop;
    }

    public void progressStartNoAbort(Component component) {
        progressStart(component);
    }

    public void progressStart(Component header) {
        this.header = header;
        progressStage(Component.translatable("menu.working"));
    }

    public void progressStage(Component stage) {
        this.stage = stage;
        progressStagePercentage(0);
    }

    public void progressStagePercentage(int progress) {
        this.progress = progress;
    }

    public void stop() {
        this.stop = true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (stop) {
            if (clearScreenAfterStop) minecraft.setScreen(null);
            return;
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        if (header != null) guiGraphics.drawCenteredString(font, header, width / 2, 70, 0xFFFFFF);
        if (stage != null && progress != 0) {
            guiGraphics.drawCenteredString(font, Component.literal(stage.getString() + " " + progress + "%"),
                    width / 2, 90, 0xFFFFFF);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
