package fr.evbeno.core.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.RcGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Base for every artwork menu.
 *
 * A menu is a full {@code .png} plate of {@value #TEX} pixels, drawn with one
 * uniform scale (never above 1) and centred on the screen. The player's real
 * inventory is drawn over the plate at fixed plate coordinates.
 *
 *  - <b>Lit plate.</b> If {@link #hoverArt} returns a texture, the hovered
 *      region is copied from it over the plate; {@link #drawOver} then paints
 *      any extra content on top.
 *
 *  - <b>Tooltips come from subclasses.</b> Implementations supply the readout
 *      for their regions via {@link #tooltip}.
 *
 * Regions returned by {@link #rects} and the results of {@code tx}/{@code ty}
 * are in the plate's own 256px space.
 */
public abstract class ArtScreen extends Screen implements ClientNav.Step {
   /** The menu textures are natively this many pixels. */
   protected static final int TEX = 256;

   protected ArtScreen(Component title) {
      super(title);
   }

   /** A Evbeno-GUI texture path. */
   protected static ResourceLocation gui(String name) {
      return EvbenoCore.rl("textures/gui/" + name + ".png");
   }

   /** @return The underlying UI plate. */
   protected abstract ResourceLocation art();

   /** @return Its lit variant, or {@code null} for none. */
   protected ResourceLocation hoverArt() {
      return null;
   }

   /**
    * @return The clickable regions in plate space, as {@code {x, y, w, h}}. The
    *     inventory is drawn over the plate, so rectangles must not overlap it.
    */
   protected abstract int[][] rects();

   /** Acts on the clicked region. */
   protected abstract void click(int index);

   /**
    * Draws the hover readout for the region under the cursor.
    */
   protected abstract void tooltip(GuiGraphics g, int index, int mouseX, int mouseY);

   /**
    * Shows a multi-line readout, wrapping long lines to fit the screen rather
    * than running off it. Blank entries become spacing.
    */
   protected void tip(GuiGraphics g, List<Component> lines, int mouseX, int mouseY) {
      var out = new ArrayList<FormattedCharSequence>();
      for (var line : lines) {
         if (line.getString().isEmpty()) {
            out.add(FormattedCharSequence.EMPTY);
         } else {
            out.addAll(font.split(line, TIP_W));
         }
      }
      if (!out.isEmpty()) {
         g.renderTooltip(font, out, mouseX, mouseY);
      }
   }

   protected static final int TIP_W = 200;

   /** Whether hovering the region plays the hover sound. */
   protected boolean ticks(int index) {
      return true;
   }

   /**
    * Sets a scissor in plate coordinates, for content that must not draw into
    * the frame. Must be balanced with {@link GuiGraphics#disableScissor}.
    */
   protected void clip(GuiGraphics g, int x, int y, int w, int h) {
      // Round so the clip and the click maths agree for any scale.
      g.enableScissor(Math.round(ox + x * scale), Math.round(oy + y * scale),
            Math.round(ox + (x + w) * scale), Math.round(oy + (y + h) * scale));
   }

   /**
    * Drawn over the plate and beneath the inventory, in plate space.
    */
   protected void drawOver(GuiGraphics g, int hovered) {
   }

   /** Uniform scale and centring applied to the plate. */
   protected float scale = 1;
   protected int ox;
   protected int oy;

   @Override
   protected void init() {
      // One scale on both axes, never above 1, so the plate keeps its proportions;
      // the plate's vertical band (TOP..BOTTOM) and its centre column are centred.
      scale = Math.min(1f, Math.min((height - 8) / (float) (BOTTOM - TOP), (width - 8) / (float) WIDTH));
      // CENTRE_X is half of WIDTH (121 of 242), so this centres the plate's used width rather than
      // the full 256px texture.
      ox = Math.round(width / 2f - CENTRE_X * scale);
      // The centre of the TOP..BOTTOM band is plate y 142, so that point lands on the screen's
      // middle.
      oy = Math.round(height / 2f - ((TOP + BOTTOM) / 2f) * scale);
   }

   @Override
   public boolean isPauseScreen() {
      return false;
   }

   /** Maps a screen x into plate space. */
   protected double tx(double mouseX) {
      // This inverts the translate-then-scale applied in rendering. With ox 10 and scale 0.5, a
      // screen x of 60 maps to plate x 100.
      return (mouseX - ox) / scale;
   }

   /** Maps a screen y into plate space. */
   protected double ty(double mouseY) {
      return (mouseY - oy) / scale;
   }

   private int hit(double tx, double ty) {
      var r = rects();
      for (int i = 0; i < r.length; i++) {
         // Regions are half-open, so x + w is already outside. The first match wins, so an earlier
         // rectangle shadows a later one where they overlap.
         if (tx >= r[i][0] && tx < r[i][0] + r[i][2] && ty >= r[i][1] && ty < r[i][1] + r[i][3]) {
            return i;
         }
      }
      return -1;
   }

   private static int slotAt(double tx, double ty) {
      // Each cell is 16px with a 2px gap. The +1 shifts a column's accepted range one pixel left:
      // column c takes tx - INV_X - 18c in [-1, 16), and the check below rejects the gap.
      int col = (int) Math.floor((tx - INV_X + 1) / 18);
      if (col < 0 || col > 8 || tx - INV_X - col * 18 >= 16) {
         return -1;
      }
      // Main rows map to slots 9..35 top-down, and the hotbar maps to slots 0..8. This matches the
      // order drawInventory lays them out.
      for (int row = 0; row < 3; row++) {
         double y = ty - (INV_Y + row * 18);
         if (y >= 0 && y < 16) {
            return 9 + row * 9 + col;
         }
      }
      double y = ty - HOTBAR_Y;
      return y >= 0 && y < 16 ? col : -1;
   }

   @Override
   public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      renderBackground(g, mouseX, mouseY, partialTick);
      double tx = tx(mouseX);
      double ty = ty(mouseY);
      int hovered = hit(tx, ty);
      // The sound fires only when the hovered region changes, not every frame. Leaving to -1
      // resets the state, so re-entering the same region plays it again.
      if (hovered != lastHovered) {
         if (hovered >= 0 && ticks(hovered)) {
            RcGui.hoverSound();
         }
         lastHovered = hovered;
      }

      // Everything up to the pop is drawn in plate space. The tooltips after it use raw mouse
      // coordinates in screen space.
      g.pose().pushPose();
      g.pose().translate(ox, oy, 0);
      g.pose().scale(scale, scale, 1);
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();

      g.blit(art(), 0, 0, 0, 0, TEX, TEX, TEX, TEX);

      ResourceLocation lit = hoverArt();
      if (hovered >= 0 && lit != null) {
         var r = rects()[hovered];
         // The source uv equals the destination, so the same region of the lit plate is copied
         // exactly over the dark one.
         g.blit(lit, r[0], r[1], r[0], r[1], r[2], r[3], TEX, TEX);
      }

      /* Subclass overlay, then the real inventory in its fixed place above the plate. */
      drawOver(g, hovered);
      ItemStack under = drawInventory(g, tx, ty);
      g.pose().popPose();

      // An item under the cursor takes precedence over the region's own readout.
      if (!under.isEmpty()) {
         g.renderTooltip(font, under, mouseX, mouseY);
      } else if (hovered >= 0) {
         tooltip(g, hovered, mouseX, mouseY);
      }
   }

   private ItemStack drawInventory(GuiGraphics g, double tx, double ty) {
      Minecraft mc = Minecraft.getInstance();
      // Without a player no slots are drawn, and nothing counts as hovered.
      if (mc.player == null) {
         return ItemStack.EMPTY;
      }
      Inventory inv = mc.player.getInventory();
      int over = slotAt(tx, ty);
      ItemStack under = ItemStack.EMPTY;
      // The 36 slots are the 9 hotbar slots followed by 27 main slots. Index i / 9 - 1 gives main
      // rows 0..2.
      for (int i = 0; i < 36; i++) {
         int col = i % 9;
         int x = INV_X + col * 18;
         int y = i < 9 ? HOTBAR_Y : INV_Y + (i / 9 - 1) * 18;
         ItemStack st = inv.items.get(i);

         if (i == over) {
            // The highlight is drawn before the item, so the item stays on top of it.
            g.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
            under = st;
         }
         if (!st.isEmpty()) {
            g.renderItem(st, x, y);
            g.renderItemDecorations(font, st, x, y);
         }
      }
      return under;
   }

   /** Last region under the cursor, for the hover sound. */
   private int lastHovered = -1;

   @Override
   public boolean mouseClicked(double mouseX, double mouseY, int button) {
      // Only button 0 acts on regions. Other buttons, and clicks that miss, go to super.
      if (button == 0) {
         int i = hit(tx(mouseX), ty(mouseY));
         if (i >= 0) {
            RcGui.clickSound();
            click(i);
            return true;
         }
      }
      return super.mouseClicked(mouseX, mouseY, button);
   }

   /* ----------------- the plate layout ----------------- */

   private static final int CENTRE_X = 121;
   private static final int TOP = 28;
   private static final int BOTTOM = 256;
   private static final int WIDTH = 242;

   private static final int INV_X = 40;
   private static final int INV_Y = 173;
   private static final int HOTBAR_Y = 231;

   @Override
   public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
      if (Minecraft.getInstance().options.keyInventory.matches(keyCode, scanCode)) {
         // A match on this key mapping clears the navigation stack and closes outright, instead of
         // stepping back one screen.
         ClientNav.clear();
         Minecraft.getInstance().setScreen(null);
         return true;
      }
      return super.keyPressed(keyCode, scanCode, modifiers);
   }

   @Override
   public void onClose() {
      RcGui.backSound();
      // Closing steps back through ClientNav rather than dropping straight to the game.
      ClientNav.backOrClose();
   }
}
