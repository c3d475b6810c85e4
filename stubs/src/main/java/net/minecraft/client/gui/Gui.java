// Stand-in for the game's in-game HUD: chat, action bar and titles, each printed as the player sees it.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import standin.Out;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private Component overlayMessageString;
    private Component title;
    private Component subtitle;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    /** The action-bar line. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessageString = message;
        Out.line("[actionbar] " + message.getString());
    }

    public void setTitle(Component title) {
        this.title = title;
        Out.line("[title] " + title.getString());
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        Out.line("[title] " + subtitle.getString());
    }

    /** Fade-in, stay and fade-out of the title, in ticks: nothing fades here, titles print at once. */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
    }

    public Component getTitle() {
        return title;
    }

    public Component getSubtitle() {
        return subtitle;
    }

    public void clear() {
        title = null;
        subtitle = null;
        overlayMessageString = null;
    }
}
