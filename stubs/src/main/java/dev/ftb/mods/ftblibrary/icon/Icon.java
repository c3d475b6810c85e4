// Stand-in for FTB Library's Icon: something drawable in a GUI, possibly wrapping an item.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Icon {
    /** The icon that shows nothing. */
    public static final Icon EMPTY = new Icon() {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    public static Icon empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return false;
    }

    /** The object this icon shows (an ItemStack for item icons), or null. */
    public Object getIngredient() {
        return null;
    }

    public abstract void draw(GuiGraphics graphics, int x, int y, int w, int h);
}
