// Stand-in for the game's NarratableEntry: an element the narrator can describe (narration is not spoken here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean isActive() {
        return true;
    }

    default void updateNarration(NarrationElementOutput output) {}
}
