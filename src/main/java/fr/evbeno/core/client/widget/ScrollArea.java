package fr.evbeno.core.client.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * A vertical scroll region: a content viewport with a slim scrollbar, mouse-wheel, click-drag, and
 * {@link #atBottom()} so list/text screens can keep following new entries at the bottom the way an
 * in-game console does. Reusable by any screen.
 *
 * <p>Usage: size it to the viewport each frame, set {@link #contentHeight} after layout, route the
 * input methods from {@code mouseScrolled/mouseClicked/mouseDragged/mouseReleased}, then offset your
 * content by {@link #scroll} when drawing and call {@link #renderScrollbar} once drawn.</p>
 */
public class ScrollArea
{
    /** Viewport position/size in screen pixels. */
    public int x, y, width, height;
    /** Current vertical scroll offset in pixels, [0, {@link #maxScroll()}]. */
    public float scroll;
    /** Total content height in pixels (set by the owner after laying out the content). */
    public int contentHeight;

    /**
     * This is set only by a left press on the bar and cleared only by mouseReleased.
     */
    private boolean dragging;
    private static final int BAR_WIDTH = 6;

    public void setViewport(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // maxScroll depends on height, so a resize can leave scroll out of range.
        clamp();
    }

    /** Largest valid scroll offset (0 when the content fits with no scrolling needed). */
    public int maxScroll()
    {
        return Math.max(0, this.contentHeight - this.height);
    }

    /** @return whether the content overflows the viewport. */
    public boolean hasScroll()
    {
        return this.maxScroll() > 0;
    }

    /** @return whether the view is scrolled to (within half a pixel of) the bottom. */
    public boolean atBottom()
    {
        // This is also true when nothing overflows, since maxScroll and scroll are then 0.
        return this.scroll >= this.maxScroll() - 0.5F;
    }

    /** Clamp the scroll offset into range (call after contentHeight or height change). */
    public void clamp()
    {
        this.scroll = Mth.clamp(this.scroll, 0, this.maxScroll());
    }

    /** Mouse wheel: scroll 20px per notch over the viewport or its scrollbar gutter. */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta)
    {
        if (!this.inside(mouseX, mouseY) && !this.overBar(mouseX, mouseY)) return false;
        // Returns false so the wheel event can fall through to other handlers.
        if (!this.hasScroll()) return false;
        // A positive delta (wheel up) lowers the offset. One notch moves 20px.
        this.scroll = Mth.clamp(this.scroll - (float) delta * 20F, 0, this.maxScroll());
        return true;
    }

    /** Press on the scrollbar handle/track starts a drag and jumps the thumb to the cursor. */
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        // Only the left button starts a drag.
        if (button == 0 && this.overBar(mouseX, mouseY) && this.hasScroll())
        {
            this.dragging = true;
            this.dragTo(mouseY);
            return true;
        }
        return false;
    }

    public void mouseReleased()
    {
        this.dragging = false;
    }

    public boolean mouseDragged(double mouseY)
    {
        if (!this.dragging) return false;
        this.dragTo(mouseY);
        return true;
    }

    private void dragTo(double mouseY)
    {
        int handle = this.handleHeight();
        // This centres the handle on the cursor. With height 100 and content 400, the handle is
        // 25px; a cursor at y+50 gives t=0.5 and scroll 150.
        float t = (float) ((mouseY - this.y - handle / 2.0) / (this.height - handle));
        this.scroll = Mth.clamp(t, 0, 1) * this.maxScroll();
    }

    private int handleHeight()
    {
        if (this.contentHeight <= 0) return this.height;   // empty → fills the whole track
        // The handle is sized by the visible fraction, with a 20px minimum. The long keeps
        // height*height from overflowing.
        return Mth.clamp((int) ((long) this.height * this.height / this.contentHeight), 20, this.height);
    }

    private boolean inside(double mx, double my)
    {
        return mx >= this.x && mx < this.x + this.width && my >= this.y && my < this.y + this.height;
    }

    private boolean overBar(double mx, double my)
    {
        int bx = this.x + this.width - BAR_WIDTH;
        // The bar overlaps the rightmost 6px of the viewport, so content drawn there sits under
        // it.
        return mx >= bx && mx < this.x + this.width && my >= this.y && my < this.y + this.height;
    }

    /** Draws the scrollbar (track + handle) in the viewport's right gutter when there is overflow. */
    public void renderScrollbar(GuiGraphics gg)
    {
        if (!this.hasScroll()) return;
        int bx = this.x + this.width - BAR_WIDTH;
        gg.fill(bx, this.y, this.x + this.width, this.y + this.height, 0x66000000);
        int handle = this.handleHeight();
        // The early return guarantees maxScroll is above 0 here, so the division is defined.
        int hy = this.y + (int) (this.scroll / this.maxScroll() * (this.height - handle));
        gg.fill(bx, hy, this.x + this.width, hy + handle, 0xFFAAAAAA);
        // The lighter fill stops 1px short on the right and bottom, leaving a darker shaded edge.
        gg.fill(bx, hy, this.x + this.width - 1, hy + handle - 1, 0xFFCFCFCF);
    }
}
