package fr.evbeno.core.entity;

import java.util.Locale;

/**
 * The crate and decor variants a disguise can wear.
 *
 * <p>Crates carry a tint, a brightness and a rarity band that drives their size.
 * Decor models (arrows, panels, logo) use neutral values.
 */
public enum NpcCrate {

    /**
     * size() is 1 + 0.1 × band: VOTE 1.0, TIER1 1.1, TIER2 and SHINYRANDOM 1.3, TIER3 1.4.
     */
    VOTE("vote", 0xAAAAAA, 0.450f, 0),
    TIER1("tier1", 0x55FF55, 0.620f, 1),
    TIER2("tier2", 0x5555FF, 0.800f, 3),
    TIER3("tier3", 0xFFAA00, 1.000f, 4),
    SHINYRANDOM("shinyrandom", 0xFF55FF, 1.000f, 3),
    POKEREBOX("pokerebox", 0xFF5555, 1.000f, 3),
    RERANDOMBOX("rerandombox", 0xFFFFFF, 0.850f, 2),
    /**
     * Decor entries get white, light 0 and band 0, so their size stays 1.0.
     */
    LOGO("logo", false),
    FLECHE_OR("fleche_or", false),
    FLECHE_VIOLET("fleche_violet", false),
    PANNEAU_OR("panneau_or", true, true),
    PANNEAU_VIOLET("panneau_violet", true, true);

    /** Size growth per rarity band (+10% per band). */
    private static final float SIZE_PER_BAND = 0.1f;

    public static final float WIDTH = 1.0f;
    public static final float HEIGHT = 1.2f;

    public final String id;
    /** Tint, 24-bit RGB. */
    public final int colour;
    /** Brightness, 0..1. */
    public final float light;
    /** Rarity band: drives the size (+10% per band). */
    public final int band;
    /** Arrow, panel or logo rather than a crate. */
    public final boolean decor;
    /** Flat upright plane. */
    public final boolean billboard;
    /** Panel plate. */
    public final boolean plate;

    NpcCrate(String id, int colour, float light, int band) {
        this(id, colour, light, band, false, false, false);
    }

    /**
     * Billboard decor without a plate. Only the three-argument form can set plate.
     */
    NpcCrate(String id, boolean billboard) {
        this(id, billboard, false);
    }

    NpcCrate(String id, boolean billboard, boolean plate) {
        this(id, 0xFFFFFF, 0.0f, 0, true, billboard, plate);
    }

    NpcCrate(String id, int colour, float light, int band, boolean decor, boolean billboard, boolean plate) {
        this.id = id;
        this.colour = colour;
        this.light = light;
        this.band = band;
        this.decor = decor;
        this.billboard = billboard;
        this.plate = plate;
    }

    /** The resource subfolder this variant is kept under. */
    public String folder() {
        // Only the decor flag picks the folder. Billboard and plate do not.
        return this.decor ? "decor" : "crate";
    }

    /** True when the model id names a decor variant. */
    public static boolean isDecor(String model) {
        NpcCrate c = byId(model);
        return c != null && c.decor;
    }

    /** True when the model id names a panel plate. */
    public static boolean isPlate(String model) {
        NpcCrate c = byId(model);
        return c != null && c.plate;
    }

    /** Whether the tint should cycle its hue over time (the {@code rerandombox}). */
    public boolean rainbow() {
        // Only RERANDOMBOX returns true. Its base tint is white.
        return this == RERANDOMBOX;
    }

    /** Scale of the crate (+10% per rarity band). */
    public float size() {
        // Float arithmetic, so band 3 gives about 1.3 rather than exactly 1.3.
        return 1.0f + SIZE_PER_BAND * this.band;
    }

    /** Case-insensitive lookup; {@code rerandom} is accepted as an alias of {@code rerandombox}. */
    public static NpcCrate byId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        // Locale.ROOT keeps lowercasing the same on every system locale. Every id is lowercase, so
        // matching ignores case.
        String k = id.trim().toLowerCase(Locale.ROOT);
        // The alias is checked before the scan because no variant has the id "rerandom".
        if (k.equals("rerandom")) {
            return RERANDOMBOX;
        }
        for (NpcCrate c : values()) {
            if (c.id.equals(k)) {
                return c;
            }
        }
        // Unknown ids give null, which isDecor and isPlate treat as false.
        return null;
    }
}
