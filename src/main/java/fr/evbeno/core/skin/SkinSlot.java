package fr.evbeno.core.skin;

/** Emplacement d'une pièce de skin. */
public enum SkinSlot {
    HEAD("head"),
    BODY("body"),
    MULTI("multi"),
    ARM_RIGHT("arm_right"),
    // Aura autour du joueur.
    AURA("aura");

    /**
     * Key of the equipped map; changing it orphans entries already stored under it.
     */
    public final String key;

    SkinSlot(String key) {
        this.key = key;
    }

    /**
     * Exact-case match; null for a null or unknown key.
     */
    public static SkinSlot byKey(String key) {
        if (key == null) return null;
        for (SkinSlot s : values()) if (s.key.equals(key)) return s;
        return null;
    }
}
