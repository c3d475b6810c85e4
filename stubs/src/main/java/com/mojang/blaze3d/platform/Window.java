// Stand-in for the game's Window: a fixed GUI size (480x270 at scale 1), no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The window handle; 0 because there is no native window. */
    public long getWindow() { return 0L; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getGuiScaledWidth() { return width; }

    public int getGuiScaledHeight() { return height; }
}
