package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.ui.Pill;
import fr.evbeno.core.client.ui.RcFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Shared base for every single-column, painted menu.
 *
 *  <ul>
 *    <li><b>Layout</b>: a back pill and a heading on the title row, then the
 *        subclass's body laid out by {@link #layout()}.</li>
 *    <li><b>Rasterisation.</b> A subclass registers plate-space regions with a
 *        painter and an optional action or tooltip; this class paints them,
 *        clips the scrolling body, and turns the clickable ones into hit
 *        regions for the base's hover and click handling.</li>
 *    <li><b>Scrolling.</b> Content inside {@link #beginScroll}/{@link #endScroll}
 *        is clipped to the body and moved by the mouse wheel.</li>
 *  </ul>
 *
 * Subclasses implement {@link #layout()} to call {@link #header}/{@link #note}/
 * {@link #valueButton}, and {@link #tone()} for their colour.
 */
public abstract class ColumnScreen extends ArtScreen {
   private static final ResourceLocation ART = gui("menu_blank");

   /** The column, in plate px. */
   protected static final int COL_X = 38;
   protected static final int COL_W = 164;
   protected static final int TITLE_Y = 42;
   protected static final int BODY_Y = 62;
   protected static final int BODY_BOTTOM = 158;
   /**
    * The body is 96px high, from plate y 62 to 158.
    */
   protected static final int BODY_H = BODY_BOTTOM - BODY_Y;

   protected static final int ROW_H = 16;
   protected static final int GAP = 2;
   protected static final int LINE = 10;

   /** Scrollbar width, in plate px. */
   private static final int BAR_W = 3;

   /** One mouse notch, in plate px. */
   private static final int STEP = 14;

   /** Paints a target, given the shared hover state. */
   @FunctionalInterface
   protected interface Paint {
      void draw(GuiGraphics g, boolean lit);
   }

   /**
    * A rect of null means the spot only paints. The clip is the {y, h} scroll view that was in
    * force when the spot was registered, or null outside it.
    */
   private record Spot(int[] rect, int[] clip, Paint paint, Runnable action, List<Component> tip) {
   }

   private final List<Spot> spots = new ArrayList<>();
   private final List<Spot> live = new ArrayList<>();
   private final List<int[]> hits = new ArrayList<>();
   private int[][] rects = new int[0][];
   private int[] view;
   private int[] scrollView;
   private int contentH;
   protected int scroll;

   protected ColumnScreen(Component title) {
      super(title);
   }

   /** The colours the menu is tinted with. */
   protected abstract int[] tone();

   /** Back and heading both follow it, unless a surface wants them told apart. */
   protected int[] backTone() {
      return tone();
   }

   /** The heading text. */
   protected abstract String heading();

   /** Icon shown with the heading; none by default. */
   protected ItemStack headingIcon() {
      return ItemStack.EMPTY;
   }

   /** False to drop the back pill; the heading then starts at the column's left edge. */
   protected boolean canGoBack() {
      return true;
   }

   /** Call {@link #header}, {@link #note} and {@link #valueButton} top-down. */
   protected abstract void layout();

   @Override
   protected final ResourceLocation art() {
      return ART;
   }

   @Override
   protected final int[][] rects() {
      return rects;
   }

   @Override
   public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      // Spots are rebuilt from layout() every frame, so layout() must register the same targets
      // each time it runs. Resetting view stops a missing endScroll from clipping the next frame's
      // title row.
      spots.clear();
      view = null;
      scrollView = null;

      int headLeft = COL_X;
      if (canGoBack()) {
         spot(new int[]{COL_X, TITLE_Y, Pill.BACK_W, ROW_H},
               (gg, lit) -> Pill.back(gg, font, COL_X, TITLE_Y, ROW_H, backTone(), lit),
               this::onClose, List.of());
         // The 22px pill plus GAP moves the heading to x 62, leaving it 140px up to the column's
         // right edge at 202.
         headLeft += Pill.BACK_W + GAP;
      }
      int left = headLeft;
      spot(new int[]{left, TITLE_Y, COL_X + COL_W - left, ROW_H},
            (gg, lit) -> Pill.heading(gg, font, heading(), headingIcon(), left,
                  COL_X + COL_W, TITLE_Y, ROW_H, tone()),
            null, List.of());

      layout();

      // Compact the interactive subset; spots with neither an action nor a
      // tooltip never become hit regions.
      live.clear();
      for (var s : spots) {
         // The heading has no action and an empty tip, so it is skipped here like every
         // painted-only spot.
         if (s.rect() == null || (s.action() == null && s.tip().isEmpty())) {
            continue;
         }
         var r = s.rect();
         if (s.clip() != null) {
            // Trim or drop a row that scrolled past either edge of the body, so a
            // hover can never fire (and a tip never show) over the frame.
            int top = Math.max(r[1], s.clip()[0]);
            int bottom = Math.min(r[1] + r[3], s.clip()[0] + s.clip()[1]);
            if (bottom <= top) {
               continue;
            }
            // A row at y 150 and 16px high, with clip {62, 96}, is trimmed to y 150 and h 8. A row
            // starting at y 160 is dropped.
            r = new int[]{r[0], top, r[2], bottom - top};
         }
         live.add(s);
         // live and hits stay index-aligned, so a hovered index from the base maps straight to
         // live.get(index).
         hits.add(r);
      }
      rects = hits.toArray(new int[0][]);
      hits.clear();

      // This must run after rects is rebuilt, because the base hit-tests against rects() during
      // this call.
      super.render(g, mouseX, mouseY, partialTick);
   }

   @Override
   protected void drawOver(GuiGraphics g, int hovered) {
      // The bounds check covers an index that no longer fits live.
      var lit = hovered >= 0 && hovered < live.size() ? live.get(hovered) : null;
      for (var s : spots) {
         // Only actionable spots light up; tooltip-only spots show their readout without lighting.
         boolean on = s == lit && s.action() != null;
         if (s.clip() != null) {
            // Clip the body so scrolled content cannot bleed into the frame.
            clip(g, COL_X, s.clip()[0], COL_W, s.clip()[1]);
            s.paint().draw(g, on);
            g.disableScissor();
         } else {
            s.paint().draw(g, on);
         }
      }

      var v = scrollView;
      if (v != null && maxScroll() > 0) {
         var t = tone();
         int bx = COL_X + COL_W - BAR_W;
         g.fill(bx, v[0], bx + BAR_W, v[0] + v[1], 0xFF000000 | t[2]);
         // The thumb scales with the visible share, but is never shorter than 10px. A 96px view
         // over 192px of content gives a 48px thumb.
         int th = Math.max(10, v[1] * v[1] / contentH);
         // At scroll equal to maxScroll, the thumb sits at the bar's foot: v[0] + v[1] - th.
         int ty = v[0] + Math.round((v[1] - th) * (scroll / (float) maxScroll()));
         g.fill(bx, ty, bx + BAR_W, ty + th, 0xFF000000 | t[0]);
      }
   }

   @Override
   protected void click(int index) {
      if (index < live.size() && live.get(index).action() != null) {
         live.get(index).action().run();
      }
   }

   @Override
   protected boolean ticks(int index) {
      return index < live.size() && live.get(index).action() != null;
   }

   @Override
   protected void tooltip(GuiGraphics g, int index, int mouseX, int mouseY) {
      if (index >= live.size()) {
         return;
      }
      var lines = live.get(index).tip();
      if (lines.isEmpty()) {
         return;
      }
      tip(g, lines, mouseX, mouseY);
   }

   /** Registers a region, tagged with the clip in force when painted. */
   protected void spot(int[] rect, Paint paint, Runnable action, List<Component> tip) {
      // Each spot keeps its own copy of the clip, so later changes to view leave it unaffected.
      spots.add(new Spot(rect, view == null ? null : view.clone(), paint, action,
            tip == null ? List.of() : tip));
   }

   /** A plain pill button. */
   protected void button(int x, int y, int w, int[] colours, String label, ItemStack icon,
         Runnable action, List<Component> tip) {
      spot(new int[]{x, y, w, ROW_H},
            (g, lit) -> Pill.button(g, font, x, y, w, ROW_H, colours, lit, label, icon),
            action, tip);
   }

   /** A pill showing a name and a right-aligned value, both shrunk to fit the row. */
   protected void valueButton(int x, int y, int w, int[] colours, String name, String value,
         ItemStack icon, Runnable action, List<Component> tip) {
      spot(new int[]{x, y, w, ROW_H}, (g, lit) -> {
         Pill.body(g, x, y, w, ROW_H, colours, lit);
         int right = x + w - 4;
         if (icon != null && !icon.isEmpty()) {
            int m = 12;
            Pill.medallion(g, x + w - 2 - m, y + 2, m, icon);
            right = x + w - 4 - m - 2;
         }
         // For 8px text in a 16px row this is y + 5.
         int ty = y + (ROW_H - 8) / 2 + 1;
         int shadow = 0xFF000000 | colours[2];
         var text = RcFont.of(name.toUpperCase(Locale.ROOT));
         var val = Component.literal(value == null ? "" : value);
         int room = right - (x + 4);
         int vr = Pill.valueRoom(room, RcFont.width(font, text), RcFont.width(font, val));
         if (vr > 0) {
            Pill.fitted(g, font, val, right - vr, ty, vr, 0xFFD2C8F0, shadow, Pill.RIGHT);
         }
         // The name gets what the value leaves, less a 4px gap, and the full room when no value is
         // shown.
         Pill.fitted(g, font, text, x + 4, ty, room - (vr > 0 ? vr + 4 : 0), 0xFFFFFFFF, shadow, Pill.LEFT);
      }, action, tip);
   }

   /** A small caps divider label in the accent colour. @return the height it takes. */
   protected int header(String text, int y, int[] colours) {
      var c = RcFont.of(text.toUpperCase(Locale.ROOT));
      int accent = 0xFF000000 | colours[0];
      spot(null, (g, lit) -> Pill.fitted(g, font, c, COL_X + 1, y + 2, COL_W - 6, accent, 0, Pill.LEFT),
            null, null);
      // The header takes 12px whatever the text, and the caller advances its y by this amount.
      return LINE + GAP;
   }

   /** Wraps text at the width it will later draw at, so it can be measured before layout. */
   protected List<FormattedCharSequence> wrap(Component text, int width) {
      // The width is floored at 1. An empty result still becomes one line, so lines.size() * LINE
      // is never 0.
      var lines = font.split(text, Math.max(1, width));
      return lines.isEmpty() ? List.of(FormattedCharSequence.EMPTY) : lines;
   }

   /** Draws pre-wrapped lines at fixed plate coordinates. */
   protected void text(List<FormattedCharSequence> lines, int x, int y, int colour,
         boolean centred, int width) {
      spot(null, (g, lit) -> {
         for (int i = 0; i < lines.size(); i++) {
            int lx = centred ? x + (width - RcFont.width(font, lines.get(i))) / 2 : x;
            g.drawString(font, lines.get(i), lx, y + i * LINE, colour, true);
         }
      }, null, null);
   }

   /** Wrapped, centred, dim body copy. @param y top. */
   protected void note(String text, int y) {
      text(wrap(Component.literal(text), COL_W - 8), COL_X + 4, y, 0xFFD2C8F0, true, COL_W - 8);
   }

   /** Opens the scrolling body. Targets registered until the next call are clipped to it. @param h visible height. */
   protected void beginScroll(int y, int h, int contentHeight) {
      view = new int[]{y, h};
      scrollView = view;
      contentH = contentHeight;
      // This re-clamps a scroll kept from a longer layout. maxScroll() already reads the
      // scrollView set just above.
      scroll = Math.max(0, Math.min(scroll, maxScroll()));
   }

   protected void endScroll() {
      view = null;
   }

   /** Plate y for a content-space offset in the scrolling body. */
   protected int sy(int contentY) {
      // Outside a scrolling body the offset passes through unchanged. With the view at 62 and
      // scroll 20, content y 30 draws at 72.
      return scrollView == null ? contentY : scrollView[0] + contentY - scroll;
   }

   /** Width content may use: it leaves room for the scrollbar only when that bar will draw. */
   protected int contentWidth(int contentHeight, int viewHeight) {
      // This is 164 - 3 - 2 = 159 when the bar will show.
      return contentHeight > viewHeight ? COL_W - BAR_W - 2 : COL_W;
   }

   protected int maxScroll() {
      return scrollView == null ? 0 : Math.max(0, contentH - scrollView[1]);
   }

   /** True once the body is scrolled to its foot. */
   protected boolean atBottom() {
      return scroll >= maxScroll();
   }

   @Override
   public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
      if (maxScroll() > 0) {
         // A positive delta moves toward the top. One notch moves 14px, clamped to 0..maxScroll.
         scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.round(delta * STEP)));
         return true;
      }
      return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
   }
}
