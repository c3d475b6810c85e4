/*
 * Keeps one in-memory object per JSON file under the recraftcore folder of the server config
 * directory, and load() refreshes all of them from disk in a fixed sequence. Each file goes
 * through loadOrCreate, which parses it with the shared Gson instance, writes defaults when the
 * file is missing, and hands versioned objects to migrateIfStale. market.json alone goes through
 * loadOnly, which never creates it. The save methods write back whatever object the matching field
 * holds, so callers change the object returned by the accessor and then call the save; load and
 * the saves are synchronized on the class so they do not interleave.
 */
package fr.evbeno.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Charge/écrit les fichiers de config de EvbenoCore dans
 * <srv>/config/recraftcore/. Chaque fichier est créé avec ses valeurs par défaut s'il
 * est absent, puis relu depuis le disque à chaque chargement.
 *
 * Un JSON par domaine, parsé avec Gson et tolérant (fichier illisible -> on garde les
 * défauts et on logge).
 */
public final class ConfigManager {

    /**
     * Pretty printing keeps the written files readable for hand editing. Disabling HTML escaping
     * matters because Gson otherwise writes & as a Unicode escape, which would mangle every colour
     * code such as &e in the texts.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Each field starts from its defaults, so the accessors return an object even before load()
     * has run; load() later assigns every one of these fields.
     */
    private static MenuConfigFile menu = MenuConfigFile.defaults();
    private static RulesConfigFile rules = RulesConfigFile.defaults();
    private static WarpsConfigFile warps = WarpsConfigFile.defaults();
    private static GuideConfigFile guide = GuideConfigFile.defaults();
    private static QuestGuideConfigFile questGuide = QuestGuideConfigFile.defaults();
    private static InfoConfigFile info = InfoConfigFile.defaults();
    private static DataSourcesConfigFile dataSources = DataSourcesConfigFile.defaults();
    private static InteractionConfigFile interaction = InteractionConfigFile.defaults();
    private static RewardsConfigFile rewards = RewardsConfigFile.defaults();
    private static SeasonGoalConfigFile seasonGoal = SeasonGoalConfigFile.defaults();
    private static RankLadderConfigFile ranks = RankLadderConfigFile.defaults();
    private static ProgressionConfigFile progression = ProgressionConfigFile.defaults();
    private static DailyRewardsConfigFile dailyRewards = DailyRewardsConfigFile.defaults();
    private static CosmeticsConfigFile cosmetics = CosmeticsConfigFile.defaults();
    private static NewsConfigFile news = NewsConfigFile.defaults();
    private static GroundItemsConfigFile groundItems = GroundItemsConfigFile.defaults();
    private static HologramsConfigFile holograms = HologramsConfigFile.defaults();
    private static TutorialConfigFile tutorial = TutorialConfigFile.defaults();
    private static BoardsConfigFile boards = BoardsConfigFile.defaults();
    private static OnboardingConfigFile onboarding = OnboardingConfigFile.defaults();
    private static NpcsConfigFile npcs = NpcsConfigFile.defaults();
    private static ZonesConfigFile zones = ZonesConfigFile.defaults();
    /**
     * Spawn uses its no-arg constructor instead of a defaults() factory, both here and as the
     * supplier passed in load().
     */
    private static SpawnConfigFile spawn = new SpawnConfigFile();
    private static MarketConfigFile market = MarketConfigFile.defaults();
    private static MobStackConfigFile mobStack = MobStackConfigFile.defaults();
    private static AfkConfigFile afk = AfkConfigFile.defaults();
    private static ServersConfigFile servers = ServersConfigFile.defaults();
    private static ReboxConfigFile rebox = ReboxConfigFile.defaults();
    private static TitlesConfigFile titles = TitlesConfigFile.defaults();
    private static RankShopConfigFile rankShop = RankShopConfigFile.defaults();
    private static WorldsConfigFile worlds = WorldsConfigFile.defaults();
    private static AfkPointsConfigFile afkPoints = AfkPointsConfigFile.defaults();
    private static GradesConfigFile grades = GradesConfigFile.defaults();
    private static KitsConfigFile kits = KitsConfigFile.defaults();
    private static HudConfigFile hud = HudConfigFile.defaults();

    private ConfigManager() {}

    public static Path dir() {
        // Resolved on every call rather than cached, so each load, read and write recomputes the
        // folder from the loader's config directory.
        return FMLPaths.CONFIGDIR.get().resolve("recraftcore");
    }

    /** (Re)charge tous les fichiers de config depuis le disque (création si absents). */
    public static synchronized void load() {
        // A failure to create the folder is only logged and loading carries on; each file then
        // falls back to its defaults when its own read or write fails.
        try {
            Files.createDirectories(dir());
        } catch (IOException e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Impossible de creer le dossier de config", e);
        }
        // Texts of files written by an older version are revised once, before they are read.
        TextRevision.run(dir());
        // Each file is loaded independently, so one unreadable file only resets that domain to its
        // defaults. The assignments replace the field references, so code still holding an object
        // from the previous load keeps seeing the old values.
        menu = loadOrCreate("menu.json", MenuConfigFile.class, MenuConfigFile::defaults);
        rules = loadOrCreate("rules.json", RulesConfigFile.class, RulesConfigFile::defaults);
        warps = loadOrCreate("warps.json", WarpsConfigFile.class, WarpsConfigFile::defaults);
        guide = loadOrCreate("guide.json", GuideConfigFile.class, GuideConfigFile::defaults);
        questGuide = loadOrCreate("questguide.json", QuestGuideConfigFile.class, QuestGuideConfigFile::defaults);
        info = loadOrCreate("info.json", InfoConfigFile.class, InfoConfigFile::defaults);
        dataSources = loadOrCreate("datasources.json", DataSourcesConfigFile.class, DataSourcesConfigFile::defaults);
        interaction = loadOrCreate("interaction.json", InteractionConfigFile.class, InteractionConfigFile::defaults);
        rewards = loadOrCreate("rewards.json", RewardsConfigFile.class, RewardsConfigFile::defaults);
        seasonGoal = loadOrCreate("seasongoal.json", SeasonGoalConfigFile.class, SeasonGoalConfigFile::defaults);
        ranks = loadOrCreate("ranks.json", RankLadderConfigFile.class, RankLadderConfigFile::defaults);
        progression = loadOrCreate("progression.json", ProgressionConfigFile.class, ProgressionConfigFile::defaults);
        dailyRewards = loadOrCreate("dailyrewards.json", DailyRewardsConfigFile.class, DailyRewardsConfigFile::defaults);
        cosmetics = loadOrCreate("cosmetics.json", CosmeticsConfigFile.class, CosmeticsConfigFile::defaults);
        news = loadOrCreate("news.json", NewsConfigFile.class, NewsConfigFile::defaults);
        groundItems = loadOrCreate("grounditems.json", GroundItemsConfigFile.class, GroundItemsConfigFile::defaults);
        holograms = loadOrCreate("holograms.json", HologramsConfigFile.class, HologramsConfigFile::defaults);
        tutorial = loadOrCreate("tutorial.json", TutorialConfigFile.class, TutorialConfigFile::defaults);
        boards = loadOrCreate("boards.json", BoardsConfigFile.class, BoardsConfigFile::defaults);
        onboarding = loadOrCreate("onboarding.json", OnboardingConfigFile.class, OnboardingConfigFile::defaults);
        npcs = loadOrCreate("npcs.json", NpcsConfigFile.class, NpcsConfigFile::defaults);
        zones = loadOrCreate("zones.json", ZonesConfigFile.class, ZonesConfigFile::defaults);
        spawn = loadOrCreate("spawn.json", SpawnConfigFile.class, SpawnConfigFile::new);
        // market.json n'est PAS créé si absent : le module reste éteint sans catalogue explicite.
        market = loadOnly("market.json", MarketConfigFile.class, MarketConfigFile::defaults);
        mobStack = loadOrCreate("mobstack.json", MobStackConfigFile.class, MobStackConfigFile::defaults);
        afk = loadOrCreate("afk.json", AfkConfigFile.class, AfkConfigFile::defaults);
        servers = loadOrCreate("servers.json", ServersConfigFile.class, ServersConfigFile::defaults);
        rebox = loadOrCreate("rebox.json", ReboxConfigFile.class, ReboxConfigFile::defaults);
        // The file on disk is titres.json even though the field and type say titles; renaming
        // either side would make load() create a new defaults file and ignore the existing one.
        titles = loadOrCreate("titres.json", TitlesConfigFile.class, TitlesConfigFile::defaults);
        rankShop = loadOrCreate("rankshop.json", RankShopConfigFile.class, RankShopConfigFile::defaults);
        worlds = loadOrCreate("worlds.json", WorldsConfigFile.class, WorldsConfigFile::defaults);
        afkPoints = loadOrCreate("afkpoints.json", AfkPointsConfigFile.class, AfkPointsConfigFile::defaults);
        grades = loadOrCreate("grades.json", GradesConfigFile.class, GradesConfigFile::defaults);
        kits = loadOrCreate("kits.json", KitsConfigFile.class, KitsConfigFile::defaults);
        hud = loadOrCreate("hud.json", HudConfigFile.class, HudConfigFile::defaults);
        // Réécrit mobstack.json si sa migration a modifié des entrées.
        if (mobStack.migrate()) write("mobstack.json", mobStack);
        // Idem pour rankshop.json, mis à jour vers la révision courante de la grille.
        if (rankShop.migrate()) write("rankshop.json", rankShop);
        EvbenoCore.LOGGER.info("[EvbenoCore] Configuration chargee ({}).", dir());
        // Sums product counts over all shops; for example, two shops with 3 and 5 products log 8
        // product(s) in 2 shop(s). When market.json is absent this reports the defaults object
        // returned by loadOnly.
        EvbenoCore.LOGGER.info("[EvbenoCore] Catalogues : Marche {} produit(s) dans {} boutique(s), saison {}.",
            market.shops.stream().mapToInt(sh -> sh.products.size()).sum(), market.shops.size(), market.season);
    }

    /**
     * Returns the parsed file, a regenerated defaults object, or fresh defaults. A file that
     * exists but parses to null or throws is never overwritten here, so it stays on disk while the
     * server runs on defaults; only a missing file is written.
     */
    private static <T> T loadOrCreate(String fileName, Class<T> type, Supplier<T> defaults) {
        Path path = dir().resolve(fileName);
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Gson builds the object through the type's no-arg constructor, so keys absent
                // from the JSON keep their initial field values; an empty file yields null rather
                // than an exception.
                T parsed = GSON.fromJson(reader, type);
                if (parsed != null) {
                    // Un fichier en version dépassée est sauvegardé puis régénéré.
                    return migrateIfStale(fileName, parsed, defaults);
                }
                EvbenoCore.LOGGER.warn("[EvbenoCore] {} vide/invalide, valeurs par defaut utilisees.", fileName);
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Erreur de lecture de {} : {}", fileName, e.toString());
            }
            // Reached after either the null warning or a caught exception; each call builds a new
            // defaults object.
            return defaults.get();
        }
        // For a missing file the defaults are stamped and written, so the administrator gets a
        // complete file to edit. For example, a first start creates afk.json with enabled true and
        // defaultMinutes 15.
        T def = defaults.get();
        // À la création, le fichier est marqué à la version courante.
        if (def instanceof Versioned v) v.setConfigVersion(v.currentVersion());
        write(fileName, def);
        return def;
    }

    /**
     * Si le fichier est en version dépassée, le sauvegarde à côté ({@code .bak-v<N>})
     * puis régénère les défauts. Si la sauvegarde échoue, le fichier est gardé tel quel.
     */
    private static <T> T migrateIfStale(String fileName, T parsed, Supplier<T> defaults) {
        // Types that do not implement Versioned are returned as parsed, so only versioned files
        // can be regenerated.
        if (!(parsed instanceof Versioned v)) return parsed;
        int found = v.configVersion();
        // A file at or above the current version is kept. For example, found 3 with current 3, or
        // a file already stamped 4, returns the parsed object untouched.
        if (found >= v.currentVersion()) return parsed;
        Path path = dir().resolve(fileName);
        // The backup name carries the version found, so warps.json at version 2 is copied to
        // warps.json.bak-v2. REPLACE_EXISTING means a later migration from the same version
        // overwrites that backup.
        Path backup = dir().resolve(fileName + ".bak-v" + found);
        try {
            Files.copy(path, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] {} est en version {} mais sa sauvegarde a echoue ({}) : "
                + "le fichier est GARDE tel quel.", fileName, found, e.toString());
            // Without a backup, the parsed content is returned and the file is left as it is, so
            // the same stale file is examined again on the next load.
            return parsed;
        }
        // The file's values are not merged: the regenerated file holds only defaults, stamped to
        // the current version so the next load keeps it.
        T def = defaults.get();
        if (def instanceof Versioned dv) dv.setConfigVersion(dv.currentVersion());
        write(fileName, def);
        EvbenoCore.LOGGER.warn("[EvbenoCore] {} etait en version {}, attendu {} : le fichier a ete regenere. "
            + "L'ancien est conserve dans {}.", fileName, found, v.currentVersion(), backup.getFileName());
        return def;
    }

    /** Charge le fichier s'il existe ; sinon garde les valeurs par défaut SANS l'écrire. */
    private static <T> T loadOnly(String fileName, Class<T> type, Supplier<T> defaults) {
        // Unlike loadOrCreate, this path never writes and applies no version check. A missing,
        // empty or unreadable file all fall back to defaults and leave the disk untouched.
        Path path = dir().resolve(fileName);
        if (!Files.exists(path)) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] {} absent : la fonction reste eteinte.", fileName);
            return defaults.get();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T parsed = GSON.fromJson(reader, type);
            if (parsed != null) return parsed;
            EvbenoCore.LOGGER.error("[EvbenoCore] {} vide ou invalide : la fonction reste eteinte.", fileName);
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Erreur de lecture de {} : {}", fileName, e.toString());
        }
        return defaults.get();
    }

    private static void write(String fileName, Object value) {
        Path path = dir().resolve(fileName);
        // Opens with the default options, which create the file or truncate an existing one. An
        // IOException is only logged with its stack trace: the in-memory value is unchanged and
        // the caller gets no signal.
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(value, writer);
        } catch (IOException e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Impossible d'ecrire {}", fileName, e);
        }
    }

    // --- Persistance ciblée ---

    public static synchronized void saveServers() { write("servers.json", servers); }

    /**
     * Each save serialises the object currently held in the field, so edits made through the
     * matching accessor are what gets written; being synchronized, a save cannot run in the middle
     * of load().
     */
    public static synchronized void saveMobStack() { write("mobstack.json", mobStack); }

    public static synchronized void saveInteraction() { write("interaction.json", interaction); }

    public static synchronized void saveTutorial() { write("tutorial.json", tutorial); }

    public static synchronized void saveZones() { write("zones.json", zones); }

    public static synchronized void saveNpcs() { write("npcs.json", npcs); }

    public static synchronized void saveBoards() { write("boards.json", boards); }

    public static synchronized void saveHolograms() { write("holograms.json", holograms); }

    public static synchronized void saveGroundItems() { write("grounditems.json", groundItems); }

    public static synchronized void saveDailyRewards() { write("dailyrewards.json", dailyRewards); }

    public static synchronized void saveRanks() { write("ranks.json", ranks); }

    /**
     * Only domains with a save method here are written back at runtime; the others change on disk
     * only when load() creates, regenerates or migrates them.
     */
    public static synchronized void saveAfkPoints() { write("afkpoints.json", afkPoints); }

    // --- Accesseurs ---

    public static HologramsConfigFile holograms() { return holograms; }

    /**
     * The accessors are not synchronized and simply return the current reference, which becomes
     * the new object after a reload.
     */
    public static TutorialConfigFile tutorial() { return tutorial; }

    public static BoardsConfigFile boards() { return boards; }

    public static OnboardingConfigFile onboarding() { return onboarding; }

    public static NpcsConfigFile npcs() { return npcs; }

    public static SpawnConfigFile spawn() { return spawn; }

    public static ZonesConfigFile zones() { return zones; }

    /**
     * May be a defaults object when market.json is absent, empty or unreadable, because loadOnly
     * never creates it.
     */
    public static MarketConfigFile market() { return market; }

    public static MobStackConfigFile mobStack() { return mobStack; }

    public static AfkConfigFile afk() { return afk; }

    public static ServersConfigFile servers() { return servers; }

    public static MenuConfigFile menu() { return menu; }

    public static RulesConfigFile rules() { return rules; }

    public static WarpsConfigFile warps() { return warps; }

    public static GuideConfigFile guide() { return guide; }

    public static QuestGuideConfigFile questGuide() { return questGuide; }

    public static InfoConfigFile info() { return info; }

    public static DataSourcesConfigFile dataSources() { return dataSources; }

    public static InteractionConfigFile interaction() { return interaction; }

    public static RewardsConfigFile rewards() { return rewards; }

    public static SeasonGoalConfigFile seasonGoal() { return seasonGoal; }

    public static RankLadderConfigFile ranks() { return ranks; }

    public static ProgressionConfigFile progression() { return progression; }

    public static DailyRewardsConfigFile dailyRewards() { return dailyRewards; }

    public static CosmeticsConfigFile cosmetics() { return cosmetics; }

    public static NewsConfigFile news() { return news; }

    public static GroundItemsConfigFile groundItems() { return groundItems; }

    public static ReboxConfigFile rebox() { return rebox; }

    public static TitlesConfigFile titles() { return titles; }

    public static RankShopConfigFile rankShop() { return rankShop; }

    public static WorldsConfigFile worlds() { return worlds; }

    public static AfkPointsConfigFile afkPoints() { return afkPoints; }

    public static GradesConfigFile grades() { return grades; }

    public static KitsConfigFile kits() { return kits; }

    public static HudConfigFile hud() { return hud; }
}
