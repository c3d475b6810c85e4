package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.CosmeticsConfigFile;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.util.LegacyText;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cosmetiques debloquables : titres, couleurs de pseudo, themes de menu et
 * badges, tous pilotes par paliers (grade / prestige / streak) via la config des
 * cosmetiques.
 *
 * <p>Chaque joueur possede ce qu'il a debloque ({@link PlayerProgress}) et peut
 * equiper un titre, une couleur de pseudo ou un theme. Les badges sont purement
 * cumulatifs.</p>
 *
 * <p>Le deblocage est recalcule par {@link #checkUnlocks} : un palier atteint
 * debloque le cosmetique et le joueur est notifie une fois.</p>
 */
public final class CosmeticsService {

    /** Accent du menu par defaut, utilise quand aucun theme n'est equipe. */
    public static final int DEFAULT_ACCENT = 0xB57BFF;

    private CosmeticsService() {}

    // ------------------------------------------------------------------
    // Deblocage par paliers
    // ------------------------------------------------------------------

    private static boolean met(CosmeticsConfigFile.Unlock u, int rank, int prestige, int streak) {
        // All three conditions must hold. Rank uses a negative value for "no condition", so 0 is a
        // real threshold. Prestige and streak treat 0 or less as no condition. Example: unlockRank
        // 2 with unlockPrestige 0 needs rank index 2 or more, whatever the prestige.
        return (u.unlockRank < 0 || rank >= u.unlockRank)
                && (u.unlockPrestige <= 0 || prestige >= u.unlockPrestige)
                && (u.unlockStreak <= 0 || streak >= u.unlockStreak);
    }

    /**
     * Debloque tout ce dont le joueur remplit les conditions et pas encore la clef.
     * Notifie chaque nouveau cosmetique. A appeler apres chaque gain de grade/series.
     */
    public static void checkUnlocks(ServerPlayer player) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        CosmeticsConfigFile cfg = ConfigManager.cosmetics();
        int rank = ProgressionService.rankIndex(pr.pp);
        int prestige = pr.prestige;
        int streak = pr.streak;
        boolean any = false;
        for (CosmeticsConfigFile.Title t : cfg.titles) {
            // met is tested first, so add runs only for eligible cosmetics. add is true only on
            // first insertion, which keeps it to one notification per cosmetic. Nothing here
            // removes an unlock once the conditions stop holding.
            if (met(t, rank, prestige, streak) && add(pr.unlockedTitles, t.id)) {
                notify(player, "&d✦ Titre debloque : &r" + t.display);
                any = true;
            }
        }
        for (CosmeticsConfigFile.NameColor n : cfg.colors) {
            if (met(n, rank, prestige, streak) && add(pr.unlockedColors, n.id)) {
                notify(player, "&d✦ Couleur de pseudo debloquee : " + n.code + n.name);
                any = true;
            }
        }
        for (CosmeticsConfigFile.MenuTheme m : cfg.themes) {
            if (met(m, rank, prestige, streak) && add(pr.unlockedThemes, m.id)) {
                notify(player, "&d✦ Theme de menu debloque : &f" + m.name);
                any = true;
            }
        }
        for (CosmeticsConfigFile.Badge b : cfg.badges) {
            if (met(b, rank, prestige, streak) && add(pr.badges, b.id)) {
                notify(player, "&6✦ Badge obtenu : &f" + b.name);
                any = true;
            }
        }
        // The store is flagged once, and only when at least one unlock was added.
        if (any) {
            ProgressionStore.markDirty();
        }
    }

    /** Ajoute {@code id} s'il n'y est pas deja. Vrai si ajoute. */
    private static boolean add(java.util.List<String> list, String id) {
        // Null or empty ids are never stored, and duplicates are refused, so each list holds
        // distinct ids.
        if (id == null || id.isEmpty() || list.contains(id)) {
            return false;
        }
        list.add(id);
        return true;
    }

    private static void notify(ServerPlayer player, String legacy) {
        player.sendSystemMessage(LegacyText.parse(legacy));
    }

    // ------------------------------------------------------------------
    // Equipement
    // ------------------------------------------------------------------

    /** Equipe un cosmetique selon sa clef {@code title:x}/{@code color:x}/{@code theme:x} (id vide = retirer). */
    public static void equip(ServerPlayer player, String value) {
        if (value == null) {
            return;
        }
        // Counted for every non-null value, even a malformed or refused one.
        UsageStats.inc("cosmetic.equip");
        // Split at the first colon, so ids may hold colons: "title:a:b" gives type "title" and id
        // "a:b".
        int sep = value.indexOf(':');
        if (sep < 0) {
            return;
        }
        String type = value.substring(0, sep);
        String id = value.substring(sep + 1);
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        switch (type) {
            case "title" -> {
                // An empty id unequips with no ownership check. A non-empty id must already be
                // unlocked, or nothing changes and nothing is saved.
                if (id.isEmpty()) {
                    pr.equippedTitle = "";
                    ProgressionStore.markDirty();
                } else if (pr.unlockedTitles.contains(id)) {
                    pr.equippedTitle = id;
                    ProgressionStore.markDirty();
                }
            }
            case "color" -> {
                if (id.isEmpty()) {
                    pr.nameColor = "";
                    ProgressionStore.markDirty();
                } else if (pr.unlockedColors.contains(id)) {
                    pr.nameColor = id;
                    ProgressionStore.markDirty();
                }
            }
            case "theme" -> {
                if (id.isEmpty()) {
                    pr.menuTheme = "";
                    ProgressionStore.markDirty();
                } else if (pr.unlockedThemes.contains(id)) {
                    pr.menuTheme = id;
                    ProgressionStore.markDirty();
                }
            }
            default -> { /* type inconnu : ignore */ }
        }
    }

    /** Texte d'affichage du titre equipe (chaine vide si aucun). */
    public static String titleDisplay(PlayerProgress pr) {
        // An equipped id that no longer appears in the config also yields an empty string.
        if (pr.equippedTitle == null || pr.equippedTitle.isEmpty()) {
            return "";
        }
        for (CosmeticsConfigFile.Title t : ConfigManager.cosmetics().titles) {
            if (t.id.equals(pr.equippedTitle)) {
                return t.display == null ? "" : t.display;
            }
        }
        return "";
    }

    /** Code legacy de la couleur de pseudo equipee (chaine vide si aucune). */
    public static String nameColorCode(PlayerProgress pr) {
        if (pr.nameColor == null || pr.nameColor.isEmpty()) {
            return "";
        }
        for (CosmeticsConfigFile.NameColor n : ConfigManager.cosmetics().colors) {
            if (n.id.equals(pr.nameColor)) {
                return n.code == null ? "" : n.code;
            }
        }
        return "";
    }

    /** Accent du menu equipe (couleur RGB), ou {@link #DEFAULT_ACCENT} si aucun. */
    public static int menuAccent(PlayerProgress pr) {
        if (pr.menuTheme == null || pr.menuTheme.isEmpty()) {
            return DEFAULT_ACCENT;
        }
        // A theme missing from the config falls back to DEFAULT_ACCENT, like no theme at all.
        for (CosmeticsConfigFile.MenuTheme m : ConfigManager.cosmetics().themes) {
            if (m.id.equals(pr.menuTheme)) {
                return m.accent;
            }
        }
        return DEFAULT_ACCENT;
    }
}
