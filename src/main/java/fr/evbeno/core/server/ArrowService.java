/*
 * Keeps the configured arrow sets in the world as block-display entities and makes each set light
 * up one arrow after another. Every RECONCILE_TICKS, reconcile scans all levels for displays
 * carrying TAG, adopts one entity per part key, rebuilds the part list from the shape grid and
 * pushes each part's full tag through DisplayEntities.apply. Between reconciles, tick only reloads
 * the parts whose lit state changed. PARTS and LAST_STEP are shared by these paths. The blink step
 * is derived from the server tick count alone, so nothing about the sequence needs saving.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.HologramsConfigFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;

/**
 * « flèches lumineuses » — un motif de N flèches en block displays.
 *
 * Chaque flèche est dessinée dans un ou deux plans (vertical, à plat ou les
 * deux selon le style), sur deux couches : fill (plein) et outline (liseré,
 * géométrie diluée d'une cellule, autre bloc ; vide = pas de liseré).
 *
 * Clignotement : les flèches s'allument une à une, puis le groupe s'éteint,
 * et la séquence recommence. Seule la brightness bouge (patch des tags) ;
 * la séquence ne dépend que du tick serveur, donc se reconstruit à la
 * réconciliation.
 */
public final class ArrowService {

    /**
     * Marks every display owned by this service; reconcile and removeAll find entities only
     * through this tag.
     */
    public static final String TAG = "recraftcore_arrow";
    /**
     * Prefix of the per-part id tag, whose value is the part key; the text before its first '|' is
     * the arrow id that reconcile uses to keep or drop the entity.
     */
    private static final String ID_TAG_PREFIX = "rcarrow_";
    /** Réconciliation périodique (5 s), le reste : patch des brightness. */
    private static final int RECONCILE_TICKS = 100;

    /** La flèche, pointe à droite ; '#' = cellule pleine. */
    private static final String[] SHAPE = {
            "....#...",
            "....##..",
            "#######.",
            "########",
            "#######.",
            "....##..",
            "....#...",
    };

    /** Un run rendu : sa clé d'adoption et son état actuel. */
    private static final class Part {
        /**
         * Built as "id|index|plane|layer|row|startColumn", so an identical config rebuilds
         * identical keys and reconcile can adopt the entity already in the world.
         */
        final String key;
        /**
         * Position of the arrow within its set, starting at 0; compared with the blink step to
         * decide whether this part is lit.
         */
        final int index;
        final double x;
        final double y;
        final double z;
        final String block;
        /**
         * Offset and size in blocks, relative to the entity position, as computed by addRuns.
         */
        final float[] translation;
        final float[] scale;
        Display.BlockDisplay entity;
        /**
         * Last brightness written to the entity, or -1 before any; tick skips the reload when the
         * wanted value equals it.
         */
        int brightness = -1;

        Part(String key, int index, double x, double y, double z,
             String block, float[] translation, float[] scale) {
            this.key = key;
            this.index = index;
            this.x = x;
            this.y = y;
            this.z = z;
            this.block = block;
            this.translation = translation;
            this.scale = scale;
        }

        /**
         * Builds the complete NBT each time, so a brightness patch also rewrites position, block
         * and transform. Light is clamped to 0..15 and written to both block and sky. A null or
         * blank block falls back to yellow concrete. Both rotations are the identity quaternion.
         */
        CompoundTag tag(HologramsConfigFile.Arrow a, int light) {
            CompoundTag out = DisplayEntities.base(x, y, z, a.yaw, List.of(
                    TAG, DisplayEntities.idTag(ID_TAG_PREFIX, key)));
            CompoundTag state = new CompoundTag();
            state.putString("Name", block == null || block.isBlank() ? "minecraft:yellow_concrete" : block.trim());
            out.put("block_state", state);
            out.putString("billboard", "fixed");
            // view_range is scaled against 64 blocks with a floor of 0.05, e.g. 64 blocks gives
            // 1.0 and 32 gives 0.5.
            out.putFloat("view_range", (float) Math.max(0.05, a.viewRangeBlocks / 64.0));
            CompoundTag bright = new CompoundTag();
            int value = Math.max(0, Math.min(15, light));
            bright.putInt("block", value);
            bright.putInt("sky", value);
            out.put("brightness", bright);
            CompoundTag transform = new CompoundTag();
            transform.put("translation", DisplayEntities.floats(translation));
            transform.put("left_rotation", DisplayEntities.floats(0, 0, 0, 1));
            transform.put("scale", DisplayEntities.floats(scale));
            transform.put("right_rotation", DisplayEntities.floats(0, 0, 0, 1));
            out.put("transformation", transform);
            return out;
        }
    }

    /**
     * Arrow id to the parts built at the last reconcile; a part's entity stays null when its chunk
     * was not loaded.
     */
    private static final Map<String, List<Part>> PARTS = new HashMap<>();
    /**
     * Arrow id to the last step applied, so tick does work only when the step changes.
     */
    private static final Map<String, Integer> LAST_STEP = new HashMap<>();
    /**
     * Starts at 0, so the first tick reconciles.
     */
    private static int nextReconcileTick;

    private ArrowService() {
    }

    public static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        // A reconcile tick does no patching, because reconcile has already set every part's
        // brightness for the current step.
        if (now >= nextReconcileTick) {
            nextReconcileTick = now + RECONCILE_TICKS;
            reconcile(server);
            return;
        }
        // Walks the config rather than PARTS; an arrow added since the last reconcile has no parts
        // yet, and getOrDefault yields an empty list.
        for (HologramsConfigFile.Arrow a : arrows()) {
            String id = key(a);
            if (id == null) {
                continue;
            }
            int step = step(a, now);
            Integer last = LAST_STEP.get(id);
            if (last != null && last == step) {
                continue;
            }
            LAST_STEP.put(id, step);
            for (Part part : PARTS.getOrDefault(id, List.of())) {
                if (part.entity == null || part.entity.isRemoved()) {
                    continue;
                }
                int want = lit(a, part.index, step) ? a.litBrightness : a.darkBrightness;
                if (want == part.brightness) {
                    continue;
                }
                part.brightness = want;
                // Reloading the whole tag is how brightness changes; entities that are null or
                // removed wait for the next reconcile.
                part.entity.load(part.tag(a, want));
            }
        }
    }

    public static void refreshNow(MinecraftServer server) {
        // Resetting the deadline makes the following tick reconcile again, and the cleared
        // LAST_STEP forces the step to be reapplied.
        nextReconcileTick = 0;
        LAST_STEP.clear();
        reconcile(server);
    }

    /**
     * Discards every tagged display in every level and returns how many were removed. The
     * reconcile deadline is left as it is, so arrows still enabled in the config come back at the
     * next reconcile.
     */
    public static int removeAll(MinecraftServer server) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (Display.BlockDisplay e : DisplayEntities.ours(level, Display.BlockDisplay.class, TAG)) {
                e.discard();
                removed++;
            }
        }
        PARTS.clear();
        LAST_STEP.clear();
        return removed;
    }

    // ------------------------------------------------------------------
    // Réconciliation
    // ------------------------------------------------------------------

    private static void reconcile(MinecraftServer server) {
        // With holograms disabled, wanted stays empty and the scan below discards every tagged
        // display.
        boolean enabled = ConfigManager.holograms().enabled;
        Map<String, HologramsConfigFile.Arrow> wanted = new HashMap<>();
        if (enabled) {
            for (HologramsConfigFile.Arrow a : arrows()) {
                String id = key(a);
                if (id != null) {
                    wanted.put(id, a);
                }
            }
        }
        // Balayage global : adopter les parties taggées, jeter ce qui n'est
        // plus voulu, et les doublons.
        Map<String, Display.BlockDisplay> existing = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Display.BlockDisplay e : DisplayEntities
                    .ours(level, Display.BlockDisplay.class, TAG)) {
                String partKey = DisplayEntities.idOf(e, ID_TAG_PREFIX);
                String arrowId = partKey == null ? null
                        : partKey.substring(0, Math.max(0, partKey.indexOf('|')));
                // A second entity with a key already seen is a duplicate and is discarded.
                if (arrowId == null || !wanted.containsKey(arrowId)
                        || existing.containsKey(partKey)) {
                    e.discard();
                    continue;
                }
                existing.put(partKey, e);
            }
        }
        PARTS.clear();
        int now = server.getTickCount();
        Set<String> used = new HashSet<>();
        for (Map.Entry<String, HologramsConfigFile.Arrow> entry : wanted.entrySet()) {
            String id = entry.getKey();
            HologramsConfigFile.Arrow a = entry.getValue();
            // A dimension that does not resolve skips the arrow; its entities never reach used and
            // are discarded at the end.
            ServerLevel level = HologramService.level(server, a.dimension);
            if (level == null) {
                continue;
            }
            int step = step(a, now);
            LAST_STEP.put(id, step);
            List<Part> parts = build(id, a);
            for (Part part : parts) {
                Display.BlockDisplay entity = existing.get(part.key);
                // An entity in the wrong level is discarded and a fresh one is requested in the
                // right level.
                if (entity != null && entity.level() != level) {
                    entity.discard();
                    entity = null;
                }
                // No new entity is created in an unloaded chunk; the part keeps a null entity
                // until a later reconcile.
                if (entity == null && !level.isLoaded(BlockPos.containing(part.x, part.y, part.z))) {
                    continue;
                }
                part.brightness = lit(a, part.index, step) ? a.litBrightness : a.darkBrightness;
                part.entity = DisplayEntities.apply(level, EntityType.BLOCK_DISPLAY,
                        part.tag(a, part.brightness), entity, part.x, part.y, part.z, a.yaw);
                used.add(part.key);
            }
            PARTS.put(id, parts);
        }
        // Parties existantes non reprises : jeter.
        for (Map.Entry<String, Display.BlockDisplay> e : existing.entrySet()) {
            // Drops entities whose key was not rebuilt, such as those left over after count was
            // lowered.
            if (!used.contains(e.getKey())) {
                e.getValue().discard();
            }
        }
    }

    /** État lumineux : sans clignotement tout est allumé, sinon les flèches
     *  d'index < step le sont. */
    private static boolean lit(HologramsConfigFile.Arrow a, int index, int step) {
        // Step 0 leaves every arrow dark; step k lights arrows 0..k-1.
        return a.blinkTicks <= 0 || index < step;
    }

    private static int step(HologramsConfigFile.Arrow a, int now) {
        if (a.blinkTicks <= 0) {
            return 0;
        }
        int count = Math.max(1, a.count);
        // One extra step gives the all-dark phase. Example: blinkTicks 10 and count 3 make a
        // 4-step cycle; at tick 25 the step is 2 % 4 = 2, so two arrows are lit; at 35 all three
        // are lit; at 40 all are dark.
        return (now / a.blinkTicks) % (count + 1);
    }

    /** Construit les parties de toutes les flèches de l'ensemble. */
    private static List<Part> build(String id, HologramsConfigFile.Arrow a) {
        List<Part> parts = new ArrayList<>();
        // count is clamped to 1..10 and size to at least 0.25; a spacing of 0 or less defaults to
        // size + 1.
        int count = Math.max(1, Math.min(10, a.count));
        double size = Math.max(0.25, a.size);
        double spacing = a.spacing > 0 ? a.spacing : size + 1.0;
        int cols = SHAPE[0].length();
        int rows = SHAPE.length;
        // Size of one shape cell; with size 1 and 8 columns, p = 0.125.
        float p = (float) (size / cols);
        float fillDepth = p * 0.5f;
        float outlineDepth = p * 0.3f;
        // yaw 0 : les flèches suivantes s'enchaînent vers +Z.
        double rad = Math.toRadians(a.yaw);
        // Unit step between arrows in the XZ plane: yaw 0 gives (0, 1), i.e. +Z, and yaw 90 gives
        // about (-1, 0).
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        // Deux couches : fill (= SHAPE) et outline (= SHAPE dilué d'une cellule).
        boolean[][] fill = grid(0);
        boolean[][] border = grid(1);
        // "flat" keeps only the flat plane, "vertical" keeps only the vertical one, and any other
        // value keeps both.
        String style = DisplayEntities.safe(a.style, "cross");
        List<Character> planes = new ArrayList<>();
        if (!style.equals("flat")) {
            planes.add('v');
        }
        if (!style.equals("vertical")) {
            planes.add('f');
        }
        // A null or blank outline block means no outline layer is built.
        boolean withOutline = a.outline != null && !a.outline.isBlank();
        for (int i = 0; i < count; i++) {
            double cx = a.x + fx * spacing * i;
            double cz = a.z + fz * spacing * i;
            // Plan vertical : rubans dans le plan Y/Z, profondeur en X ;
            // plan à plat : rubans dans le plan X/Z, profondeur en Y.
            for (char plane : planes) {
                addRuns(parts, id, i, plane, 'f', fill, 0, p,
                        fillDepth, a.fill, cx, a.y, cz, cols, rows);
                if (withOutline) {
                    addRuns(parts, id, i, plane, 'o', border, 1, p,
                            outlineDepth, a.outline, cx, a.y, cz, cols, rows);
                }
            }
        }
        return parts;
    }

    /** SHAPE dilué de pad cellules (pad 1 : chaque '#' prend ses 8 voisines). */
    private static boolean[][] grid(int pad) {
        // The grid grows by 2*pad in each dimension so the dilation never indexes out of bounds;
        // pad 1 turns the 7x8 shape into 9x10.
        int rows = SHAPE.length + 2 * pad;
        int cols = SHAPE[0].length() + 2 * pad;
        boolean[][] out = new boolean[rows][cols];
        for (int r = 0; r < SHAPE.length; r++) {
            for (int c = 0; c < SHAPE[r].length(); c++) {
                if (SHAPE[r].charAt(c) != '#') {
                    continue;
                }
                for (int dr = -pad; dr <= pad; dr++) {
                    for (int dc = -pad; dc <= pad; dc++) {
                        out[r + pad + dr][c + pad + dc] = true;
                    }
                }
            }
        }
        return out;
    }

    /** Fusionne chaque ligne en runs horizontaux (un display par run). */
    private static void addRuns(List<Part> parts, String id, int index, char plane, char layer,
                                boolean[][] g, int pad, float p, float depth, String block,
                                double x, double y, double z, int cols, int rows) {
        // Each maximal run of true cells in a row becomes one display, e.g. the row "#######."
        // gives a single run from column 0 of length 7.
        for (int r = 0; r < g.length; r++) {
            int c = 0;
            while (c < g[r].length) {
                if (!g[r][c]) {
                    c++;
                    continue;
                }
                int start = c;
                while (c < g[r].length && g[r][c]) {
                    c++;
                }
                // Colonne → position le long de la flèche, ligne → position transversale.
                float along = (start - pad - cols / 2.0f) * p;
                float length = (c - start) * p;
                // Row 0 sits highest; the middle row of 7 gives (3.5 - 3 - 1) * p = -0.5p, so it
                // is centred on the entity.
                float across = (rows / 2.0f - (r - pad) - 1.0f) * p;
                float[] t;
                float[] s;
                // The vertical plane puts its thickness on X and the flat plane on Y; -depth/2
                // centres that thickness on the arrow.
                if (plane == 'v') {
                    t = new float[]{-depth / 2.0f, across, along};
                    s = new float[]{depth, p, length};
                } else {
                    t = new float[]{across, -depth / 2.0f, along};
                    s = new float[]{p, depth, length};
                }
                // Plane, layer, row and start column make each run's key unique within the set.
                String key = id + "|" + index + "|" + plane + "|" + layer + "|" + r + "|" + start;
                parts.add(new Part(key, index, x, y, z, block, t, s));
            }
        }
    }

    private static List<HologramsConfigFile.Arrow> arrows() {
        List<HologramsConfigFile.Arrow> list = ConfigManager.holograms().arrows;
        return list == null ? List.of() : list;
    }

    private static String key(HologramsConfigFile.Arrow a) {
        // Returns null for a disabled arrow or a blank id, so the arrow is ignored and its
        // entities are discarded; lowercasing means ids that differ only in case share one set.
        if (a == null || !a.enabled || a.id == null || a.id.isBlank()) {
            return null;
        }
        return a.id.toLowerCase(Locale.ROOT);
    }
}
