package fr.evbeno.core.client.screen;

import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.client.ui.Ui;
import fr.evbeno.core.emote.EmoteDefinition;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.SetEmoteSlotC2S;
import fr.evbeno.core.skin.SkinRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The radial emote wheel. 8 slots at 45° each — slot 0 is up, slot 4
 * is down. Press or release over a slot to play the emote bound to it.
 *
 * "Modifier" switches to BIND mode: picking a slot opens a scrollable list of
 * the player's owned emotes grouped by rarity, and clicking one binds it to
 * that wedge.
 */
public final class EmoteWheelScreen extends Screen {

    /**
     * One wedge per 45°; slotAt and the ring layout in render both assume exactly 8 slots.
     */
    private static final int SLOTS = 8;
    /**
     * Clicks within 26 px of the centre select no slot, so pressing in the middle plays nothing.
     */
    private static final float DEAD_ZONE = 26f;
    /** Ring radius of the slot centres. */
    private static final float RADIUS = 96f;
    /** Slot half-size, 26 px. */
    private static final float SLOT_RADIUS = 26f;
    /** Slot half-size ceiling when a long name needs more width, 62 px. */
    private static final float SLOT_RADIUS_MAX = 62f;
    /** Breathing room around the name inside a slot, 7 px. */
    private static final int SLOT_PAD = 7;
    /** Rows shown at once in the assign list. */
    private static final int VISIBLE_ROWS = 12;

    private int hovered = -1;
    /** True after "Modifier" — the next slot pick opens the assign list. */
    private boolean assigning;
    private int assignSlot = -1;
    private int listScroll;

    /** One row of the assign list: a rarity header or an owned emote. */
    private record Row(String label, EmoteDefinition emote) {
        boolean isHeader() {
            return emote == null;
        }
    }

    public EmoteWheelScreen() {
        super(Component.literal("Emotes"));
    }

    /** Owned emotes grouped by rarity — owned-skins style headers. */
    private List<Row> rows() {
        // Headers come in SkinRarity.values() order and emotes in registry order. A rarity with no
        // owned emote gets no header, so an empty list means nothing is owned.
        List<Row> out = new ArrayList<>();
        for (SkinRarity rarity : SkinRarity.values()) {
            List<EmoteDefinition> group = new ArrayList<>();
            for (EmoteDefinition d : EmoteRegistry.all()) {
                if (d.rarity() == rarity && ClientSkinTracker.ownsEmote(d.id())) group.add(d);
            }
            if (group.isEmpty()) continue;
            // Turns '&' colour codes into '§' so the header label is drawn in its rarity colour.
            out.add(new Row(rarity.legacy.replace('&', '§') + rarity.display, null));
            for (EmoteDefinition d : group) out.add(new Row(d.name(), d));
        }
        return out;
    }

    /** The wheel never pauses the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Which wheel slot (0..7) the mouse is over, or -1 in the dead zone. */
    private int slotAt(double mouseX, double mouseY) {
        float cx = width / 2f;
        float cy = height / 2f;
        float dx = (float) mouseX - cx;
        float dy = (float) mouseY - cy;
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) return -1;
        // atan2(dx, -dy) puts 0° straight up and makes angles grow clockwise, because screen y
        // points down.
        double angle = Math.toDegrees(Math.atan2(dx, -dy)); // 0 = up
        if (angle < 0) angle += 360;
        // The +22.5 centres each 45° wedge on its slot. For example, 350° gives 12.5 and slot 0,
        // and 30° gives 52.5 and slot 1.
        return (int) Math.floor((angle + 22.5) % 360.0 / 45.0);
    }

    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long t = System.currentTimeMillis();
        renderBackground(g, mouseX, mouseY, partialTick);
        RcGui.vignette(g, width, height);
        hovered = slotAt(mouseX, mouseY);

        List<String> slots = ClientEmotes.wheel();
        float cx = width / 2f;
        float cy = height / 2f;
        for (int i = 0; i < SLOTS; i++) {
            double a = Math.toRadians(i * 45.0);
            // Slot centre on the ring.
            int x = (int) (cx + Math.sin(a) * RADIUS);
            int y = (int) (cy - Math.cos(a) * RADIUS);
            boolean on = i == hovered;
            boolean target = assigning && i == assignSlot;
            // The bound list may be shorter than 8; missing slots are treated as an empty id.
            String id = i < slots.size() ? slots.get(i) : "";
            EmoteDefinition def = EmoteRegistry.byId(id);
            boolean owned = def != null && ClientSkinTracker.ownsEmote(id);
            // A bound but unowned emote keeps its name with a trailing " ·" marker.
            String label = def == null ? "vide" : (owned ? def.name() : def.name() + " ·");
            // Grow the cell (up to a ceiling) before ever shrinking the text.
            int textW = font.width(label);
            // Half-width is text/2 + 7, clamped to 26..62. A 60 px name gives a half of 37; a 120
            // px name hits 62 (width 124).
            int half = (int) Math.max(SLOT_RADIUS, Math.min(SLOT_RADIUS_MAX, textW / 2f + SLOT_PAD));
            int w = half * 2;
            int h = 28;
            // Text gets 14 px less than the cell. With a 120 px name that is 110/120, about 0.92;
            // Math.max guards against a zero-width label.
            float scale = Math.min(1f, (w - 14) / (float) Math.max(1, textW));
            Ui.button(g, x - half, y - h / 2, w, h, on || target, def == null || owned);
            int colour = !owned && def != null ? Ui.TEXT_MUTED
                    : def == null ? Ui.TEXT_MUTED : (on || target ? Ui.TEXT : Ui.TEXT_DIM);
            if (scale >= 1f) {
                g.drawCenteredString(font, label, x, y - 4, colour);
            } else {
                // Too wide even at the ceiling — shrink the text so it still
                // fits the cell.
                g.pose().pushPose();
                // Pushes the shrunk text down by half the height it lost so it stays vertically
                // centred.
                g.pose().translate(x, y - 4 + (1f - scale) * 4f, 0);
                g.pose().scale(scale, scale, 1f);
                g.drawCenteredString(font, label, 0, 0, colour);
                g.pose().popPose();
            }
        }

        // Centre readout: what the wheel currently does.
        String centre = assigning
                ? (assignSlot < 0 ? "Choisis une branche" : "Choisis une emote")
                : (hovered >= 0 ? "Relache pour jouer" : "Emotes");
        g.drawCenteredString(font, centre, (int) cx, (int) cy - 4, Ui.TEXT);

        // "Modifier / Terminer" toggle.
        RcGui.button(g, font, 8, height - 26, 78, 18, Component.literal(assigning ? "Terminer" : "Modifier"),
                assigning ? RcGui.ORANGE : RcGui.ACCENT, inside(mouseX, mouseY, 8, height - 26, 78, 18), true, t);

        // The picker draws only once a wedge has been chosen in bind mode.
        if (assigning && assignSlot >= 0) renderPicker(g, mouseX, mouseY, t);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    /** The right-side list of owned emotes to bind into the chosen slot. */
    private void renderPicker(GuiGraphics g, int mouseX, int mouseY, long t) {
        List<Row> rows = rows();
        int w = 130;
        // At least one row keeps the panel visible when nothing is owned. pickEmote repeats this
        // geometry, so both must change together.
        int visible = Math.min(VISIBLE_ROWS, Math.max(1, rows.size()));
        int h = visible * 14 + 8;
        int x = width - w - 12;
        int y = (height - h) / 2;
        Ui.panel(g, x, y, w, h);

        if (rows.isEmpty()) {
            Ui.labelCentered(g, font, Component.literal("Aucune emote possedee"), x + w / 2, y + h / 2 - 4, Ui.TEXT_MUTED);
            return;
        }
        List<String> wheel = ClientEmotes.wheel();
        for (int i = 0; i < visible; i++) {
            int index = i + listScroll;
            if (index >= rows.size()) break;
            Row row = rows.get(index);
            int ly = y + 4 + i * 14;
            if (row.isHeader()) {
                g.drawString(font, row.label(), x + 6, ly + 3, Ui.TEXT_MUTED, false);
                Ui.divider(g, x + 6, ly + 12, w - 12);
                continue;
            }
            boolean on = inside(mouseX, mouseY, x + 3, ly, w - 6, 13);
            // Marks an emote bound to any wedge, not only the one being assigned.
            boolean used = wheel.contains(row.emote().id());
            if (on) Ui.button(g, x + 3, ly, w - 6, 13, true, true);
            g.drawString(font, "  " + row.label(), x + 7, ly + 3,
                    on ? Ui.TEXT : (used ? 0xFF7BD88F : Ui.TEXT_DIM), false);
            if (used) g.drawString(font, "✔", x + w - 14, ly + 3, 0xFF7BD88F, false);
        }
        String hint = rows.size() > visible ? "Molette pour faire defiler" : count(rows) + " emotes";
        g.drawCenteredString(font, hint, x + w / 2, y + h + 4, Ui.TEXT_MUTED);
    }

    private static int count(List<Row> rows) {
        int n = 0;
        for (Row r : rows) if (!r.isHeader()) n++;
        return n;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double delta) {
        if (assigning && assignSlot >= 0) {
            int max = Math.max(0, rows().size() - VISIBLE_ROWS);
            // One row per wheel notch, whatever the delta size. The limit rows - 12 keeps the last
            // page full.
            listScroll = Math.max(0, Math.min(max, listScroll - (int) Math.signum(delta)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        if (inside((int) mouseX, (int) mouseY, 8, height - 26, 78, 18)) {
            assigning = !assigning;
            // Each toggle starts with no wedge chosen, which also closes the picker.
            assignSlot = -1;
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
            return true;
        }
        if (assigning) {
            // The picker is tested first, so a click on a list row binds instead of retargeting a
            // wedge beneath it.
            if (assignSlot >= 0 && pickEmote((int) mouseX, (int) mouseY)) return true;
            int slot = slotAt(mouseX, mouseY);
            if (slot >= 0) {
                assignSlot = slot;
                listScroll = 0;
                RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f);
            }
            // Bind mode consumes every left click, including the dead zone.
            return true;
        }
        // Pressing on a wedge plays it right away.
        return playSlot(slotAt(mouseX, mouseY));
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release over the Modifier / Terminer toggle ends that click, not a wedge pick.
        if (button == 0 && !assigning && !inside((int) mouseX, (int) mouseY, 8, height - 26, 78, 18)) {
            int slot = slotAt(mouseX, mouseY);
            // Releasing over a wedge also plays it. A press that played already closed the screen,
            // so this covers press-elsewhere, release-on-wedge.
            if (slot >= 0 && playSlot(slot)) return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private boolean playSlot(int slot) {
        if (slot < 0) return false;
        List<String> slots = ClientEmotes.wheel();
        String id = slot < slots.size() ? slots.get(slot) : "";
        // An empty wedge swallows the click without playing or closing.
        if (id == null || id.isEmpty()) return true;
        ClientEmotes.request(id);
        RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.1f);
        onClose();
        return true;
    }

    private boolean pickEmote(int mouseX, int mouseY) {
        List<Row> rows = rows();
        int w = 130;
        int visible = Math.min(VISIBLE_ROWS, Math.max(1, rows.size()));
        int h = visible * 14 + 8;
        int x = width - w - 12;
        int y = (height - h) / 2;
        for (int i = 0; i < visible; i++) {
            int index = i + listScroll;
            if (index >= rows.size()) break;
            Row row = rows.get(index);
            if (row.isHeader()) continue;
            int ly = y + 4 + i * 14;
            if (inside(mouseX, mouseY, x + 3, ly, w - 6, 13)) {
                // Only sends the request; the local wheel list is not changed here. Clearing
                // assignSlot hides the picker but stays in bind mode.
                Net.toServer(new SetEmoteSlotC2S(assignSlot, row.emote().id()));
                assignSlot = -1;
                RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f);
                return true;
            }
        }
        return false;
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
