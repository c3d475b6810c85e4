package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Helpers communs aux entites d'affichage : construction de l'NBT commun (position,
 * yaw, tags, rendu), creation ou mise a jour des entites, et manipulation des
 * composants de texte.
 */
public final class DisplayEntities {

    /** Tag identifiant les entites d'affichage du mod. */
    public static final String TAG = "recraftcore_display";

    private DisplayEntities() {}

    /** Identifiant en tag ("<prefixe><id en minuscules>"). */
    public static String idTag(String prefix, String id) {
        // Locale.ROOT keeps the lowercasing the same under any server locale, for example Turkish
        // dotted and dotless I.
        return prefix + id.toLowerCase(Locale.ROOT);
    }

    /** Toutes les entites d'affichage de type {@code type} portant la balise {@code tag}. */
    public static <T extends Display> List<T> ours(ServerLevel level, Class<T> type, String tag) {
        // Returns a new list, so callers may add or discard entities while iterating without
        // touching the level's query.
        return new ArrayList<>(level.getEntities(EntityTypeTest.forClass(type),
                e -> e.getTags().contains(tag)));
    }

    /** Id porte par une entite ("<prefixe>id"), ou null. */
    public static String idOf(Entity entity, String prefix) {
        // The first tag with the prefix wins; an entity is expected to carry only one.
        for (String tag : entity.getTags()) {
            if (tag.startsWith(prefix)) {
                return tag.substring(prefix.length());
            }
        }
        return null;
    }

    // ---- construction NBT ----

    /** NBT de base : position, yaw, pitch 0, balises fournies. */
    public static CompoundTag base(double x, double y, double z, float yaw, List<String> tags) {
        CompoundTag t = new CompoundTag();
        t.put("Pos", doubles(x, y, z));
        // Pitch is always 0; only yaw comes from the caller.
        t.put("Rotation", floats(yaw, 0f));
        ListTag tagList = new ListTag();
        for (String s : tags) {
            tagList.add(StringTag.valueOf(s));
        }
        t.put("Tags", tagList);
        return t;
    }

    /**
     * Attributs communs a tout Display : billboard, portee, eclairage force optionnel
     * (brightness negatif = aucun), echelle optionnelle.
     */
    public static void common(CompoundTag t, String billboard, double viewRange, int brightness, double scale) {
        t.putString("billboard", safe(billboard, "center"));
        // view_range is a multiplier on 64 blocks: 32 blocks gives 0.5. The 0.05 floor is about
        // 3.2 blocks.
        t.putFloat("view_range", (float) Math.max(0.05, viewRange / 64.0));
        if (brightness >= 0) {
            CompoundTag b = new CompoundTag();
            // Block and sky light share one level capped at 15; a negative brightness leaves the
            // tag out.
            int level = Math.min(15, brightness);
            b.putInt("block", level);
            b.putInt("sky", level);
            t.put("brightness", b);
        }
        // A scale of exactly 1 writes no transformation. Any other scale writes zero translation
        // and identity rotations (quaternion 0,0,0,1) alongside a uniform scale.
        if (scale != 1.0d) {
            float s = (float) scale;
            CompoundTag tr = new CompoundTag();
            tr.put("translation", floats(0f, 0f, 0f));
            tr.put("left_rotation", floats(0f, 0f, 0f, 1f));
            tr.put("scale", floats(s, s, s));
            tr.put("right_rotation", floats(0f, 0f, 0f, 1f));
            t.put("transformation", tr);
        }
    }

    /** text_display : texte JSON, largeur de ligne, alignement, rendu, ombre et fond. */
    public static void text(CompoundTag t, String json, int lineWidth, String align,
                            boolean seeThrough, boolean shadow, String background) {
        t.putString("text", json);
        t.putInt("line_width", Math.max(1, lineWidth));
        t.putString("alignment", safe(align, "center"));
        t.putBoolean("see_through", seeThrough);
        t.putBoolean("shadow", shadow);
        // A missing or invalid background falls back to the default background flag.
        Integer bg = parseArgb(background);
        if (bg != null) {
            t.putInt("background", bg);
            t.putBoolean("default_background", false);
        } else {
            t.putBoolean("default_background", true);
        }
    }

    /** item_display : item tete (profil joueur optionnel) + transformation d'affichage. */
    public static void head(CompoundTag t, String playerName, String itemDisplay) {
        CompoundTag item = new CompoundTag();
        item.putString("id", "minecraft:player_head");
        item.putInt("count", 1);
        // A profile is added only for a valid player name; otherwise the head stays a plain player
        // head.
        if (isPlayerName(playerName)) {
            CompoundTag components = new CompoundTag();
            components.putString("minecraft:profile", playerName);
            item.put("components", components);
        }
        t.put("item", item);
        t.putString("item_display", safe(itemDisplay, "fixed"));
    }

    /** Un nom de pseudo Minecraft valide (1-16, alphanum/underscore) ? */
    public static boolean isPlayerName(String name) {
        // "Steve_42" passes; "a b", "" and a 17-character name fail.
        return name != null && name.matches("[A-Za-z0-9_]{1,16}");
    }

    // ---- composants de texte ----

    /** Composant -> JSON envoyable dans la donnee Text d'une text_display. */
    public static String json(MinecraftServer server, Component component) {
        return Component.Serializer.toJson(component, server.registryAccess());
    }

    // ---- reconciliation des entites vivantes ----

    /**
     * Applique {@code tag} a l'entite existante (rechargee en place) ou en cree une
     * fraiche si absente. Retourne l'entite geree, ou null si la creation echoue.
     */
    public static <T extends Display> T apply(ServerLevel level, EntityType<T> type, CompoundTag tag,
                                              T existing, double x, double y, double z, float yaw) {
        if (existing != null) {
            // moveTo runs after load, so position and yaw come from the arguments even when the
            // tag holds others.
            existing.load(tag);
            existing.moveTo(x, y, z, yaw, 0f);
            return existing;
        }
        T made = type.create(level);
        if (made == null) {
            return null;
        }
        made.load(tag);
        made.moveTo(x, y, z, yaw, 0f);
        // Null when the level refuses the entity, so the caller never keeps an unspawned one.
        return level.addFreshEntity(made) ? made : null;
    }

    // ---- couleurs / chaines ----

    /**
     * Couleur #RRGGBB ou #AARRGGBB -> ARGB signe. Null si la chaine manque ou est
     * invalide (fond par defaut ; une valeur invalide est journalisee).
     */
    public static Integer parseArgb(String hex) {
        if (hex == null) {
            return null;
        }
        String h = hex.trim();
        if (h.isEmpty()) {
            return null;
        }
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        try {
            long v = Long.parseLong(h, 16);
            // Up to six digits get full alpha: "#FF0000" becomes 0xFFFF0000, which is -65536 as an
            // int. Eight digits keep their own alpha, so "#80000000" becomes a negative int.
            if (h.length() <= 6) {
                v |= 0xFF000000L; // alpha opaque par defaut (RRGGBB)
            }
            return (int) v;
        } catch (NumberFormatException e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Couleur invalide, fond par defaut utilise : {}", hex);
            return null;
        }
    }

    public static String safe(String v, String fallback) {
        // A null or blank value returns the fallback unchanged. Anything else is trimmed and
        // lowercased, so " Center" becomes "center".
        return v == null || v.isBlank() ? fallback : v.trim().toLowerCase(Locale.ROOT);
    }

    public static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) {
            list.add(DoubleTag.valueOf(v));
        }
        return list;
    }

    public static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) {
            list.add(FloatTag.valueOf(v));
        }
        return list;
    }
}
