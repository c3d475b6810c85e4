// Stand-in for the game's F3 debug overlay: only whether it is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean showDebugScreen() {
        return false;
    }
}
