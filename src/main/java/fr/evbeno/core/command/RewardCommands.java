/*
 * Builds the Brigadier tree for the /reward command, which lets an operator view and edit the
 * daily reward cycle, the streak milestones, the per-rank rewards and the prestige reward. Each
 * leaf handler looks up its target in the config object returned by ConfigManager and changes a
 * field or list on it in place. It then calls saveDaily or saveRanks, which writes the whole file
 * and echoes a green confirmation. A failed lookup sends a red message through fail and returns 0
 * before anything is changed. Cycle days must already exist, while milestones are created on
 * demand and kept sorted by streak.
 */
package fr.evbeno.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.DailyRewardsConfigFile;
import fr.evbeno.core.config.RankLadderConfigFile;
import fr.evbeno.core.util.LegacyText;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /reward} : toutes les recompenses (quotidiennes et rangs) editables en
 * jeu. Le suffixe {@code commande ajouter} ajoute a la suite ; {@code vider} repart d'une
 * liste propre.
 */
public final class RewardCommands {

    /**
     * Not instantiable: everything goes through the static build method.
     */
    private RewardCommands() {}

    /**
     * Returns the root literal only; registering it with the dispatcher is left to the caller, and
     * the list, daily, rang and prestige branches sit side by side under it.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("reward")
            .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())))
            .then(daily())
            .then(rank())
            .then(prestige());
    }

    /**
     * Read-only summary, one line per entry, showing PP, reward text and command count. Days are
     * numbered from 1, so cycle index 0 prints as "jour 1", matching the numbering the jour
     * argument of day() expects. Returns 1 as the success count.
     */
    private static int list(CommandSourceStack src) {
        DailyRewardsConfigFile daily = ConfigManager.dailyRewards();
        RankLadderConfigFile ranks = ConfigManager.ranks();

        say(src, "&6Recompenses quotidiennes &7(cycle de " + daily.cycle.size() + " jours)");
        for (int i = 0; i < daily.cycle.size(); i++) {
            DailyRewardsConfigFile.Day d = daily.cycle.get(i);
            say(src, "  &7jour &f" + (i + 1) + " &8| &e" + d.pp + " PP &8| &f"
                + d.reward + " &8| " + d.commands.size() + " cmd");
        }
        say(src, "&6Jalons de serie");
        for (DailyRewardsConfigFile.Milestone m : daily.milestones) {
            say(src, "  &7serie &f" + m.streak + " &8| &e" + m.pp + " PP &8| &f"
                + m.reward + " &8| " + m.commands.size() + " cmd");
        }
        say(src, "&6Rangs");
        for (RankLadderConfigFile.Rank r : ranks.ranks) {
            say(src, "  &7" + r.id + " &8| &f" + r.rewardText + " &8| "
                + r.rewardCommands.size() + " cmd");
        }
        say(src, "&6Prestige &8| &f" + ranks.prestigeRewardText + " &8| "
            + ranks.prestigeRewardCommands.size() + " cmd");
        return 1;
    }

    // --- /reward daily --------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> daily() {
        // The jour and serie arguments have a floor of 1 and pp has a floor of 0, so Brigadier
        // rejects negatives while parsing. Greedy string arguments swallow the rest of the input,
        // so texts and commands may contain spaces but must always come last.
        return Commands.literal("daily")
            .then(Commands.literal("jour")
                .then(Commands.argument("jour", IntegerArgumentType.integer(1))
                    .then(Commands.literal("pp")
                        .then(Commands.argument("pp", IntegerArgumentType.integer(0))
                            .executes(ctx -> dayPp(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "jour"),
                                IntegerArgumentType.getInteger(ctx, "pp")))))
                    .then(Commands.literal("texte")
                        .then(Commands.argument("texte", StringArgumentType.greedyString())
                            .executes(ctx -> dayText(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "jour"),
                                StringArgumentType.getString(ctx, "texte")))))
                    .then(Commands.literal("commande")
                        .then(Commands.literal("ajouter")
                            .then(Commands.argument("commande", StringArgumentType.greedyString())
                                .executes(ctx -> dayAdd(ctx.getSource(),
                                    IntegerArgumentType.getInteger(ctx, "jour"),
                                    StringArgumentType.getString(ctx, "commande")))))
                        .then(Commands.literal("vider")
                            .executes(ctx -> dayClear(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "jour")))))))
            .then(Commands.literal("jalon")
                .then(Commands.argument("serie", IntegerArgumentType.integer(1))
                    .then(Commands.literal("pp")
                        .then(Commands.argument("pp", IntegerArgumentType.integer(0))
                            .executes(ctx -> milePp(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "serie"),
                                IntegerArgumentType.getInteger(ctx, "pp")))))
                    .then(Commands.literal("texte")
                        .then(Commands.argument("texte", StringArgumentType.greedyString())
                            .executes(ctx -> mileText(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "serie"),
                                StringArgumentType.getString(ctx, "texte")))))
                    .then(Commands.literal("commande")
                        .then(Commands.literal("ajouter")
                            .then(Commands.argument("commande", StringArgumentType.greedyString())
                                .executes(ctx -> mileAdd(ctx.getSource(),
                                    IntegerArgumentType.getInteger(ctx, "serie"),
                                    StringArgumentType.getString(ctx, "commande")))))
                        .then(Commands.literal("vider")
                            .executes(ctx -> mileClear(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "serie")))))));
    }

    /**
     * Brigadier only guarantees jour >= 1, so the upper bound is checked here before converting to
     * a 0-based index. With a 7-day cycle, jour 3 returns cycle.get(2), while jour 8 sends "Le
     * cycle compte 7 jours." and returns null.
     */
    private static DailyRewardsConfigFile.Day day(CommandSourceStack src, int jour) {
        List<DailyRewardsConfigFile.Day> cycle = ConfigManager.dailyRewards().cycle;
        if (jour < 1 || jour > cycle.size()) {
            fail(src, "Le cycle compte " + cycle.size() + " jours.");
            return null;
        }
        return cycle.get(jour - 1);
    }

    /**
     * The null check stops before any change, and returning 0 reports failure to Brigadier; the
     * other three day handlers follow the same pattern.
     */
    private static int dayPp(CommandSourceStack src, int jour, int pp) {
        DailyRewardsConfigFile.Day d = day(src, jour);
        if (d == null) return 0;
        d.pp = pp;
        return saveDaily(src, "jour " + jour + " : &e" + pp + " PP");
    }

    private static int dayText(CommandSourceStack src, int jour, String texte) {
        DailyRewardsConfigFile.Day d = day(src, jour);
        if (d == null) return 0;
        d.reward = texte;
        return saveDaily(src, "jour " + jour + " : &f" + texte);
    }

    private static int dayAdd(CommandSourceStack src, int jour, String commande) {
        DailyRewardsConfigFile.Day d = day(src, jour);
        if (d == null) return 0;
        // The command is stripped before storing, so "/give @p diamond" and "give @p diamond" end
        // up as the same entry.
        d.commands.add(strip(commande));
        return saveDaily(src, "jour " + jour + " : " + d.commands.size() + " commande(s)");
    }

    private static int dayClear(CommandSourceStack src, int jour) {
        DailyRewardsConfigFile.Day d = day(src, jour);
        if (d == null) return 0;
        d.commands.clear();
        return saveDaily(src, "jour " + jour + " : commandes videes");
    }

    /** Retrouve ou cree le jalon de la serie demandee. */
    private static DailyRewardsConfigFile.Milestone milestone(int serie) {
        // Searches linearly by streak. When no milestone matches, a new one is appended and the
        // list is re-sorted in ascending order. For example, existing streaks 7 and 30 plus a new
        // 14 become 7, 14, 30, which keeps both the list output and the saved file ordered. Any
        // jalon subcommand on an unknown streak therefore creates that milestone, even vider.
        DailyRewardsConfigFile cfg = ConfigManager.dailyRewards();
        for (DailyRewardsConfigFile.Milestone m : cfg.milestones) {
            if (m.streak == serie) return m;
        }
        DailyRewardsConfigFile.Milestone m = new DailyRewardsConfigFile.Milestone();
        m.streak = serie;
        cfg.milestones.add(m);
        cfg.milestones.sort((a, b) -> Integer.compare(a.streak, b.streak));
        return m;
    }

    /**
     * There is no failure path here because milestone() never returns null.
     */
    private static int milePp(CommandSourceStack src, int serie, int pp) {
        milestone(serie).pp = pp;
        return saveDaily(src, "jalon " + serie + " j : &e" + pp + " PP");
    }

    private static int mileText(CommandSourceStack src, int serie, String texte) {
        DailyRewardsConfigFile.Milestone m = milestone(serie);
        m.reward = texte;
        // A label is filled in only when it is still empty: streak 14 gets "14 jours", while a
        // label that is already set is kept.
        if (m.label.isEmpty()) m.label = serie + " jours";
        return saveDaily(src, "jalon " + serie + " j : &f" + texte);
    }

    private static int mileAdd(CommandSourceStack src, int serie, String commande) {
        DailyRewardsConfigFile.Milestone m = milestone(serie);
        m.commands.add(strip(commande));
        return saveDaily(src, "jalon " + serie + " j : " + m.commands.size() + " commande(s)");
    }

    private static int mileClear(CommandSourceStack src, int serie) {
        milestone(serie).commands.clear();
        return saveDaily(src, "jalon " + serie + " j : commandes videes");
    }

    // --- /reward rang ---------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> rank() {
        // Rank ids are a single word. Suggestions are read from ConfigManager.ranks() on each
        // request, so they list whatever ranks the config holds at that moment.
        return Commands.literal("rang")
            .then(Commands.argument("rang", StringArgumentType.word())
                .suggests((ctx, b) -> {
                    for (RankLadderConfigFile.Rank r : ConfigManager.ranks().ranks) {
                        b.suggest(r.id);
                    }
                    return b.buildFuture();
                })
                .then(Commands.literal("texte")
                    .then(Commands.argument("texte", StringArgumentType.greedyString())
                        .executes(ctx -> rankText(ctx.getSource(),
                            StringArgumentType.getString(ctx, "rang"),
                            StringArgumentType.getString(ctx, "texte")))))
                .then(Commands.literal("commande")
                    .then(Commands.literal("ajouter")
                        .then(Commands.argument("commande", StringArgumentType.greedyString())
                            .executes(ctx -> rankAdd(ctx.getSource(),
                                StringArgumentType.getString(ctx, "rang"),
                                StringArgumentType.getString(ctx, "commande")))))
                    .then(Commands.literal("vider")
                        .executes(ctx -> rankClear(ctx.getSource(),
                            StringArgumentType.getString(ctx, "rang"))))));
    }

    /**
     * Matching ignores case and returns the first rank whose id matches. Callers print r.id rather
     * than the typed text, so typing "vip" confirms with the spelling stored in the config.
     */
    private static RankLadderConfigFile.Rank rankOf(CommandSourceStack src, String id) {
        for (RankLadderConfigFile.Rank r : ConfigManager.ranks().ranks) {
            if (r.id.equalsIgnoreCase(id)) return r;
        }
        fail(src, "Rang inconnu : " + id);
        return null;
    }

    private static int rankText(CommandSourceStack src, String id, String texte) {
        RankLadderConfigFile.Rank r = rankOf(src, id);
        if (r == null) return 0;
        r.rewardText = texte;
        return saveRanks(src, "rang " + r.id + " : &f" + texte);
    }

    private static int rankAdd(CommandSourceStack src, String id, String commande) {
        RankLadderConfigFile.Rank r = rankOf(src, id);
        if (r == null) return 0;
        r.rewardCommands.add(strip(commande));
        return saveRanks(src, "rang " + r.id + " : " + r.rewardCommands.size() + " commande(s)");
    }

    private static int rankClear(CommandSourceStack src, String id) {
        RankLadderConfigFile.Rank r = rankOf(src, id);
        if (r == null) return 0;
        r.rewardCommands.clear();
        return saveRanks(src, "rang " + r.id + " : commandes videes");
    }

    // --- /reward prestige -----------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> prestige() {
        // Prestige has a single reward and no lookup step, so these handlers cannot fail. They
        // write directly to the ranks config and then save it.
        return Commands.literal("prestige")
            .then(Commands.literal("texte")
                .then(Commands.argument("texte", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        ConfigManager.ranks().prestigeRewardText =
                            StringArgumentType.getString(ctx, "texte");
                        return saveRanks(ctx.getSource(), "prestige : texte mis a jour");
                    })))
            .then(Commands.literal("commande")
                .then(Commands.literal("ajouter")
                    .then(Commands.argument("commande", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // The list is read again from ConfigManager after the add so that the
                            // confirmation shows the new count.
                            ConfigManager.ranks().prestigeRewardCommands
                                .add(strip(StringArgumentType.getString(ctx, "commande")));
                            return saveRanks(ctx.getSource(),
                                "prestige : " + ConfigManager.ranks()
                                    .prestigeRewardCommands.size() + " commande(s)");
                        })))
                .then(Commands.literal("vider")
                    .executes(ctx -> {
                        ConfigManager.ranks().prestigeRewardCommands.clear();
                        return saveRanks(ctx.getSource(), "prestige : commandes videes");
                    })));
    }

    // --- utilitaires ----------------------------------------------------------

    private static int saveDaily(CommandSourceStack src, String what) {
        // Called only after the in-memory change, so the file that is written includes it.
        // Returning 1 becomes the command's success result.
        ConfigManager.saveDailyRewards();
        say(src, "&a" + what);
        return 1;
    }

    private static int saveRanks(CommandSourceStack src, String what) {
        // Same contract as saveDaily, but it persists the rank ladder config that holds both the
        // rank and prestige rewards.
        ConfigManager.saveRanks();
        say(src, "&a" + what);
        return 1;
    }

    /** Retire un eventuel "/" de tete pour stocker une commande sans slash. */
    private static String strip(String command) {
        // Trimming happens first, so " /tp" also loses its slash. Only one leading slash is
        // removed, so "//set" becomes "/set".
        String c = command.trim();
        return c.startsWith("/") ? c.substring(1) : c;
    }

    private static void say(CommandSourceStack src, String legacy) {
        // Messages go through LegacyText so that & colour codes are rendered, and the fixed gold
        // prefix is reset with &r before the caller's text. Passing true to sendSuccess lets the
        // feedback also be logged and relayed to other operators.
        src.sendSuccess(() -> LegacyText.parse("&6[Recompenses]&r " + legacy), true);
    }

    private static void fail(CommandSourceStack src, String message) {
        // Failures are built as a plain literal with a section-sign colour code instead of going
        // through LegacyText, so & sequences in the message, such as a typed rank id, are shown as
        // typed.
        src.sendFailure(Component.literal("§c[Recompenses] " + message));
    }
}
