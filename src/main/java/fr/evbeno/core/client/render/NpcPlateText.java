/*
 * Lays out a plate's text lines and draws them on its face in the frame the renderer leaves. Each
 * line becomes a Row: text, or, if it holds only ▼ and spaces, blocky blinking arrows. Rows are
 * stacked with gaps and scaled as one block to fit a 228 by 52 pixel area at 64 pixels per block.
 * The scale never exceeds 1.7, and the block is centred at a fixed height on the plate.
 */
package fr.evbeno.core.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.evbeno.core.client.ui.RcFont;
import fr.evbeno.core.entity.NpcEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.joml.Matrix4f;

final class NpcPlateText
{
	private static final float PIXELS_PER_BLOCK = 64.0f;
	private static final float TOP = 1.0625f;
	private static final float AREA_WIDTH = 228.0f;
	private static final float AREA_HEIGHT = 52.0f;

	private static final float AREA_CENTRE_Y = 41.0f;

	private static final float FULL_SIZE = 1.7f;
	private static final float TEXT_ROW = 9.0f;
	private static final float ROW_GAP = 3.0f;

	private static final String[] ARROW = {"#########", ".#######.", "..#####..", "...###...", "....#....",};
	/**
	 * Size of one arrow cell in font units, 228/266 ≈ 0.857.
	 */
	private static final float CELL = AREA_WIDTH / 266.0f;
	/**
	 * Arrows start 15 cells apart: a 9-cell arrow plus a 6-cell gap.
	 */
	private static final int ARROW_PITCH = 15;

	/**
	 * Arrows are lit for the first 12 ticks of every 20.
	 */
	private static final int BLINK = 20;
	private static final int LIT = 12;

	private static final float LIFT = 0.012f;

	private NpcPlateText()
	{
	}

	static void render(NpcEntity entity, float scale, float partialTick, PoseStack poseStack, MultiBufferSource buffer)
	{
		// Each sibling of plateText is one line; the root component's own text is not drawn.
		List<Component> lines = entity.plateText().getSiblings();
		if (lines.isEmpty()) return;

		Font font = Minecraft.getInstance().font;
		List<Row> rows = new ArrayList<>(lines.size());
		float width = 0, height = 0;
		for (Component line : lines)
		{
			Row r = Row.of(line, font);
			rows.add(r);
			width = Math.max(width, r.width);
			height += r.height;
		}
		// Gaps fall only between rows, so 3 rows add 6.
		height += ROW_GAP * (rows.size() - 1);
		// Stops here when every line has zero width, which also keeps the division below off zero.
		if (width <= 0) return;

		float size = Math.min(FULL_SIZE, Math.min(AREA_WIDTH / width, AREA_HEIGHT / height));
		float fontPixel = (size / PIXELS_PER_BLOCK) * scale;
		// (1.0625 − 41/64) × scale = 0.421875 × scale blocks up.
		float centreY = (TOP - AREA_CENTRE_Y / PIXELS_PER_BLOCK) * scale;

		long time = entity.level().getGameTime();
		// floorMod keeps the remainder non-negative.
		boolean lit = Math.floorMod(time, BLINK) < LIT;

		poseStack.pushPose();
		poseStack.translate(0.0f, centreY, LIFT * scale);
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
		// The negative Y scale turns the font's downward Y axis upward.
		poseStack.scale(-fontPixel, -fontPixel, fontPixel);

		Matrix4f matrix = poseStack.last().pose();
		// Starts half the stacked height above the centre so the block is centred vertically.
		float y = -height / 2.0f;
		for (Row row : rows)
		{
			if (row.arrows > 0)
			{
				// While unlit, an arrow row still takes up its height, so the text below does not
				// jump.
				if (lit) arrows(buffer, matrix, row, y);
			}
			else
			{
				font.drawInBatch(row.text.getVisualOrderText(), -row.width / 2.0f, y, 0xFFFFFF, false, matrix, buffer, Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
			}
			y += row.height + ROW_GAP;
		}
		poseStack.popPose();
	}

	private static void arrows(MultiBufferSource buffer, Matrix4f matrix, Row row, float top)
	{
		VertexConsumer vc = buffer.getBuffer(RenderType.textBackground());
		int argb = 0xFF000000 | row.colour;
		float left = -row.width / 2.0f;

		for (int a = 0; a < row.arrows; a++)
		{
			float x0 = left + a * ARROW_PITCH * CELL;
			for (int r = 0; r < ARROW.length; r++)
			{
				String cells = ARROW[r];
				// Each arrow row is one rectangle from the first to the last '#', which relies on
				// the marks in a row being contiguous.
				int start = cells.indexOf('#');
				int end = cells.lastIndexOf('#') + 1;
				quad(vc, matrix, x0 + start * CELL, top + r * CELL, x0 + end * CELL, top + (r + 1) * CELL, argb);
			}
		}
	}

	private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, int argb)
	{
		int a = argb >>> 24;
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		vc.addVertex(m, x0, y1, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
		vc.addVertex(m, x1, y1, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
		vc.addVertex(m, x1, y0, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
		vc.addVertex(m, x0, y0, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
	}

	private record Row(Component text, int arrows, int colour, float width, float height)
	{
		static Row of(Component line, Font font)
		{
			String plain = line.getString().strip();
			// The line is stripped first, so a line of only spaces becomes empty and is treated as
			// text.
			if (!plain.isEmpty() && plain.chars().allMatch(c -> c == '▼' || c == ' '))
			{
				// Only ▼ marks count, capped at 9; three arrows span (2 × 15 + 9) × CELL ≈ 33.4
				// units.
				int count = Math.min(9, (int) plain.chars().filter(c -> c == '▼').count());
				float width = ((count - 1) * ARROW_PITCH + ARROW[0].length()) * CELL;
				return new Row(line, count, colourOf(line), width, ARROW.length * CELL);
			}
			// Text rows have a fixed height of 9 font units.
			return new Row(line, 0, 0, RcFont.width(font, line), TEXT_ROW);
		}

		private static int colourOf(Component line)
		{
			// Takes the colour of the first styled part that contains a ▼ and has its own colour;
			// otherwise 0xFFFF55 is used.
			Optional<TextColor> found = line.visit((style, part) -> part.indexOf('▼') >= 0 && style.getColor() != null ? Optional.of(style.getColor())
					: Optional.empty(), Style.EMPTY);
			return found.map(TextColor::getValue).orElse(0xFFFF55);
		}
	}
}
