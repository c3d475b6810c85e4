/*
 * Client-side mode that lets the local player move and scale the anchor points of the cosmetics
 * they wear, using the keyboard, with a HUD panel showing the values. toggle enters the mode only
 * when at least one worn skin resolves in the registry. While active, onKey picks the current skin
 * by skinIndex and the current anchor by anchorIndex, then routes nudges, scaling, resets and
 * saving to SkinOffsets. render draws the panel each frame from the same static state. Both onKey
 * and render leave the mode on their own once nothing is worn.
 */
package fr.evbeno.core.client.skin;

import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinRegistry;
import fr.evbeno.core.skin.SkinSlot;
import fr.evbeno.core.util.LegacyText;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

public final class SkinAdjustMode {

    /**
     * Default move of 1/32 model unit; Shift gives 1/128 and Ctrl gives 1/8.
     */
    private static final double STEP = 0.03125;
    private static final double STEP_FINE = 0.0078125;
    private static final double STEP_COARSE = 0.125;
    /**
     * Each + press multiplies the scale by 1.02 and each - press divides by it, so one press of
     * each cancels out.
     */
    private static final double SCALE_STEP = 1.02;

    private static volatile boolean active;
    private static int skinIndex;
    private static int anchorIndex;
    private static boolean allAnchors = true;
    private static String status = "";
    /**
     * Millisecond timestamp until which the last note() text stays on the HUD.
     */
    private static long statusUntil;

    private SkinAdjustMode() {
    }

    public static boolean active() {
        return active;
    }

    public static void toggle() {
        if (active) {
            active = false;
            return;
        }
        // Entry is refused, with a chat message, when no worn id resolves to a registry entry.
        if (worn().isEmpty()) {
            say("Equipe un cosmetique avant d'ajuster.");
            return;
        }
        active = true;
        // Every entry starts on the first worn skin with all anchors selected, whatever was picked
        // before.
        skinIndex = 0;
        anchorIndex = 0;
        allAnchors = true;
        note("Mode ajustement");
    }

    public static void leave() {
        active = false;
    }

    /** Currently worn skins, every slot, resolved through the registry. */
    private static List<Worn> worn() {
        List<Worn> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return out;
        for (SkinSlot slot : SkinSlot.values()) {
            String id = ClientSkinTracker.equipped(mc.player.getUUID(), slot);
            // Empty slots and ids missing from the registry are skipped, so skinIndex counts only
            // resolved skins.
            if (id == null) continue;
            var entry = SkinRegistry.byId(id);
            if (entry != null) out.add(new Worn(slot, entry));
        }
        return out;
    }

    private record Worn(SkinSlot slot, SkinEntry entry) {
    }

    @Nullable
    private static Worn current() {
        List<Worn> list = worn();
        if (list.isEmpty()) return null;
        // An index past the end wraps to the first skin. With two skins, index 2 becomes 0; the
        // Home key relies on this to cycle.
        if (skinIndex >= list.size()) skinIndex = 0;
        return list.get(skinIndex);
    }

    private static String currentAnchor(Worn w) {
        List<String> anchors = w.entry().anchors();
        // A cosmetic that declares no anchors is adjusted on a "head" anchor.
        if (anchors.isEmpty()) return "head";
        if (anchorIndex >= anchors.size()) anchorIndex = 0;
        return anchors.get(anchorIndex);
    }

    /**
     * GLFW key handler, consumes the key when adjusting so it doesn't reach gameplay.
     *
     * @return {@code true} when we handled it
     */
    public static boolean onKey(int key, int modifiers) {
        if (!active) return false;
        Worn w = current();
        if (w == null) {
            // If the worn skins disappeared, the mode ends and the key is passed on instead of
            // being consumed.
            active = false;
            return false;
        }
        String anchor = currentAnchor(w);
        // These are the GLFW Shift (0x1) and Control (0x2) modifier bits. Shift wins when both are
        // held.
        boolean shift = (modifiers & 0x1) != 0;
        boolean ctrl = (modifiers & 0x2) != 0;
        double d = shift ? STEP_FINE : (ctrl ? STEP_COARSE : STEP);

        switch (key) {
            // Left and Right move along X, Up and Down along Y with Up positive, and Page Up and
            // Page Down along Z.
            case GLFW.GLFW_KEY_LEFT -> nudge(w, anchor, -d, 0, 0);
            case GLFW.GLFW_KEY_RIGHT -> nudge(w, anchor, d, 0, 0);
            case GLFW.GLFW_KEY_UP -> nudge(w, anchor, 0, d, 0);
            case GLFW.GLFW_KEY_DOWN -> nudge(w, anchor, 0, -d, 0);
            case GLFW.GLFW_KEY_PAGE_UP -> nudge(w, anchor, 0, 0, d);
            case GLFW.GLFW_KEY_PAGE_DOWN -> nudge(w, anchor, 0, 0, -d);
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD -> SkinOffsets.scaleBy(w.entry(), SCALE_STEP);
            case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT -> SkinOffsets.scaleBy(w.entry(), 1.0 / SCALE_STEP);
            case GLFW.GLFW_KEY_R -> {
                // All anchors, then each anchor in turn, then back to all.
                if (allAnchors) {
                    allAnchors = false;
                    anchorIndex = 0;
                } else if (++anchorIndex >= w.entry().anchors().size()) {
                    anchorIndex = 0;
                    allAnchors = true;
                }
                note(allAnchors ? "Tous les membres" : "Ancre : " + currentAnchor(w));
            }
            case GLFW.GLFW_KEY_HOME -> {
                // The index may run past the list here; current() wraps it back to 0.
                skinIndex++;
                anchorIndex = 0;
                Worn next = current();
                note("Cosmetique : " + (next == null ? "?" : next.entry().id()));
            }
            case GLFW.GLFW_KEY_DELETE -> {
                // Delete resets every anchor and the scale of the cosmetic, while End below only
                // resets the targeted anchors.
                SkinOffsets.resetAll(w.entry());
                note("Cosmetique remis au manifeste");
            }
            case GLFW.GLFW_KEY_END -> {
                // End resets the targeted anchors, Delete the whole cosmetic.
                for (String a : targets(w, anchor)) SkinOffsets.reset(w.entry(), a);
                note(allAnchors ? "Membres remis au manifeste" : "Ancre remise au manifeste");
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> saveAndReport();
            case GLFW.GLFW_KEY_BACKSPACE -> {
                active = false;
                say("Mode ajustement quitte. Les valeurs non enregistrees restent en memoire jusqu'a la fermeture du jeu.");
            }
            // Unhandled keys return false so they still reach gameplay.
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The anchor(s) an arrow nudge or End touches, all of them while R has them all selected. */
    private static java.util.List<String> targets(Worn w, String anchor) {
        // With no declared anchors, the single fallback anchor is the only target, even in
        // all-anchors mode.
        return allAnchors && !w.entry().anchors().isEmpty() ? w.entry().anchors() : java.util.List.of(anchor);
    }

    private static void nudge(Worn w, String anchor, double dx, double dy, double dz) {
        for (String a : targets(w, anchor)) SkinOffsets.nudge(w.entry(), a, dx, dy, dz);
    }

    private static void saveAndReport() {
        Path path = SkinOffsets.save();
        // A null path means the write failed; the chat points the player to the log.
        if (path == null) {
            say("&cEcriture impossible, voir le journal.");
            return;
        }
        note("Enregistre");
        say("Calages enregistres : &f" + SkinOffsets.count() + " cosmetique(s) &7-> &f" + path);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.6f, 1.6f);
        }
    }

    private static void note(String text) {
        status = text;
        statusUntil = System.currentTimeMillis() + 2500;
    }

    private static void say(String legacy) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The text gets a legacy colour prefix and goes to chat, not the action bar.
            mc.player.displayClientMessage(LegacyText.parse("&6◉ &7" + legacy), false);
        }
    }

    /** Top-left HUD overlay. */
    public static void render(GuiGraphics g) {
        if (!active) return;
        Worn w = current();
        if (w == null) {
            active = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        String anchor = currentAnchor(w);
        // Offsets are read as X, Y, Z. In all-anchors mode the panel still shows the values of the
        // anchor at anchorIndex.
        double[] off = SkinOffsets.offset(w.entry(), anchor);
        List<String> lines = new ArrayList<>();
        lines.add("§6AJUSTEMENT  §f" + w.entry().id() + " §7(" + w.slot().key + ")");
        lines.add(allAnchors
            ? "§aTOUS LES MEMBRES §8(" + w.entry().anchors().size() + ")"
            : "§7Ancre §f" + anchor + " §8" + (anchorIndex + 1) + "/" + w.entry().anchors().size()
                + (SkinOffsets.isManual(w.entry(), anchor) ? "  §aajustee" : "  §8manifeste"));
        lines.add(String.format("§7X §f%.4f   §7Y §f%.4f   §7Z §f%.4f", off[0], off[1], off[2]));
        lines.add(String.format("§7Echelle §f%.4f", SkinOffsets.scale(w.entry())));
        lines.add("");
        lines.add("§8Fleches X/Y  §7|  §8Pg Haut/Bas Z  §7|  §8+/- echelle");
        lines.add("§8Maj pas fin  §7|  §8Ctrl pas large");
        lines.add("§8R tous les membres / une ancre  §7|  §8Origine cosmetique suivant");
        lines.add("§8Fin remet l ancre  §7|  §8Suppr remet tout le cosmetique");
        lines.add("§8Entree enregistrer  §7|  §8Retour quitter");
        // The status line only appears during its 2.5 second window after note().
        if (System.currentTimeMillis() < statusUntil) lines.add("§a" + status);

        // The panel width follows the widest line. The height is 10 pixels per line plus 5 pixels
        // of padding above and below, so 11 lines give 120 pixels.
        int w0 = 0;
        for (String l : lines) w0 = Math.max(w0, mc.font.width(l));
        int x = 8, y = 8, pad = 5;
        int h = lines.size() * 10 + pad * 2;
        g.fill(x, y, x + w0 + pad * 2, y + h, 0xC8100818);
        RcGui.hollow(g, x, y, w0 + pad * 2, h, RcGui.argb(200, 0xF6841F));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(mc.font, Component.literal(lines.get(i)), x + pad, y + pad + i * 10, 0xFFFFFFFF, false);
        }
    }
}
