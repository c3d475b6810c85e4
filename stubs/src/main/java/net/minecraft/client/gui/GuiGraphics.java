// Stand-in for the game's GuiGraphics: draws nothing, but records every text, item, sprite, texture,
// tooltip and entity drawn, at its on-screen position (pose applied, clipped by the scissor), so the
// host can print what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One recorded draw: {@code kind} is text, item, decoration, sprite, texture, tooltip or entity;
     * {@code what} the text shown, the item name, or the sprite/texture id; x and y its top-left
     * corner on screen in GUI pixels.
     */
    public record Drawn(String kind, String what, int x, int y) {
        @Override
        public String toString() {
            return kind + " \"" + what + "\" at " + x + "," + y;
        }
    }

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Everything drawn so far, in drawing order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    // ------------------------------------------------------------------ fills (not recorded)

    /** The tint of later draws (nothing is drawn here, so it changes nothing). */
    public void setColor(float red, float green, float blue, float alpha) {}

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fill(int x1, int y1, int x2, int y2, int z, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    // ------------------------------------------------------------------ scissor

    /** Clips what follows to the rectangle (pose applied), inside any scissor already set. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        int[] r = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            r = new int[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]),
                    Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.addLast(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissors.peekLast();
        return r == null || (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]);
    }

    // ------------------------------------------------------------------ text

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        // An empty string puts nothing on screen, so nothing is recorded.
        if (!Font.strip(text).isEmpty()) record("text", Font.strip(text), x, y);
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ------------------------------------------------------------------ items

    public void renderItem(ItemStack stack, int x, int y) {
        recordItem("item", stack, x, y);
    }

    /**
     * The seed and guiOffset are ignored here; in the game the seed picks the item model's random
     * variant and guiOffset shifts its depth.
     */
    public void renderItem(ItemStack stack, int x, int y, int seed) {
        recordItem("item", stack, x, y);
    }

    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) {
        recordItem("item", stack, x, y);
    }

    /** The stack count (or the given text) drawn over an item slot, when there is one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        // Only the count or given text is recorded; the game also draws the durability bar and the
        // cooldown overlay over the slot, which this stub skips.
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1 || text != null) {
            String count = text == null ? String.valueOf(stack.getCount()) : text;
            record("decoration", count, x + 19 - 2 - font.width(count), y + 6 + 3);
        }
    }

    private void recordItem(String kind, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String name = stack.getHoverName().getString();
        record(kind, stack.getCount() > 1 ? stack.getCount() + "x " + name : name, x, y);
    }

    // ------------------------------------------------------------------ sprites and textures

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", sprite.toString(), x, y);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int z, int width, int height) {
        record("sprite", sprite.toString(), x, y);
    }

    /**
     * Only the texture id and the top-left corner are recorded; the size, UV offsets and texture
     * size given to any blit here change nothing.
     */
    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int width, int height) {
        record("texture", atlas.toString(), x, y);
    }

    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        record("texture", atlas.toString(), x, y);
    }

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("texture", atlas.toString(), x, y);
    }

    public void blit(ResourceLocation atlas, int x, int y, int z, float uOffset, float vOffset, int width,
            int height, int textureWidth, int textureHeight) {
        record("texture", atlas.toString(), x, y);
    }

    // ------------------------------------------------------------------ tooltips

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, font.split(text, Integer.MAX_VALUE), mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is shown here, while the game shows the item's full tooltip lines,
        // such as lore and enchantments.
        renderTooltip(font, stack.getHoverName(), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> seqs = new ArrayList<>();
        for (FormattedText line : lines) seqs.addAll(font.split(line, Integer.MAX_VALUE));
        renderTooltip(font, seqs, mouseX, mouseY);
    }

    /** Lines are recorded from 12 px right and 12 px above the pointer, one line every 10 px. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // Lines always go at this fixed offset from the raw pointer, with no pose applied; the
        // game's tooltip positioner moves the box to keep it on screen, and leaves 2 extra px
        // below the first line when there are more.
        int y = mouseY - 12;
        for (FormattedCharSequence line : lines) {
            drawn.add(new Drawn("tooltip", Font.plain(line), mouseX + 12, y));
            y += 10;
        }
    }

    // ------------------------------------------------------------------ stand-in recording

    /** Stand-in: records a drawn thing that has no GuiGraphics call of its own (an entity in a GUI). */
    public void record(String kind, String what, float x, float y) {
        int[] p = at(x, y);
        if (containsPointInScissor(p[0], p[1])) drawn.add(new Drawn(kind, what, p[0], p[1]));
    }

    /** The on-screen point of (x, y) under the current pose. */
    private int[] at(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        return new int[] {Math.round(v.x()), Math.round(v.y())};
    }
}
