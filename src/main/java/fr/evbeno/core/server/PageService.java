/*
 * Builds server-side menu pages from configuration, vanilla statistics and stored player
 * progression, chosen by a page id string. build is the single entry point. It counts the request
 * in UsageStats and maps fixed ids to builder methods. It then tries prefixed ids (cosmetics:,
 * box:, achat:, shop:), whose text after the colon is the builder's argument. Each builder creates
 * a Page, adds titled sections and rows, and attaches click actions; PAGE actions name other ids
 * that build resolves, so pages link through this one dispatch (shop → shop:<id> → achat:<id> →
 * purchase command). No mutable state is kept, and every page is rebuilt from config and stores on
 * each call.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.CosmeticsConfigFile;
import fr.evbeno.core.config.GuideConfigFile;
import fr.evbeno.core.config.NewsConfigFile;
import fr.evbeno.core.config.RankLadderConfigFile;
import fr.evbeno.core.config.SeasonGoalConfigFile;
import fr.evbeno.core.config.WarpsConfigFile;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.data.SeasonGoalLive;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.menu.Page;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;

/**
 * Builds menu {@link Page}s server-side, one builder per page id.
 */
public final class PageService {

    /**
     * The private constructor stops callers from creating instances; everything is reached through
     * static methods.
     */
    private PageService() {}

    /**
     * Resolves a page id to its builder. A null id matches no case and ends on the unknown page,
     * whose message shows "null".
     */
    public static Page build(String pageId, ServerPlayer player) {
        // Usage is counted before dispatch under "page.<id>", so ids that resolve to nothing are
        // still recorded; null and empty ids are both counted as "page.unknown".
        UsageStats.inc("page." + (pageId == null || pageId.isEmpty() ? "unknown" : pageId));
        // The switch runs on the literal "" when the id is null, because a switch on a null String
        // throws NullPointerException.
        switch (pageId == null ? "" : pageId) {
            case "profile":     return profile(player);
            case "warps":       return warps();
            case "guide":       return guide();
            case "seasongoal":  return seasonGoal(player);
            case "news":        return news();
            case "leaderboard": return leaderboard(player);
            // The ids ranks, daily and cosmetics all open the same Ranks page, which already holds
            // the daily reward row and the cosmetic category links.
            case "ranks":
            case "daily":
            case "cosmetics":   return ranks(player);
            case "shop":        return shop(player);
            case "info":        return info(player);
            case "rewards":     return rewards();
            // The text after the prefix becomes the builder's argument: "achat:pet_fox" calls
            // achat with "pet_fox", and "shop:kits" calls rayon with "kits". An id that matches
            // neither a fixed id nor a prefix (for example "cosmetic:x") reaches unknown.
            default:
                // Les ids dynamiques (prefixes) apres les ids fixes.
                return pageId != null && pageId.startsWith("cosmetics:") ? cosmeticPage(player, pageId.substring("cosmetics:".length()))
                        : "profile:stats".equals(pageId) ? vanillaPage(player)
                        : pageId != null && pageId.startsWith("box:") ? box(pageId.substring("box:".length()))
                        : pageId != null && pageId.startsWith("achat:") ? achat(player, pageId.substring("achat:".length()))
                        : pageId != null && pageId.startsWith("shop:") ? rayon(player, pageId.substring("shop:".length()))
                        : unknown(pageId);
        }
    }

    // Classements : une section par leaderboard configure, calculee a chaque
    // ouverture.
    private static fr.evbeno.core.menu.Page leaderboard(net.minecraft.server.level.ServerPlayer player) {
        // The server is passed to ExternalData, which reads the leaderboard values.
        net.minecraft.server.MinecraftServer server = player.server;
        fr.evbeno.core.menu.Page page = new fr.evbeno.core.menu.Page("leaderboard", "&e&lClassements");

        // Boards come from the data-sources config. An empty list gives one explanatory row and no
        // per-board sections.
        java.util.List<fr.evbeno.core.config.DataSourcesConfigFile.Leaderboard> boards =
                fr.evbeno.core.config.ConfigManager.dataSources().leaderboards;
        if (boards.isEmpty()) {
            page.addSection("").add(new fr.evbeno.core.menu.Page.Row(
                    "minecraft:barrier", "&7Aucun classement configure.", ""));
            return page;
        }

        for (fr.evbeno.core.config.DataSourcesConfigFile.Leaderboard cfg : boards) {
            // Every configured board gets its own section, titled from config, even when it has no
            // entries yet.
            fr.evbeno.core.menu.Page.Section section = page.addSection(cfg.title);
            java.util.List<fr.evbeno.core.data.ExternalData.Entry> sorted =
                    fr.evbeno.core.data.ExternalData.leaderboardSorted(server, cfg);
            if (sorted.isEmpty()) {
                section.add(new fr.evbeno.core.menu.Page.Row(
                        cfg.icon, "&8Pas encore de donnees.", ""));
                continue;
            }

            // Shows at least one and at most cfg.top rows, never past the end of the list. For
            // example, top 0 with 7 entries shows 1 row, and top 10 with 4 entries shows 4.
            int limit = Math.min(Math.max(1, cfg.top), sorted.size());
            for (int i = 0; i < limit; i++) {
                fr.evbeno.core.data.ExternalData.Entry e = sorted.get(i);
                // The viewer's own entry is compared by UUID, and a match gets a green name
                // instead of white.
                boolean self = player.getUUID().equals(e.id());
                // Positions 1 to 3 get their own colors and a gold ingot icon. Lower positions are
                // dark gray with no icon.
                String rankColor = switch (i) {
                    case 0 -> "&6";
                    case 1 -> "&7";
                    case 2 -> "&c";
                    default -> "&8";
                };
                String name = (self ? "&a" : "&f") + e.name();
                // The value is formatted by NumberFormatter, abbreviated or not according to the
                // board config, and followed by the configured suffix.
                String value = "&e" + fr.evbeno.core.util.NumberFormatter.format(e.value(), cfg.abbreviate) + cfg.valueSuffix;
                section.add(new fr.evbeno.core.menu.Page.Row(i < 3 ? "minecraft:gold_ingot" : "",
                        rankColor + "#" + (i + 1) + " " + name, value));
            }

            // After the visible top, the viewer's own position is looked up so a player outside
            // the top still sees where they stand.
            fr.evbeno.core.data.ExternalData.Rank myRank =
                    fr.evbeno.core.data.ExternalData.rankIn(sorted, player.getUUID());
            // The rank here is 1-based and is compared with the number of rows shown. With limit
            // 5, rank 6 or more adds a "Toi" row with the player's value, while ranks 1 to 5 are
            // already visible in the list.
            if (myRank.rank() > limit) {
                section.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:player_head", "&a#" + myRank.rank() + " &fToi",
                        "&e" + fr.evbeno.core.util.NumberFormatter.format(myRank.value(), cfg.abbreviate) + cfg.valueSuffix));
            } else if (myRank.rank() < 0) {
                // A negative rank means the player has no entry on this board, so a "not ranked
                // yet" row is added instead.
                section.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:player_head", "&7Tu n'es pas encore classe ici.", ""));
            }
        }

        return page;
    }

    // Personal stats
    private static Page profile(ServerPlayer player) {
        // The page title shows the player's game profile name.
        Page page = new Page("profile", "&b&lProfil de " + player.getGameProfile().getName());
        ServerStatsCounter stats = player.getStats();

        // Progression PP / rang / streak / titre equipe.
        progressionSection(page, player);

        // Temps de jeu ; le clic ouvre le detail des statistiques.
        Page.Row statsRow = new Page.Row("minecraft:clock", "&fStatistiques de jeu",
                "&e" + formatDuration(stats.getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) / 20L));
        // Clicking opens profile:stats, which vanillaPage builds. The value on this row is the
        // play time statistic in ticks divided by 20, so formatDuration gets seconds.
        statsRow.action(ActionType.PAGE, "profile:stats");
        statsRow.tip("&8Cliquer pour les voir toutes.");
        page.addSection("").add(statsRow);

        // Mod statistics come last, and modsSection adds nothing when no sources are configured.
        modsSection(page, player);
        return page;
    }

    // Page-detail des statistiques vanilla, chaque ligne activable dans la config.
    private static fr.evbeno.core.menu.Page vanillaPage(net.minecraft.server.level.ServerPlayer player) {
        // Every row of this page is switched on by its own flag in the data-sources vanilla
        // profile. With all flags off, the section stays empty.
        fr.evbeno.core.config.DataSourcesConfigFile ds =
                fr.evbeno.core.config.ConfigManager.dataSources();
        ServerStatsCounter stats = player.getStats();
        Page page = new Page("profile:stats", "&b&lStatistiques de jeu");
        Page.Section vanilla = page.addSection("");

        fr.evbeno.core.config.DataSourcesConfigFile.VanillaProfile v = ds.vanilla;
        if (v.playtime) {
            // Play time is stored in ticks; dividing by 20 gives the seconds that formatDuration
            // expects.
            int ticks = stats.getValue(Stats.CUSTOM.get(Stats.PLAY_TIME));
            vanilla.add(new Page.Row("minecraft:clock", "&fTemps de jeu", "&e" + formatDuration(ticks / 20L)));
        }
        if (v.deaths) {
            vanilla.add(new Page.Row("minecraft:wither_skeleton_skull", "&fMorts",
                    "&e" + stats.getValue(Stats.CUSTOM.get(Stats.DEATHS))));
        }
        if (v.mobKills) {
            vanilla.add(new Page.Row("minecraft:diamond_sword", "&fMobs tues",
                    "&e" + stats.getValue(Stats.CUSTOM.get(Stats.MOB_KILLS))));
        }
        if (v.playerKills) {
            vanilla.add(new Page.Row("minecraft:iron_sword", "&fJoueurs tues",
                    "&e" + stats.getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS))));
        }
        if (v.jumps) {
            // Jumps are a plain count, shown with thousands grouping.
            vanilla.add(new Page.Row("minecraft:rabbit_foot", "&fSauts",
                    "&e" + fr.evbeno.core.util.NumberFormatter.groupThousands(stats.getValue(Stats.CUSTOM.get(Stats.JUMP)))));
        }
        if (v.distanceWalked) {
            // Walking distance is stored in centimetres, and 100000 cm is 1 km, so 250000 shows
            // "2.5 km". Locale.US forces a dot as the decimal separator.
            long cm = stats.getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM));
            vanilla.add(new Page.Row("minecraft:leather_boots", "&fDistance a pied",
                    "&e" + String.format(java.util.Locale.US, "%.1f km", cm / 100000.0)));
        }
        if (v.damageDealt) {
            // Damage dealt is stored in tenths of a point. Integer division by 10 gives whole
            // points and drops the remainder, so 157 becomes 15.
            long dmg = stats.getValue(Stats.CUSTOM.get(Stats.DAMAGE_DEALT));
            vanilla.add(new Page.Row("minecraft:redstone", "&fDegats infliges",
                    "&e" + fr.evbeno.core.util.NumberFormatter.groupThousands(dmg / 10L)));
        }
        if (v.blocksMined) {
            // There is no single counter for blocks mined, so the per-block mined counters are
            // summed over every block in the registry. The cost grows with the number of
            // registered blocks.
            long mined = 0;
            for (net.minecraft.world.level.block.Block block : net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
                mined += stats.getValue(Stats.BLOCK_MINED.get(block));
            }
            vanilla.add(new Page.Row("minecraft:iron_pickaxe", "&fBlocs mines",
                    "&e" + fr.evbeno.core.util.NumberFormatter.groupThousands(mined)));
        }

        return page;
    }

    // Stats propres aux mods installes : une ligne par source configuree.
    private static void modsSection(Page page, ServerPlayer player) {
        // The server is passed to ExternalData, which reads each configured statistic for this
        // player.
        net.minecraft.server.MinecraftServer server = player.server;
        java.util.List<fr.evbeno.core.config.DataSourcesConfigFile.StatSource> sources =
                fr.evbeno.core.config.ConfigManager.dataSources().profileStats;
        // A null or empty source list adds no section at all, not even its header.
        if (sources == null || sources.isEmpty()) return;

        Page.Section mods = page.addSection("&7Mods Re:Craft");
        for (fr.evbeno.core.config.DataSourcesConfigFile.StatSource s : sources) {
            String value = fr.evbeno.core.data.ExternalData.playerStat(server, s, player.getUUID());
            // An empty statistic value shows a dim arrow instead of a number, so rows that exist
            // only as links still display.
            Page.Row row = new Page.Row(s.icon, s.label, value.isEmpty() ? "&8▶" : "&e" + value);

            // Action optionnelle de la config, rend la ligne cliquable.
            fr.evbeno.core.menu.ActionType action = actionNamed(s.action);
            // A null action means the configured name was blank or unknown, and the row is then
            // not clickable. A missing value becomes "". COMMAND rows show the command with a
            // leading slash and URL rows show the address, both before the generic click hint.
            if (action != null) {
                row.action(action, s.value == null ? "" : s.value);
                if (action == fr.evbeno.core.menu.ActionType.COMMAND) {
                    row.tip("&8/" + s.value);
                } else if (action == fr.evbeno.core.menu.ActionType.URL) {
                    row.tip("&8" + s.value);
                }
                row.tip("&8Cliquer pour ouvrir.");
            }

            mods.add(row);
        }
    }

    // Nom d'action de la config -> ActionType, ou null si vide ou inconnu.
    private static fr.evbeno.core.menu.ActionType actionNamed(String name) {
        // Blank names return early without reaching valueOf. Other names are trimmed and
        // upper-cased with Locale.ROOT, so " command " resolves to COMMAND whatever the server
        // locale is.
        if (name == null || name.isBlank()) return null;
        try {
            return fr.evbeno.core.menu.ActionType.valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for a name outside the enum, and that is
            // mapped to null just like a blank name.
            return null;
        }
    }

    // Progression inline dans le profil : rang + etoiles + PP + barre vers le
    // rang suivant.
    private static void progressionSection(Page page, ServerPlayer player) {
        fr.evbeno.core.data.PlayerProgress pr =
        fr.evbeno.core.data.ProgressionStore.get(player.getUUID());
        // The rank index is derived from the PP total, and rankAt gives that rank's name and entry
        // threshold.
        int idx = fr.evbeno.core.server.ProgressionService.rankIndex(pr.pp);
        fr.evbeno.core.config.RankLadderConfigFile.Rank rank =
                fr.evbeno.core.server.ProgressionService.rankAt(idx);

        Page.Section prog = page.addSection("&d&lProgression");

        // Prestige stars are shown only when prestige is above zero; otherwise the right side is
        // empty.
        String stars = pr.prestige > 0 ? "&e✦ x" + pr.prestige : "";
        Page.Row rankRow = new Page.Row("minecraft:experience_bottle", rank.name, stars);
        // Clicking the rank row opens the Ranks page with the full ladder.
        rankRow.action(ActionType.PAGE, "ranks");
        rankRow.tip("&7Rang de progression (cosmetique).");
        rankRow.tip("&8Cliquer pour voir tous les rangs.");
        prog.add(rankRow);

        // PP may be fractional, so the number shown is its floor.
        long cur = (long) Math.floor(pr.pp);
        long next = fr.evbeno.core.server.ProgressionService.nextThreshold(idx);
        // A negative next threshold marks the top rank, so the bar is drawn full with a MAX label.
        if (next < 0) {
            prog.add(new Page.Row("", bar(1.0) + " &7100%", "&6MAX &7(" + cur + " PP)"));
        } else {
            long base = rank.thresholdPp;
            // Progress is the share of the gap between this rank's threshold and the next one.
            // With base 100, next 300 and 250 PP it is 0.75, shown as 75%. If next does not exceed
            // base, the bar counts as full, and the result is clamped to 0..1.
            double frac = next > base ? (pr.pp - base) / (double) (next - base) : 1.0;
            frac = Math.max(0, Math.min(1, frac));
            int pct = (int) Math.round(frac * 100);
            prog.add(new Page.Row("", bar(frac) + " &7" + pct + "%",
                    "&e" + cur + " &7/ &e" + next + " PP"));
        }

        prog.add(new Page.Row("minecraft:clock", "&fTemps de jeu actif",
                "&e" + formatDuration(pr.activePlaytimeTicks / 20L)));
        prog.add(new Page.Row("minecraft:nether_star", "&fSerie quotidienne",
                "&e" + pr.streak + " j"));
        // The equipped title is rendered by CosmeticsService. An empty result shows "aucun", and
        // &r resets colors before the title's own codes.
        String title = CosmeticsService.titleDisplay(pr);
        Page.Row cosmetics = new Page.Row("minecraft:name_tag", "&fTitre",
                title.isEmpty() ? "&8aucun" : "&r" + title);
        // Clicks go to the Ranks page because that page carries the links to the cosmetic category
        // pages.
        cosmetics.action(ActionType.PAGE, "ranks");
        cosmetics.tip("&8Cliquer pour gerer titres, couleurs et badges.");
        prog.add(cosmetics);
    }

    // News
    private static Page news() {
        // The page title comes from the news config. A null or empty entry list gives a single "no
        // news" row.
        NewsConfigFile cfg = ConfigManager.news();
        Page page = new Page("news", cfg.title);
        if (cfg.entries == null || cfg.entries.isEmpty()) {
            page.addSection("").add(new Page.Row("minecraft:barrier",
                    "&7Aucune nouvelle pour le moment.", ""));
            return page;
        }
        for (NewsConfigFile.Entry e : cfg.entries) {
            // Each entry becomes a section headed by its optional date in brackets followed by its
            // title. A null or empty date adds no brackets, and a null title adds nothing.
            String header = (e.date == null || e.date.isEmpty() ? "" : "&8[" + e.date + "] ")
                    + (e.title == null ? "" : e.title);
            Page.Section s = page.addSection(header);
            boolean first = true;
            // Only the first line of an entry carries the entry's icon. A null line list leaves
            // the section with its header and no rows.
            if (e.lines != null) {
                for (String line : e.lines) {
                    s.add(new Page.Row(first ? e.icon : "", line, ""));
                    first = false;
                }
            }
        }
        return page;
    }

    // Cosmetiques
    // Section "Titres" (equipable sur un clic).
    private static void titleSection(Page page, PlayerProgress pr) {
        CosmeticsConfigFile cfg = ConfigManager.cosmetics();
        Page.Section st = page.addSection("&7Titres");
        // The "no title" row shows as equipped when the stored title is null or empty, and
        // otherwise offers to remove the equipped one.
        Page.Row tnone = new Page.Row("minecraft:barrier", "&7Aucun titre",
                pr.equippedTitle == null || pr.equippedTitle.isEmpty() ? "&a● equipe" : "&8retirer");
        // EQUIP_COSMETIC values use a "kind:id" form, and this row sends the kind with an empty
        // id.
        tnone.action(ActionType.EQUIP_COSMETIC, "title:");
        st.add(tnone);
        for (CosmeticsConfigFile.Title t : cfg.titles) {
            // Unlocked titles get a name tag and a click that equips them. Locked titles get a
            // gray dye, no action and a tooltip listing what unlocks them.
            boolean unlocked = pr.unlockedTitles.contains(t.id);
            boolean equipped = t.id.equals(pr.equippedTitle);
            Page.Row r = new Page.Row(unlocked ? "minecraft:name_tag" : "minecraft:gray_dye", t.display,
                    equipped ? "&a● equipe" : (unlocked ? "&eEquiper" : "&8verrouille"));
            if (unlocked) r.action(ActionType.EQUIP_COSMETIC, "title:" + t.id);
            else r.tip(unlockHint(t));
            st.add(r);
        }
    }

    // Section "Couleurs de pseudo" (equipable sur un clic).
    private static void colorSection(Page page, PlayerProgress pr) {
        CosmeticsConfigFile cfg = ConfigManager.cosmetics();
        Page.Section sc = page.addSection("&7Couleurs de pseudo");
        // Same layout as the titles section: a default row first, shown as equipped when no color
        // is stored.
        Page.Row cnone = new Page.Row("minecraft:barrier", "&fDefaut",
                pr.nameColor == null || pr.nameColor.isEmpty() ? "&a● equipe" : "&8retirer");
        cnone.action(ActionType.EQUIP_COSMETIC, "color:");
        sc.add(cnone);
        for (CosmeticsConfigFile.NameColor n : cfg.colors) {
            boolean unlocked = pr.unlockedColors.contains(n.id);
            boolean equipped = n.id.equals(pr.nameColor);
            // The color's code is placed before its name, so the row itself previews the color.
            Page.Row r = new Page.Row(unlocked ? "minecraft:name_tag" : "minecraft:gray_dye", n.code + n.name,
                    equipped ? "&a● equipe" : (unlocked ? "&eEquiper" : "&8verrouille"));
            if (unlocked) r.action(ActionType.EQUIP_COSMETIC, "color:" + n.id);
            else r.tip(unlockHint(n));
            sc.add(r);
        }
    }

    // Section "Themes du menu" (equipable sur un clic).
    private static void themeSection(Page page, PlayerProgress pr) {
        CosmeticsConfigFile cfg = ConfigManager.cosmetics();
        Page.Section sth = page.addSection("&7Themes du menu");
        for (CosmeticsConfigFile.MenuTheme m : cfg.themes) {
            boolean unlocked = pr.unlockedThemes.contains(m.id);
            // With no stored theme, the first configured theme is shown as equipped. There is no
            // separate "none" row here, unlike titles and colors.
            boolean equipped = m.id.equals(pr.menuTheme)
                    || (isDefaultTheme(cfg, m) && (pr.menuTheme == null || pr.menuTheme.isEmpty()));
            Page.Row r = new Page.Row(unlocked ? "minecraft:white_stained_glass" : "minecraft:gray_stained_glass",
                    "&f" + m.name,
                    equipped ? "&a● equipe" : (unlocked ? "&eEquiper" : "&8verrouille"));
            if (unlocked) r.action(ActionType.EQUIP_COSMETIC, "theme:" + m.id);
            else r.tip(unlockHint(m));
            sth.add(r);
        }
    }

    // Section "Badges & trophees".
    private static void badgeSection(Page page, PlayerProgress pr) {
        CosmeticsConfigFile cfg = ConfigManager.cosmetics();
        Page.Section sb = page.addSection("&7Badges & trophees");
        // Badges have no click action: they are earned, not equipped. The description tooltip is
        // added when present, and the unlock hint only for badges not yet earned.
        for (CosmeticsConfigFile.Badge b : cfg.badges) {
            boolean earned = pr.badges.contains(b.id);
            Page.Row r = new Page.Row(earned ? b.icon : "minecraft:gray_dye",
                    (earned ? "&f" : "&8") + b.name,
                    earned ? "&a✔" : "&8verrouille");
            if (b.description != null && !b.description.isEmpty()) r.tip("&7" + b.description);
            if (!earned) r.tip(unlockHint(b));
            sb.add(r);
        }
    }

    private static boolean isDefaultTheme(CosmeticsConfigFile cfg, CosmeticsConfigFile.MenuTheme m) {
        // Compares by reference with the first element, so the object must come from cfg.themes
        // itself. An empty list has no default theme.
        return !cfg.themes.isEmpty() && cfg.themes.get(0) == m;
    }

    // Page dediee a une categorie de cosmetiques (titres, couleurs, themes,
    // badges) : clic = equiper.
    private static Page cosmeticPage(ServerPlayer player, String which) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        // Any category not listed, including "titles", falls back to the titles view. So
        // cosmetics:foo shows titles while keeping the id cosmetics:foo.
        String title = switch (which) {
            case "colors" -> "&d&lCouleurs de pseudo";
            case "themes" -> "&d&lThemes du menu";
            case "badges" -> "&d&lBadges";
            default -> "&d&lTitres";
        };
        Page page = new Page("cosmetics:" + which, title);
        switch (which) {
            case "colors" -> colorSection(page, pr);
            case "themes" -> themeSection(page, pr);
            case "badges" -> badgeSection(page, pr);
            default -> titleSection(page, pr);
        }
        return page;
    }

    private static String unlockHint(CosmeticsConfigFile.Unlock u) {
        // Builds the requirement line from the Unlock fields, joining them with "+": rank when
        // unlockRank is 0 or more, prestige and streak when above zero. Rank 2 with a 7-day streak
        // gives "Requis : rang <name> + serie 7j"; with no requirement a dash is added.
        StringBuilder sb = new StringBuilder("&8Requis :");
        boolean any = false;
        if (u.unlockRank >= 0) {
            sb.append(" &7rang ").append(fr.evbeno.core.server.ProgressionService.rankAt(u.unlockRank).name);
            any = true;
        }
        if (u.unlockPrestige > 0) {
            sb.append(any ? " &8+" : "").append(" &7prestige ").append(u.unlockPrestige);
            any = true;
        }
        if (u.unlockStreak > 0) {
            sb.append(any ? " &8+" : "").append(" &7serie ").append(u.unlockStreak).append("j");
            any = true;
        }
        if (!any) sb.append(" &7-");
        return sb.toString();
    }

    // Page Rangs : progression, prestige, recompense du jour, liens
    // cosmetiques et liste de tous les rangs.
    private static Page ranks(ServerPlayer player) {
        RankLadderConfigFile ladder = ConfigManager.ranks();
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        // Rank index and current rank are derived the same way as in progressionSection.
        int idx = ProgressionService.rankIndex(pr.pp);
        RankLadderConfigFile.Rank cur = ProgressionService.rankAt(idx);

        Page page = new Page("ranks", "&d&lRangs");

        // Le rang + la barre vers le suivant.
        Page.Section head = page.addSection("&7Ta progression");
        head.add(new Page.Row("minecraft:experience_bottle", cur.name,
                pr.prestige > 0 ? "&e✦ x" + pr.prestige : ""));
        // The bar computation repeats the one in progressionSection, with the same MAX case, gap
        // fraction and clamping, so a change to one should be mirrored in the other.
        long curPp = (long) Math.floor(pr.pp);
        long next = ProgressionService.nextThreshold(idx);
        if (next < 0) {
            head.add(new Page.Row("", bar(1.0) + " &7100%", "&6MAX &7(" + curPp + " PP)"));
        } else {
            long base = cur.thresholdPp;
            double frac = next > base ? (pr.pp - base) / (double) (next - base) : 1.0;
            frac = Math.max(0, Math.min(1, frac));
            head.add(new Page.Row("", bar(frac) + " &7" + (int) Math.round(frac * 100) + "%",
                    "&e" + curPp + " &7/ &e" + next + " PP"));
        }

        // Prestige is offered only at the top rank. The reset target index is clamped into
        // 0..maxIndex, so a floor of -1 names rank 0 and a floor past the end names the top rank.
        if (ProgressionService.isMaxRank(idx)) {
            int floor = Math.max(0, Math.min(ladder.prestigeFloorIndex, ladder.maxIndex()));
            Page.Row pres = new Page.Row("minecraft:nether_star", "&d&l✦ Prestige", "&d▶");
            // The PRESTIGE action carries no value; its tooltips name the rank the player restarts
            // at and the optional reward text.
            pres.action(ActionType.PRESTIGE, "");
            pres.tip("&7Repart au rang " + ProgressionService.rankAt(floor).name);
            pres.tip("&7et gagne une etoile de prestige.");
            if (ladder.prestigeRewardText != null && !ladder.prestigeRewardText.isEmpty())
                pres.tip("&7Recompense : &r" + ladder.prestigeRewardText);
            head.add(pres);
        }

        // Recompense quotidienne.
        dailySection(page, pr);

        // Cosmetiques : recap + liens vers leurs pages dediees
        // (`cosmetics:<categorie>`).
        cosmeticLinks(page, pr);

        // Tous les rangs : l'actuel mis en avant, les acquis en vert, les
        // verrouilles grises avec leur seuil en PP.
        Page.Section list = page.addSection("&7Tous les rangs");
        // Rows follow ladder order. With current index 2, ranks 0 and 1 show a check, rank 2 is
        // marked current, and ranks from 3 up show their PP threshold in gray.
        for (int i = 0; i < ladder.ranks.size(); i++) {
            RankLadderConfigFile.Rank r = ladder.ranks.get(i);
            boolean unlocked = i <= idx;
            boolean isCurrent = i == idx;
            String icon = isCurrent ? "minecraft:nether_star"
                    : unlocked ? "minecraft:lime_dye" : "minecraft:gray_dye";
            String marker = isCurrent ? " &7(actuel)" : "";
            String right = isCurrent ? "&a● actuel"
                    : unlocked ? "&a✔"
                    : "&8" + r.thresholdPp + " PP";
            Page.Row row = new Page.Row(icon, r.name + marker, right);
            if (r.rewardText != null && !r.rewardText.isEmpty())
                row.tip("&7Recompense : &r" + r.rewardText);
            // The threshold tooltip is added to every rank, after the optional reward tooltip.
            row.tip("&8Seuil : " + r.thresholdPp + " PP");
            list.add(row);
        }
        return page;
    }

    // Recap cosmetiques possedes + un lien par categorie (ouvre une page dediee).
    private static void cosmeticLinks(Page page, PlayerProgress pr) {
        // Each link shows owned / total counts, taken from the player's unlocked sets against the
        // config lists.
        CosmeticsConfigFile cfg = ConfigManager.cosmetics();
        Page.Section sec = page.addSection("&7Cosmetiques");
        // "titles" has no case of its own in cosmeticPage, so it reaches the titles view through
        // that method's default branch.
        sec.add(link("minecraft:name_tag", "&fTitres", "titles", pr.unlockedTitles.size(), cfg.titles.size()));
        sec.add(link("minecraft:red_dye", "&fCouleurs de pseudo", "colors", pr.unlockedColors.size(), cfg.colors.size()));
        sec.add(link("minecraft:white_stained_glass", "&fThemes du menu", "themes", pr.unlockedThemes.size(), cfg.themes.size()));
        sec.add(link("minecraft:gold_ingot", "&fBadges", "badges", pr.badges.size(), cfg.badges.size()));
    }

    /**
     * Builds a clickable row whose PAGE target is "cosmetics:" followed by the given category id.
     */
    private static Page.Row link(String icon, String label, String id, int owned, int total) {
        Page.Row row = new Page.Row(icon, label, "&e" + owned + " &7/ &e" + total);
        row.action(ActionType.PAGE, "cosmetics:" + id);
        row.tip("&8Cliquer pour ouvrir.");
        return row;
    }

    // Recompense du jour : une ligne, cliquable tant qu'elle est reclamable.
    private static void dailySection(Page page, PlayerProgress pr) {
        fr.evbeno.core.config.DailyRewardsConfigFile cfg =
                fr.evbeno.core.config.ConfigManager.dailyRewards();
        // When the reward can be claimed, the day shown is the streak the claim would produce
        // (previewStreak); otherwise it is the current streak.
        boolean claimable = fr.evbeno.core.server.DailyService.canClaim(pr);
        int shown = claimable ? fr.evbeno.core.server.DailyService.previewStreak(pr) : pr.streak;
        // The streak is floored at 1 before it is mapped to a cycle day, so a zero streak maps
        // like day one. The day index is checked against the cycle list, and a miss gives no
        // reward text.
        int day = fr.evbeno.core.server.DailyService.cycleDayFor(Math.max(1, shown));
        fr.evbeno.core.config.DailyRewardsConfigFile.Day today = cfg.cycle != null
                && day >= 0 && day < cfg.cycle.size() ? cfg.cycle.get(day) : null;

        Page.Section s = page.addSection("&a&lRecompense du jour");
        Page.Row row;
        if (claimable) {
            // The claim row shows the day's reward text, or a green arrow when there is none, and
            // sends CLAIM_DAILY with an empty value.
            row = new Page.Row("minecraft:chest", "&aReclamer ta recompense",
                    today != null && !today.reward.isEmpty() ? today.reward : "&a▶");
            row.action(ActionType.CLAIM_DAILY, "");
        } else {
            row = new Page.Row("minecraft:clock", "&8Deja reclame aujourd'hui",
                    "&e" + pr.streak + " j");
            row.tip("&7Reviens demain pour allonger ta serie.");
        }
        // The current streak tooltip appears on both the claimable and the already-claimed row.
        row.tip("&7Serie en cours : &e" + pr.streak + " j");
        if (today != null && !today.label.isEmpty()) row.tip("&8" + today.label);
        // The milestone hint is added only when a milestone above the current streak exists.
        String next = nextMilestone(cfg, pr.streak);
        if (!next.isEmpty()) row.tip(next);
        s.add(row);
    }

    private static String nextMilestone(fr.evbeno.core.config.DailyRewardsConfigFile cfg, int streak) {
        // Picks the smallest milestone streak strictly above the current one. Milestones 7, 14 and
        // 30 with streak 7 give 14, and none above gives "". A null list gives "", and on equal
        // streaks the first one in list order wins.
        if (cfg.milestones == null) return "";
        fr.evbeno.core.config.DailyRewardsConfigFile.Milestone best = null;
        for (fr.evbeno.core.config.DailyRewardsConfigFile.Milestone m : cfg.milestones) {
            if (m.streak > streak && (best == null || m.streak < best.streak)) best = m;
        }
        return best == null ? "" : "&7Prochain jalon : &f" + best.label + " &8(" + best.streak + " j)";
    }

    /** Barre de progression en texte : blocs pleins (vert) + gris. */
    private static String bar(double frac) {
        // Always ten blocks, with the filled count rounded. 0.75 gives 7.5, rounded to 8 green and
        // 2 gray. The input is clamped, so out-of-range fractions give 0 or 10 filled blocks.
        int filled = (int) Math.round(Math.max(0, Math.min(1, frac)) * 10);
        StringBuilder sb = new StringBuilder("&a");
        for (int i = 0; i < filled; i++) sb.append('█');
        sb.append("&8");
        for (int i = filled; i < 10; i++) sb.append('█');
        return sb.toString();
    }

    // Warps
    private static Page warps() {
        WarpsConfigFile cfg = ConfigManager.warps();
        Page page = new Page("warps", cfg.title);
        Page.Section section = page.addSection("");
        // An empty warp list gives a single "no warp" row in the unnamed section.
        if (cfg.warps.isEmpty()) {
            section.add(new Page.Row("minecraft:barrier", "&7Aucun warp configure.", ""));
            return page;
        }
        for (WarpsConfigFile.WarpEntry w : cfg.warps) {
            Page.Row row = new Page.Row(w.icon, w.label, "&8Cliquer pour tp");
            // Each warp runs its configured command. The configured tooltip lines come first, then
            // the command shown with a leading slash.
            row.action(ActionType.COMMAND, w.command);
            if (w.tooltip != null) w.tooltip.forEach(row::tip);
            row.tip("&8/" + w.command);
            section.add(row);
        }
        return page;
    }

    // Guide : sections et textes pilotes par la config.
    private static Page guide() {
        GuideConfigFile cfg = ConfigManager.guide();
        Page page = new Page("guide", cfg.title);
        // An empty guide gives a single "empty guide" row.
        if (cfg.sections.isEmpty()) {
            page.addSection("").add(new Page.Row("minecraft:book", "&7Guide vide.", ""));
            return page;
        }
        for (GuideConfigFile.GuideSection s : cfg.sections) {
            Page.Section section = page.addSection(s.header);
            boolean first = true;
            // Like news entries, only the first line of a section carries the section icon, and
            // null lines leave just the header.
            if (s.lines != null) {
                for (String line : s.lines) {
                    section.add(new Page.Row(first ? s.icon : "", line, ""));
                    first = false;
                }
            }
        }
        return page;
    }

    // Objectif de saison : sections de la config, precedees d'une lecture en
    // direct optionnelle.
    private static Page seasonGoal(ServerPlayer player) {
        SeasonGoalConfigFile cfg = ConfigManager.seasonGoal();
        Page page = new Page("seasongoal", cfg.title);

        // The live reading is done only when enabled, and its section is added above the static
        // sections only when the reading reports it is available.
        if (cfg.showLive) {
            SeasonGoalLive.Live live = SeasonGoalLive.read(player.server, cfg, player.getUUID());
            if (live.available()) liveSection(page, cfg, live);
        }

        // The "no content" row is added after any live section, so a page can show live data
        // together with that notice.
        if (cfg.sections == null || cfg.sections.isEmpty()) {
            page.addSection("").add(new Page.Row("minecraft:barrier",
                    "&7Aucun contenu configure.", ""));
            return page;
        }
        for (SeasonGoalConfigFile.Section s : cfg.sections) {
            Page.Section sec = page.addSection(s.header);
            boolean first = true;
            // first is set before this check, so a section with null lines keeps its header and
            // simply has no rows.
            if (s.lines == null) continue;
            for (SeasonGoalConfigFile.Line l : s.lines) {
                // Icone explicite, sinon celle de la section sur la premiere ligne.
                String icon = !l.icon.isEmpty() ? l.icon : (first ? s.icon : "");
                Page.Row row = new Page.Row(icon, l.text, l.right == null ? "" : l.right);
                // Only COMMAND lines with a non-blank value become clickable, and they show the
                // command as a tooltip. Other action types add no action here.
                if (l.actionType() == ActionType.COMMAND && l.value != null && !l.value.isBlank()) {
                    row.action(ActionType.COMMAND, l.value);
                    row.tip("&8/" + l.value);
                }
                sec.add(row);
                // first is cleared after each row, so only the first row can fall back to the
                // section icon. A line's own icon always takes precedence.
                first = false;
            }
        }
        return page;
    }

    /** Lecture en direct : commandes livrees et contribution du joueur. */
    private static void liveSection(Page page, SeasonGoalConfigFile cfg,
                                    SeasonGoalLive.Live live) {
        // The section header is the live objective's name.
        Page.Section sec = page.addSection("&d&l" + live.objectiveName());

        // A negative order progress means no order data, so the orders row and its bar are
        // skipped.
        double progress = live.orderProgress();
        if (progress >= 0) {
            Page.Row row = new Page.Row("minecraft:filled_map", "&fCommandes livrees",
                    "&e" + live.ordersDone() + " &7/ &e" + live.ordersTotal());
            row.tip("&7La saison avance d'une commande a la fois.");
            sec.add(row);
            // The percent is the rounded fraction, so 0.426 shows 43%.
            sec.add(new Page.Row("", bar(progress) + " &7" + (int) Math.round(progress * 100) + "%", ""));
        }

        // The contribution row is always added. The rank suffix appears only for a positive rank,
        // and points use the config's abbreviation setting.
        Page.Row me = new Page.Row("minecraft:player_head", "&fTa contribution",
                "&e" + fr.evbeno.core.util.NumberFormatter.format(live.playerPoints(), cfg.abbreviate)
                        + (live.playerRank() > 0 ? " &7(#" + live.playerRank() + ")" : ""));
        me.tip("&7Score global du serveur : &f"
                + fr.evbeno.core.util.NumberFormatter.format(live.globalScore(), cfg.abbreviate));
        // Milestone tooltips appear only when the live data has milestones. A negative next
        // threshold means none is left, so that line is omitted.
        if (live.hasMilestones()) {
            me.tip("&7Paliers franchis : &f" + live.reached() + " / " + live.total());
            if (live.nextThreshold() >= 0) me.tip("&7Prochain palier : &f"
                    + fr.evbeno.core.util.NumberFormatter.format(live.nextThreshold(), cfg.abbreviate));
        }
        sec.add(me);
    }

    // ───────────────────────── BOUTIQUE ─────────────────────
    //
    // La boutique : le compte, puis les rayons ; chaque produit ouvre sa fiche,
    // puis le choix de la quantite. L'achat passe par une commande serveur.
    private static final String RECHARGE_URL = "https://boutique.example/shop/offers";

    /** La boutique : le compte en premier, puis une ligne par rayon ouvert. */
    private static Page shop(net.minecraft.server.level.ServerPlayer player) {
        fr.evbeno.core.config.MarketConfigFile cfg = fr.evbeno.core.config.ConfigManager.market();
        fr.evbeno.core.menu.Page page = new fr.evbeno.core.menu.Page("shop", "&6&lBoutique");
        // Boutique indisponible : une seule section d'explication.
        if (!fr.evbeno.core.server.MarketService.available()) {
            page.addSection("&7Fermee")
                    .add(new fr.evbeno.core.menu.Page.Row("minecraft:barrier",
                            "&cLa boutique est indisponible", ""))
                    .tip("&7Le site ne repond pas pour le moment.")
                    .tip("&7Tes achats restent possibles sur boutique.example.");
            return page;
        }

        // Compte et recharge : le solde vit sur le site.
        Page.Section compte = page.addSection("&7Ton compte");
        // The balance row only runs a server command, and no balance is computed or stored here.
        compte.add(new fr.evbeno.core.menu.Page.Row("minecraft:gold_nugget",
                "&eVoir mon solde", "&7ReCoin"))
                .action(fr.evbeno.core.menu.ActionType.COMMAND, "boutique solde")
                .tip("&7Ton solde vit sur le site.")
                .tip("&7Le jeu le demande, il ne le retient jamais.");
        // The top-up row opens the fixed recharge address through a URL action.
        compte.add(new fr.evbeno.core.menu.Page.Row("minecraft:emerald",
                "&aRecharger mon solde", "&7boutique.example"))
                .action(fr.evbeno.core.menu.ActionType.URL, RECHARGE_URL)
                .tip("&7Ouvre la page des recharges sur le site.");

        Page.Section rayons = page.addSection("&7Les rayons");
        // A shelf is listed only if it is enabled and has at least one enabled product with a
        // non-empty id; the row shows that count. ouverts counts the listed shelves, so that none
        // listed adds a notice.
        int ouverts = 0;
        for (fr.evbeno.core.config.MarketConfigFile.Shop shop : cfg.shops) {
            if (!shop.enabled) continue;
            int n = 0;
            for (fr.evbeno.core.config.MarketConfigFile.Product p : shop.products)
                if (p.enabled && p.id != null && !p.id.isEmpty()) n++;
            if (n == 0) continue;
            ouverts++;
            // The shelf title falls back to its id, and a click opens shop:<id>, which rayon
            // builds.
            rayons.add(new fr.evbeno.core.menu.Page.Row(iconeRayon(shop.id),
                    shop.title != null && !shop.title.isEmpty() ? shop.title : "&f" + shop.id,
                    "&7" + n + " produit(s)"))
                    .action(fr.evbeno.core.menu.ActionType.PAGE, "shop:" + shop.id);
        }
        if (ouverts == 0) {
            page.addSection("&7Rien en rayon")
                    .add(new fr.evbeno.core.menu.Page.Row("minecraft:gray_dye",
                            "&8Aucun rayon ouvert en jeu", ""))
                    .tip("&7Tout se vend encore sur le site, pour l'instant.");
        }
        return page;
    }

    /** Un rayon : ses produits, le prix EFFECTIF, et un clic vers la fiche. */
    private static fr.evbeno.core.menu.Page rayon(
            net.minecraft.server.level.ServerPlayer player, String shopId) {
        // Shelf lookup ignores case, and a disabled shelf counts as missing, so the result is the
        // unknown page for shop:<id>.
        fr.evbeno.core.config.MarketConfigFile cfg = fr.evbeno.core.config.ConfigManager.market();
        for (fr.evbeno.core.config.MarketConfigFile.Shop shop : cfg.shops) {
            if (!shop.id.equalsIgnoreCase(shopId) || !shop.enabled) continue;
            fr.evbeno.core.menu.Page page = new fr.evbeno.core.menu.Page(
                    "shop:" + shop.id, shop.title != null && !shop.title.isEmpty()
                    ? shop.title : "&6&lBoutique");
            // Les rayons catalogue s'affichent sur deux colonnes.
            boolean catalogue = catalogue(shop);
            // Une section par groupe, dans l'ordre d'apparition.
            java.util.LinkedHashMap<String, fr.evbeno.core.menu.Page.Section> groupes
                    = new java.util.LinkedHashMap<>();
            for (fr.evbeno.core.config.MarketConfigFile.Product p : shop.products) {
                // Products that are disabled or have no id are left off the shelf.
                if (!p.enabled || p.id == null || p.id.isEmpty()) continue;
                if (varianteCachee(shop, p)) continue; // proposee depuis la fiche du normal
                // Sections are created the first time a group title appears and are then reused
                // from the map. Products of one group are merged even when they are not next to
                // each other in config, and each section sits where its group first appears.
                String titre = groupe(shop, p);
                fr.evbeno.core.menu.Page.Section sec = groupes.get(titre);
                if (sec == null) {
                    // Catalogue shelves lay their rows out in two columns, and the others in one.
                    sec = page.addSection(titre).columns(catalogue ? 2 : 1);
                    groupes.put(titre, sec);
                }
                sec.add(produit(player, cfg, p));
            }
            // A final unnamed section holds the way back to the shop page.
            page.addSection("").add(new fr.evbeno.core.menu.Page.Row("minecraft:arrow",
                    "&7Retour aux rayons", ""))
                    .action(fr.evbeno.core.menu.ActionType.PAGE, "shop");
            return page;
        }
        return unknown("shop:" + shopId);
    }

    /** Le produit shiny d'un normal, s'il est en vente dans le meme rayon. */
    private static fr.evbeno.core.config.MarketConfigFile.Product variante(
            fr.evbeno.core.config.MarketConfigFile cfg, String productId) {
        // Returns null for a null id or for an id that is itself shiny. The search covers only the
        // shop that owns the base id (via shopOf) and takes an enabled product whose id equals
        // base + "_shiny" ignoring case, so "pet_fox" finds "pet_fox_shiny".
        if (productId == null || productId.endsWith(SUFFIXE_SHINY)) return null;
        fr.evbeno.core.config.MarketConfigFile.Shop shop = cfg.shopOf(productId);
        if (shop == null) return null;
        for (fr.evbeno.core.config.MarketConfigFile.Product p : shop.products) {
            if (!p.enabled) continue;
            if ((productId + SUFFIXE_SHINY).equalsIgnoreCase(p.id)) return p;
        }
        return null;
    }

    /**
     * La vignette d'un familier : "pet:<espece>" en normal,
     * "pet:<espece>:shiny" en shiny, derivee de l'id (pet_<espece>[_shiny]).
     * "" pour tout autre produit.
     */
    private static String vignette(String productId) {
        if (productId == null || !productId.startsWith("pet_")) return "";
        String id = productId.substring("pet_".length());
        // For example, "pet_red_fox_shiny" gives "pet:red_fox:shiny" and "pet_red_fox" gives
        // "pet:red_fox".
        if (id.endsWith(SUFFIXE_SHINY))
            return "pet:" + id.substring(0, id.length() - SUFFIXE_SHINY.length()) + ":shiny";
        return "pet:" + id;
    }

    /**
     * This suffix ties a shiny product id to its normal one. endsWith checks it with case, while
     * the partner lookups compare ids ignoring case.
     */
    private static final String SUFFIXE_SHINY = "_shiny";

    /**
     * Sous quel titre un produit se range dans son rayon : la rarete lue dans
     * la premiere ligne du lore pour les familiers ("Oeufs" a defaut),
     * "Titres" pour le style, "En rayon" sinon.
     */
    private static String groupe(fr.evbeno.core.config.MarketConfigFile.Shop shop,
                                 fr.evbeno.core.config.MarketConfigFile.Product p) {
        // Only the first lore line is examined, and an empty lore gives "". Rarities are tried
        // from Mythique down with a substring match, so the first one found wins: a line
        // containing both "Epique" and "Rare" gives Epique.
        String lore = p.lore.isEmpty() ? "" : p.lore.get(0);
        if ("familiers".equalsIgnoreCase(shop.id)) {
            for (String r : new String[]{"Mythique", "Legendaire", "Epique", "Rare", "Commun"})
                if (lore.contains(r)) return "&7" + r;
            return "&7Oeufs";
        }
        // Shop ids are compared ignoring case. Every shelf other than familiers and style puts all
        // its products under one group.
        if ("style".equalsIgnoreCase(shop.id)) return "&7Titres";
        return "&7En rayon";
    }

    /** Les rayons catalogue (familiers, style), affiches en deux colonnes. */
    private static boolean catalogue(fr.evbeno.core.config.MarketConfigFile.Shop shop) {
        return "familiers".equalsIgnoreCase(shop.id)
                || "style".equalsIgnoreCase(shop.id);
    }

    /**
     * Un shiny dont le normal est en vente n'a pas sa propre ligne : il se
     * propose depuis la fiche du normal (voir achat()).
     */
    private static boolean varianteCachee(fr.evbeno.core.config.MarketConfigFile.Shop shop,
                                          fr.evbeno.core.config.MarketConfigFile.Product p) {
        // A shiny product is hidden when any enabled product in the same shop has its base id,
        // ignoring case. "pet_fox_shiny" is hidden while "pet_fox" is enabled and gets its own row
        // otherwise.
        if (p.id == null || !p.id.endsWith(SUFFIXE_SHINY)) return false;
        String base = p.id.substring(0, p.id.length() - SUFFIXE_SHINY.length());
        for (fr.evbeno.core.config.MarketConfigFile.Product autre : shop.products)
            if (autre.enabled && base.equalsIgnoreCase(autre.id)) return true;
        return false;
    }

    private static String iconeRayon(String id) {
        // Ids are matched exactly, with case, and null or unknown ids get a paper icon.
        return switch (id == null ? "" : id) {
            case "rangs" -> "minecraft:netherite_ingot";
            case "kits" -> "minecraft:chest";
            case "boites" -> "rebox:rebox_monarque";
            case "familiers" -> "minecraft:egg";
            case "style" -> "minecraft:name_tag";
            case "ancres" -> "minecraft:lodestone";
            default -> "minecraft:paper";
        };
    }

    /** Une ligne de rayon : nom, prix affiche comme il se paiera, et le pas suivant. */
    private static fr.evbeno.core.menu.Page.Row produit(
            net.minecraft.server.level.ServerPlayer player,
            fr.evbeno.core.config.MarketConfigFile cfg,
            fr.evbeno.core.config.MarketConfigFile.Product p) {
        // The price shown is the effective one. With a discount, the full price is drawn struck
        // through in front of it.
        double due = p.effectivePrice();
        // En promotion, le prix plein barre apparait devant.
        String prix = "&b" + fr.evbeno.core.server.MarketService.money(due) + " &7ReCoin";
        if (p.discountPercent > 0.0)
            prix = "&8&m" + fr.evbeno.core.server.MarketService.money(p.price) + "&r " + prix;

        // Restants par saison et par compte (-1 = sans limite).
        int restantSaison = reste(p.limitPerSeason,
                fr.evbeno.core.data.MarketStore.countOwned(player.getUUID(), p.id, cfg.season));
        // reste returns -1 for no limit and 0 when used up. The season count is per cfg.season,
        // the account count covers all time, and either one at 0 marks the product as exhausted.
        int restantTotal = reste(p.limitPerAccount,
                fr.evbeno.core.data.MarketStore.countOwnedEver(player.getUUID(), p.id));
        boolean epuise = restantSaison == 0 || restantTotal == 0;

        String apercu = apercuTitre(p.id);

        String nom = apercu.isEmpty()
                ? (epuise ? "&8" : "&f") + p.label
                : epuise ? "&8" + p.label : apercu.trim();
        // Exhausted products get a gray dye and "deja pris" in place of the price, and later get
        // no click action.
        fr.evbeno.core.menu.Page.Row row = new fr.evbeno.core.menu.Page.Row(
                epuise ? "minecraft:gray_dye" : p.icon, nom,
                epuise ? "&8deja pris" : prix);
        // vignette gives a pet preview id or "", and the result is passed to live either way.
        row.live(vignette(p.id));
        if (!apercu.isEmpty() && !epuise) row.tip("&8" + p.label);
        for (String line : p.lore) row.tip(line);
        // Each limit tooltip is shown only when that limit is positive.
        if (p.limitPerAccount > 0)
            row.tip("&8Limite : &7" + p.limitPerAccount + " par compte, definitivement.");
        if (p.limitPerSeason > 0)
            row.tip("&8Limite : &7" + p.limitPerSeason + " par saison.");

        if (epuise) {
            // The exhausted row keeps its lore and limit tooltips and ends with the limit notice.
            row.tip("&cTu as atteint la limite de ce produit.");
        } else {
            // Le clic ouvre la fiche, ou se choisit la quantite.
            row.action(fr.evbeno.core.menu.ActionType.PAGE, "achat:" + p.id);
            row.tip("&eClic : voir la fiche et choisir la quantite.");
        }
        return row;
    }

    private static int reste(int limite, int deja) {
        // A limit of 0 or less means unlimited and returns -1. Otherwise the result is the limit
        // minus what is already owned, floored at 0, so limit 3 with 5 owned gives 0.
        return limite <= 0 ? -1 : Math.max(0, limite - deja);
    }

    /** La FEUILLE du produit : ce que tu achetes, puis les quantites. */
    private static fr.evbeno.core.menu.Page achat(
            net.minecraft.server.level.ServerPlayer player, String productId) {
        fr.evbeno.core.config.MarketConfigFile cfg = fr.evbeno.core.config.ConfigManager.market();
        fr.evbeno.core.config.MarketConfigFile.Product p = cfg.product(productId);
        // The product is looked up with cfg.product, and an unknown id gives the unknown page for
        // achat:<id>.
        if (p == null) return unknown("achat:" + productId);

        double due = p.effectivePrice();
        fr.evbeno.core.menu.Page page = new fr.evbeno.core.menu.Page("achat:" + p.id,
                "&6&l" + p.label);

        // Apercu du familier : une ligne vide, haute, qui porte la vignette.
        String vignette = vignette(p.id);
        // Pet products get a preview section first; rowHeight(64) gives the empty row room to draw
        // the live preview.
        if (!vignette.isEmpty()) {
            page.addSection("&7A quoi il ressemble").rowHeight(64)
                    .add(new fr.evbeno.core.menu.Page.Row("", "", "").live(vignette))
                    .tip("&7" + p.label)
                    .tip("&8Tel qu'il apparaitra a cote de toi.");
        }

        // Ce qu'on achete : icone, nom, prix, puis le lore.
        Page.Section fiche = page.addSection("&7Ce que tu achetes");
        fr.evbeno.core.menu.Page.Row entete = new fr.evbeno.core.menu.Page.Row(p.icon,
                "&f" + p.label, "&b" + fr.evbeno.core.server.MarketService.money(due) + " &7ReCoin");
        // With a discount, the header shows the effective price and the full price moves to a
        // tooltip.
        if (p.discountPercent > 0.0)
            entete.tip("&8Prix plein : " + fr.evbeno.core.server.MarketService.money(p.price));
        fiche.add(entete);
        // Each lore line becomes its own row under the header, with no icon.
        for (String line : p.lore) fiche.add(new fr.evbeno.core.menu.Page.Row("", line, ""));

        // Apercu d'un titre, s'il y en a un.
        String apercu = apercuTitre(p.id);
        if (!apercu.isEmpty())
            fiche.add(new fr.evbeno.core.menu.Page.Row("minecraft:name_tag", apercu, "&8apercu"))
                    .tip("&7Voila exactement ce qui s'affichera a cote de ton pseudo.");

        // Une boite renvoie vers sa table de contenu.
        if (!palierDeBoite(p).isEmpty())
            fiche.add(new fr.evbeno.core.menu.Page.Row("minecraft:knowledge_book",
                    "&eVoir le contenu", ""))
                    .action(fr.evbeno.core.menu.ActionType.COMMAND,
                            "reboxes " + palierDeBoite(p));

        // Lien vers la version shiny, ou retour vers la version normale.
        fr.evbeno.core.config.MarketConfigFile.Product shiny = variante(cfg, p.id);
        // A normal product with a shiny partner links to the partner's page, showing the partner's
        // price and preview. A shiny product links back only if cfg.product finds its base id.
        if (shiny != null) {
            fiche.add(new fr.evbeno.core.menu.Page.Row(shiny.icon,
                    "&dPrendre la version shiny",
                    "&b" + fr.evbeno.core.server.MarketService.money(shiny.effectivePrice())
                            + " &7ReCoin"))
                    .live(vignette(shiny.id))
                    .action(fr.evbeno.core.menu.ActionType.PAGE, "achat:" + shiny.id)
                    .tip("&7Le meme familier, dans son coloris rare.");
        } else if (p.id.endsWith(SUFFIXE_SHINY)) {
            // For example, "pet_fox_shiny" gives the base id "pet_fox".
            String base = p.id.substring(0, p.id.length() - SUFFIXE_SHINY.length());
            if (cfg.product(base) != null)
                fiche.add(new fr.evbeno.core.menu.Page.Row("minecraft:arrow",
                        "&7Revenir a la version normale", ""))
                        .action(fr.evbeno.core.menu.ActionType.PAGE, "achat:" + base);
        }

        // ── Les quantites ──
        // Bornees par le plafond par achat et par le restant du joueur.
        int restant = restantPour(player, cfg, p);
        Page.Section combien = page.addSection("&7Combien ?");
        // A remaining count of 0 ends the page with a limit notice and no quantity rows. -1 means
        // unlimited, so only the per-purchase cap applies.
        if (restant == 0) {
            combien.add(new Page.Row("minecraft:barrier", "&8Tu as atteint la limite", ""))
                    .tip("&cCe produit ne peut plus etre pris.");
            return page;
        }

        // Quantities come from a fixed ladder, which stops at the first step above the
        // per-purchase cap or, when limited, above the remaining count. Cap 10 with 7 remaining
        // gives x1, x2 and x5.
        int plafond = p.maxPerPurchase();
        for (int n : new int[]{1, 2, 5, 10, 20, 50, 100}) {
            if (n > plafond || (restant > 0 && n > restant)) break;
            // The total is rounded to cents, so due 1.99 times 5 gives 9.95. Each row runs the
            // purchase command with the product id and the quantity.
            double total = Math.round(due * n * 100.0) / 100.0;
            combien.add(new Page.Row("minecraft:emerald",
                    "&ax" + n,
                    "&b" + fr.evbeno.core.server.MarketService.money(total) + " &7ReCoin"))
                    .action(ActionType.COMMAND, "boutique acheter " + p.id + " " + n);
        }
        // The remaining count is shown only when a limit applies.
        if (restant > 0)
            combien.add(new Page.Row("", "&8Reste " + restant, ""));
        return page;
    }

    /** Palier d'une boite selon son icone rebox, ou "" (pas une boite, ex. un kit). */
    private static String palierDeBoite(fr.evbeno.core.config.MarketConfigFile.Product p) {
        // A null icon counts as empty. The icon "rebox:rebox_oeuf" gives "oeuf", and any icon
        // without that prefix gives "".
        String icon = p.icon == null ? "" : p.icon;
        return icon.startsWith("rebox:rebox_") ? icon.substring("rebox:rebox_".length()) : "";
    }

    /** Le produit en vente pour un palier de boite, ou null. */
    private static fr.evbeno.core.config.MarketConfigFile.Product
            produitDuPalier(String tier) {
        // Scans enabled shops and enabled products in config order and returns the first whose
        // icon gives exactly this tier, with case. A null or empty tier returns null at once.
        if (tier == null || tier.isEmpty()) return null;
        for (fr.evbeno.core.config.MarketConfigFile.Shop shop
                : fr.evbeno.core.config.ConfigManager.market().shops) {
            if (!shop.enabled) continue;
            for (fr.evbeno.core.config.MarketConfigFile.Product p : shop.products) {
                if (!p.enabled) continue;
                if (tier.equals(palierDeBoite(p))) return p;
            }
        }
        return null;
    }

    /** Apercu d'un titre pour un produit ; aucun pour l'instant. */
    private static String apercuTitre(String productId) {
        return "";
    }

    /** Restant achetable : le plus contraignant des deux limites (-1 = sans limite). */
    private static int restantPour(net.minecraft.server.level.ServerPlayer player,
                                   fr.evbeno.core.config.MarketConfigFile cfg,
                                   fr.evbeno.core.config.MarketConfigFile.Product p) {
        int saison = reste(p.limitPerSeason,
                fr.evbeno.core.data.MarketStore.countOwned(player.getUUID(), p.id, cfg.season));
        int compte = reste(p.limitPerAccount,
                fr.evbeno.core.data.MarketStore.countOwnedEver(player.getUUID(), p.id));
        // A negative value means that limit is unlimited, so the other one decides. With both
        // limited, the smaller wins: 2 left this season and 5 on the account gives 2.
        if (saison < 0) return compte;
        if (compte < 0) return saison;
        return Math.min(saison, compte);
    }

    private static String nomBoite(String tier) {
        // Known tiers have fixed display names. Others get their first letter capitalised, so
        // "ancre" gives "&f&lAncre".
        return switch (tier) {
            case "monarque" -> "&5&lRebox Monarque";
            case "chrysalide" -> "&d&lRebox Chrysalide";
            case "chenille" -> "&b&lRebox Chenille";
            case "oeuf" -> "&a&lRebox Oeuf";
            case "vote" -> "&e&lRebox de vote";
            case "rerandom" -> "&b&lReRandom Box";
            case "cosmetique" -> "&6&lBoite Cosmetique";
            case "pokerebox" -> "&d&lPokeRebox";
            default -> "&f&l" + (tier == null || tier.isEmpty() ? "Boite"
                    : Character.toUpperCase(tier.charAt(0)) + tier.substring(1));
        };
    }

    private static Page box(String tier) {
        // The tier comes from the text after "box:". The page shows how to get the box first and
        // then what it contains.
        fr.evbeno.core.menu.Page page = new fr.evbeno.core.menu.Page(
                "box:" + tier, nomBoite(tier));
        fr.evbeno.core.config.MarketConfigFile.Product vendu = produitDuPalier(tier);

        // Comment l'obtenir : lien vers sa fiche si elle est en vente.
        fr.evbeno.core.menu.Page.Section achat = page.addSection("&7L'obtenir");
        // When some enabled product uses this tier's icon, the row links to its sheet with the
        // effective price. Otherwise the box is marked as not for sale.
        if (vendu != null)
            achat.add(new fr.evbeno.core.menu.Page.Row("minecraft:emerald", "&aAcheter",
                    "&b" + fr.evbeno.core.server.MarketService.money(vendu.effectivePrice())
                            + " &7ReCoin"))
                    .action(fr.evbeno.core.menu.ActionType.PAGE, "achat:" + vendu.id);
        else
            achat.add(new fr.evbeno.core.menu.Page.Row("minecraft:barrier", "&8Pas en vente", ""))
                    .tip("&7Cette boite ne s'achete pas en jeu.");

        // Loot entries come from BoxLootService, and an empty list switches to the fixed
        // descriptions from sansTable.
        java.util.List<BoxLootService.Entry> entries =
                BoxLootService.entries(tier);

        // Sans table d'objets : description fixe.
        if (entries.isEmpty()) {
            fr.evbeno.core.menu.Page.Section sec = page.addSection("&7Contenu");
            for (fr.evbeno.core.menu.Page.Row row : sansTable(tier)) sec.add(row);
            return page;
        }

        // Contenu : un lot par ligne, avec sa chance, sa quantite et ses bonus.
        fr.evbeno.core.menu.Page.Section contenu = page.addSection(
                "&7Contenu &8(" + entries.size() + " lots possibles)");
        for (BoxLootService.Entry e : entries) {
            // A blank label falls back to the item's name from the registry, or to its raw id.
            String nom = e.label().isBlank() ? nomObjet(e.item()) : e.label();
            // Quantity reads "x3" when min equals max, and "x1 a 4" for a range.
            String quantite = e.min() == e.max() ? "x" + e.min()
                    : "x" + e.min() + " a " + e.max();
            fr.evbeno.core.menu.Page.Row row = new fr.evbeno.core.menu.Page.Row(
                    e.item(), "&f" + nom, "&b" + chance(e.chance()) + " &7%");
            row.tip("&7Quantite : &f" + quantite);
            // Each bonus becomes its own tooltip line after the quantity.
            for (String b : e.bonus()) row.tip("&8+ " + b);
            contenu.add(row);
        }
        return page;
    }

    /**
     * Les boites sans table d'objets : leur contenu est decrit par des lignes
     * fixes.
     */
    private static java.util.List<fr.evbeno.core.menu.Page.Row> sansTable(String tier) {
        // Three tiers have hand-written descriptions; any other tier gets one row saying the
        // content is chosen when the box is opened.
        java.util.List<fr.evbeno.core.menu.Page.Row> out = new java.util.ArrayList<>();
        // A null tier is switched as "" and so reaches the default branch.
        switch (tier == null ? "" : tier) {
            case "rerandom" -> {
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:bundle",
                        "&fN'IMPORTE QUEL objet du serveur",
                        "&b30 954")
                        .tip("&7Chaque objet a exactement la meme chance de sortir."));
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:barrier", "&cLes seuls objets exclus", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&8Pour preserver l'equilibre, seuls sont bannis", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&8les objets impossibles a obtenir en survie :", ""));
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:command_block",
                        "&8Items creatifs et d'administration", "")
                        .tip("&8Generateurs infinis, cellules creatives,")
                        .tip("&8blocs de commande, barrieres, bedrock."));
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:pig_spawn_egg",
                        "&8Oeufs de spawn et items de debug", ""));
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:structure_void",
                        "&8Objets techniques internes aux mods", "")
                        .tip("&8Icones, marqueurs d'interface, blocs invisibles."));
            }
            case "pokerebox" -> {
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "cobblemon:poke_ball", "&fUn Pokemon tire au hasard", "")
                        .tip("&7Toutes les especes capturables sont dans le tirage."));
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "cobblemon:shiny_stone",
                        "&eUne chance de shiny a l'ouverture", ""));
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "cobblemon:pc", "&8Il arrive dans ton PC Cobblemon", ""));
            }
            case "cosmetique" -> {
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:leather_chestplate", "&fUn cosmetique, pas un objet", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7Un skin ou une aura, tire au sort et ajoute", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7directement a ta garde-robe. Tu le retrouves", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7dans &f/skin&7, et tu peux en changer quand tu", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7veux, gratuitement.", ""));
                // Taux par rarete.
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:experience_bottle", "&e&lLes taux", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7La rarete est tiree d'abord, puis un cosmetique", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7au hasard dans cette rarete. Skins et auras", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7sont dans le meme tirage.", ""));
                // These rates are display text only and are not read from any config here. The
                // five shown sum to 100.
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&fCommun", "&b55 &7%"));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&fPeu commun", "&b25 &7%"));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&fRare", "&b13 &7%"));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&fEpique", "&b6 &7%"));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&fLegendaire", "&b1 &7%"));
                // Doublons convertis en eclats.
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:amethyst_shard", "&e&lRien n'est perdu", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7Un cosmetique que tu possedes deja est converti", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7en &feclats&7, qui servent a debloquer directement", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7celui que tu veux. Une garantie anti-malchance", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7force un legendaire au bout d'un certain nombre", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&7de boites sans legendaire.", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&8100 % cosmetique : aucun avantage de jeu,", ""));
                out.add(new fr.evbeno.core.menu.Page.Row("",
                        "&8aucune puissance.", ""));
            }
            default -> {
                out.add(new fr.evbeno.core.menu.Page.Row(
                        "minecraft:barrier", "&8Contenu tire ailleurs", "")
                        .tip("&7Cette boite ne puise pas dans une table d'objets :")
                        .tip("&7son contenu est choisi au moment de l'ouverture."));
            }
        }
        return out;
    }

    /** Nom vanilla de l'objet, a defaut son id : la ligne ne reste jamais muette. */
    private static String nomObjet(String id) {
        // tryParse returns null for a malformed id, and an id missing from the item registry also
        // falls back to the raw id.
        net.minecraft.resources.ResourceLocation rl =
                net.minecraft.resources.ResourceLocation.tryParse(id);
        if (rl == null) return id;
        net.minecraft.world.item.Item item =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        if (item == null) return id;
        // A fresh stack of the item gives its hover name as plain text.
        return new net.minecraft.world.item.ItemStack(item).getHoverName().getString();
    }

    private static String chance(double pct) {
        // Positive values under 0.1 would print as "0,0", so they read "moins de 0,1" instead.
        // Others use one decimal with a French comma, so 12.345 gives "12,3" and 0 gives "0,0".
        if (pct > 0 && pct < 0.1) return "moins de 0,1";
        return String.format(java.util.Locale.FRANCE, "%.1f", pct);
    }

    // Infos & liens : etat du serveur, lignes libres et liens de info.json.
    private static Page info(ServerPlayer player) {
        fr.evbeno.core.config.InfoConfigFile cfg = ConfigManager.info();
        net.minecraft.server.MinecraftServer server = player.server;
        Page page = new Page("info", cfg.title);
        Page.Section state = page.addSection("&7Serveur");
        if (cfg.showTps) {
            // TPS comes from the shared placeholder resolver rather than being computed here.
            state.add(new Page.Row("minecraft:redstone", "&fTPS", "&e" + Placeholders.apply(server, "%tps%")));
        }
        if (cfg.showUptime) {
            // Uptime is the server tick count divided by 20, in seconds.
            state.add(new Page.Row("minecraft:clock", "&fEn ligne depuis",
                    "&e" + formatDuration(server.getTickCount() / 20L)));
        }
        if (cfg.showOnlinePlayers) {
            state.add(new Page.Row("minecraft:player_head", "&fJoueurs en ligne",
                    "&e" + server.getPlayerCount() + " &7/ &e" + server.getMaxPlayers()));
        }
        if (cfg.showStaffOnline) {
            java.util.List<String> staff = new java.util.ArrayList<>();
            // Collects the names of online players at or above the configured permission level and
            // joins them with commas; none gives "personne".
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p.hasPermissions(cfg.staffPermissionLevel)) staff.add(p.getGameProfile().getName());
            }
            state.add(new Page.Row("minecraft:shield", "&fStaff en ligne",
                    staff.isEmpty() ? "&8personne" : "&a" + String.join(", ", staff)));
        }
        // Extra config lines are appended to the server section as plain rows.
        for (String line : cfg.extraLines) {
            state.add(new Page.Row("", line, ""));
        }
        // The links section is added only when links are configured. Each link opens its URL, with
        // optional tooltip lines.
        if (!cfg.links.isEmpty()) {
            Page.Section links = page.addSection("&7Liens");
            for (fr.evbeno.core.config.InfoConfigFile.SocialLink l : cfg.links) {
                Page.Row row = new Page.Row(l.icon, l.label, "&8Ouvrir");
                row.action(ActionType.URL, l.url);
                if (l.tooltip != null) l.tooltip.forEach(row::tip);
                links.add(row);
            }
        }
        return page;
    }

    // Recompenses : une section par source de rewards.json, lue dans les configs
    // des autres mods ; les lignes de la config servent quand la source ne donne rien.
    private static Page rewards() {
        fr.evbeno.core.config.RewardsConfigFile cfg = ConfigManager.rewards();
        Page page = new Page("rewards", cfg.title);
        for (fr.evbeno.core.config.RewardsConfigFile.Section s : cfg.sections) {
            // The source name picks a reader, and an unknown or null source reads nothing. When
            // the reader returns no lines, the section falls back to the config entries, so an
            // empty source still shows the configured lines.
            java.util.List<fr.evbeno.core.data.RewardsReader.Line> lines = switch (s.source == null ? "" : s.source) {
                case "chatexpert" -> fr.evbeno.core.data.RewardsReader.chatExpert(s.file, s.showNothingChance);
                case "rebox_loot" -> fr.evbeno.core.data.RewardsReader.reboxLoot(s.file, s.top);
                default -> java.util.List.of();
            };
            Page.Section section = page.addSection(s.header);
            if (lines.isEmpty()) {
                for (fr.evbeno.core.config.RewardsConfigFile.RewardLine e : s.entries) {
                    // The fallback rows show the configured chance text as it is, in yellow.
                    section.add(new Page.Row(e.icon, e.label, "&e" + e.chance));
                }
            } else {
                for (fr.evbeno.core.data.RewardsReader.Line l : lines) {
                    section.add(new Page.Row(l.icon(), l.label(), "&e" + l.chance()));
                }
            }
        }
        return page;
    }

    private static Page unknown(String pageId) {
        // The page id is always "unknown". The requested id is echoed in the message, as "null"
        // for a null id.
        Page page = new Page("unknown", "&cPage inconnue");
        page.addSection("")
                .add(new Page.Row("minecraft:barrier", "&7Page \"" + pageId + "\" introuvable.", ""));
        return page;
    }

    public static String formatDuration(long totalSeconds) {
        // Days appear only when non-zero, hours when days or hours are non-zero, and minutes
        // always; seconds are dropped. 90061 s gives "1j 1h 1m", 3600 gives "1h 0m", and 59 gives
        // "0m".
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("j ");
        if (days > 0 || hours > 0) sb.append(hours).append("h ");
        sb.append(minutes).append("m");
        return sb.toString().trim();
    }
}
