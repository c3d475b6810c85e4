package fr.evbeno.core.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Bouton de la grille principale du menu.
 * Sérialisé tel quel dans le payload d'ouverture du menu.
 */
public class MenuButton {
    public String label = "";
    /** Identifiant d'item de l'icône du bouton. */
    public String icon = "minecraft:paper";
    public List<String> tooltip = new ArrayList<>();
    public ActionType action = ActionType.NONE;
    /** Paramètre de l'action (commande, id de page, id cosmétique...). */
    public String value = "";
    /** Place explicite en grille, ou -1 si aucune. */
    public int slot = -1;
    /** Taille de la pile affichée. */
    public int count = 1;
    public boolean glow = false;
    /** Icône réduite. */
    public boolean small = false;
    /** Bouton placé en coin. */
    public boolean corner = false;
    /** Épinglé par le joueur (non sauvegardé avec le bouton). */
    public transient boolean favorite = false;

    /** Clé d'identité : action + valeur, ou action + label si la valeur est vide. */
    public String key() {
        // For example, COMMAND with value "spawn" gives "COMMAND:spawn", and PAGE with an empty
        // value and label "Shop" gives "PAGE:Shop". A null action counts as NONE.
        String a = action == null ? ActionType.NONE.name() : action.name();
        String v = value == null ? "" : value;
        return a + ":" + (v.isEmpty() ? (label == null ? "" : label) : v);
    }

    /** Peut être ajouté aux favoris (toute action autre que NONE et CLOSE). */
    public boolean favoritable() {
        return action != null && action != ActionType.NONE && action != ActionType.CLOSE;
    }

    public MenuButton copy() {
        MenuButton b = new MenuButton();
        b.label = label;
        b.icon = icon;
        // The tooltip list is copied, so editing the copy's list leaves the original unchanged.
        b.tooltip = tooltip == null ? new ArrayList<>() : new ArrayList<>(tooltip);
        b.action = action;
        b.value = value;
        b.slot = slot;
        b.count = count;
        b.glow = glow;
        b.small = small;
        b.corner = corner;
        // Copied even though it is transient, so a copy keeps the player's pin.
        b.favorite = favorite;
        return b;
    }

    /**
     * The field order must match decode exactly. Nulls are written as empty strings or defaults.
     */
    public void encode(FriendlyByteBuf buf) {
        List<String> tips = tooltip == null ? List.of() : tooltip;
        buf.writeUtf(label == null ? "" : label);
        buf.writeUtf(icon == null || icon.isEmpty() ? "minecraft:paper" : icon);
        buf.writeVarInt(tips.size());
        for (String s : tips) {
            buf.writeUtf(s == null ? "" : s);
        }
        buf.writeVarInt((action == null ? ActionType.NONE : action).ordinal());
        buf.writeUtf(value == null ? "" : value);
        buf.writeVarInt(slot);
        // A count below 1 is sent as 1. decode takes the value as received.
        buf.writeVarInt(Math.max(1, count));
        buf.writeBoolean(glow);
        buf.writeBoolean(small);
        buf.writeBoolean(corner);
        // Sent to the client even though the field is transient.
        buf.writeBoolean(favorite);
    }

    public static MenuButton decode(FriendlyByteBuf buf) {
        MenuButton b = new MenuButton();
        b.label = buf.readUtf();
        b.icon = buf.readUtf();
        int n = buf.readVarInt();
        b.tooltip = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            b.tooltip.add(buf.readUtf());
        }
        // An ordinal outside the enum decodes as NONE.
        b.action = ActionType.byId(buf.readVarInt());
        b.value = buf.readUtf();
        b.slot = buf.readVarInt();
        b.count = buf.readVarInt();
        b.glow = buf.readBoolean();
        b.small = buf.readBoolean();
        b.corner = buf.readBoolean();
        b.favorite = buf.readBoolean();
        return b;
    }
}
