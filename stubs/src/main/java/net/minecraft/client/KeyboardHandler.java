// Stand-in for the game's KeyboardHandler: only the clipboard, which nothing reads here.
package net.minecraft.client;

public class KeyboardHandler {
    public KeyboardHandler(Minecraft minecraft) {}

    public void setClipboard(String text) {}
}
