package fr.evbeno.core.menu;

import java.util.Locale;

/** Action déclenchée au clic sur un bouton de menu. L'identifiant wire est l'ordinal. */
public enum ActionType {
    /**
     * The ordinal is the id on the wire. Add new constants only at the end, or ids change and both
     * sides disagree.
     */
    NONE,
    COMMAND,
    /** URL externe. */
    URL,
    PAGE,
    RULES,
    CLOSE,
    HELP,
    /** Réclame la récompense quotidienne. */
    CLAIM_DAILY,
    /** Passe au prestige suivant. */
    PRESTIGE,
    /** Équipe le cosmétique identifié par value. */
    EQUIP_COSMETIC,
    /** Porte le titre identifié par value. */
    WEAR_TITLE,
    LANG_ITEM,
    LANG_QUEST,
    LANGUAGE,
    /** Boutique de rangs (points AFK). */
    RANK_TIERS,
    /** Choix du monde de ressources ou de construction. */
    WORLDS;

    private static final ActionType[] VALUES = values();

    public static ActionType byId(int id) {
        // An unknown or negative id becomes NONE instead of throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
    }

    public static ActionType parse(String s) {
        if (s == null) {
            return NONE;
        }
        try {
            // Case and surrounding spaces are ignored, so " claim_daily " gives CLAIM_DAILY.
            // Unknown names give NONE.
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return NONE;
        }
    }
}
