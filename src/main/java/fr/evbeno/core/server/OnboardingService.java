package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.OnboardingConfigFile;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Les Premiers pas : onboarding OPTIONNEL, active par un toggle.
 *
 * <p>Invisible tant qu'il est desactive. Quand il est actif, il affiche une boss bar
 * de progression, donne des recompenses uniques a chaque etape reussie, propose un kit
 * de bienvenue, et peut ETENDRE un didacticiel existant avec l'etape
 * "TUTORIAL_DONE" — il ne remplace jamais le didacticiel, il observe sa fin.</p>
 *
 * <p>Le temps de jeu est lu dans {@code minecraft:play_time}, l'avancement dans
 * les vraies advancements du serveur, l'item dans l'inventaire.</p>
 */
public final class OnboardingService {
    private OnboardingService() {}

    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();
    private static final Map<UUID, Integer> JOINED_AT = new HashMap<>();
    private static final Map<UUID, Integer> LAST_REMINDER = new HashMap<>();

    /** Etapes actives, lues depuis la configuration d'onboarding. */
    private static List<OnboardingConfigFile.Step> steps() {
        boolean tutorial = ConfigManager.tutorial().enabled;
        List<OnboardingConfigFile.Step> out = new ArrayList<>();
        for (OnboardingConfigFile.Step step : ConfigManager.onboarding().steps) {
            // L'etape TUTORIAL_DONE depend du didacticiel : s'il est desactive,
            // on la retire de la liste vivante (pas de barre coincee).
            if (!tutorial && "TUTORIAL_DONE".equalsIgnoreCase(step.trigger)) {
                continue;
            }
            out.add(step);
        }
        return out;
    }

    private static final String KEY_DONE = "evbeno_onboarding_done";
    private static final String KEY_KIT = "evbeno_onboarding_kit";
    private static final String KEY_STARTED = "evbeno_onboarding_start";

    /** Verifications couteuses (avancements, inventaire...) : une fois toutes les ~5 s. */
    private static final int PASS_TICKS = 100;

    /** Prochain tick où les états coûteux sont réévalués (commun à tous les joueurs). */
    private static int nextPassTick = 0;

    /**
     * Signale un evenement explicite du jeu, declenche par d'autres systemes ;
     * toutes les etapes portant ce declencheur sont completees.
     */
    public static void event(ServerPlayer player, String trigger) {
        OnboardingConfigFile cfg = ConfigManager.onboarding();
        if (!cfg.enabled) {
            return;
        }
        for (OnboardingConfigFile.Step step : steps()) {
            if (trigger.equalsIgnoreCase(step.trigger)) {
                complete(player, step);
            }
        }
        // Fin de didacticiel => debloque le kit prevu pour ce moment.
        if ("TUTORIAL_DONE".equalsIgnoreCase(trigger)) {
            grantKit(player, "TUTORIAL_END");
        }
    }

    /** A la connexion : note l'heure, donne le kit joueur d'origine s'il n'a jamais joue. */
    public static void onLogin(ServerPlayer player) {
        OnboardingConfigFile cfg = ConfigManager.onboarding();
        if (!cfg.enabled) {
            return;
        }
        JOINED_AT.put(player.getUUID(), player.server.getTickCount());
        markStart(player);
        // A play time of zero ticks marks a player who has never played. The kit is still only
        // given if grant_on is FIRST_JOIN.
        if (player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) == 0) {
            grantKit(player, "FIRST_JOIN");
        }
        updateBar(player);
    }

    /** A la deconnexion : libere la barre. */
    public static void onLogout(ServerPlayer player) {
        ServerBossEvent bar = BARS.remove(player.getUUID());
        if (bar != null) {
            bar.removeAllPlayers();
        }
        JOINED_AT.remove(player.getUUID());
        LAST_REMINDER.remove(player.getUUID());
    }

    /** Passe periodique : etapes par equipements/stats, barre, rappel. */
    public static void tick(MinecraftServer server) {
        OnboardingConfigFile cfg = ConfigManager.onboarding();
        // Only the raw config list is checked here. steps() may still come out empty once
        // TUTORIAL_DONE is dropped.
        if (!cfg.enabled || cfg.steps.isEmpty()) {
            return;
        }
        List<OnboardingConfigFile.Step> steps = steps();

        // Avancement / item / temps de jeu sont des lectures lourdes : on ne les
        // reevalue qu'une fois toutes les ~5 s (pas tous les ticks, et partage pour
        // tous les joueurs).
        int now = server.getTickCount();
        if (now < nextPassTick && nextPassTick - now <= PASS_TICKS) {
            return;
        }
        // The schedule is shared by all players, so a reminder or state-based step can lag by up
        // to 100 ticks.
        nextPassTick = now + PASS_TICKS;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Set<String> done = done(player);
            // The done ids are already filtered to the live steps, so the counts compare like for
            // like. If every step was filtered out, 0 >= 0 treats the player as finished.
            if (done.size() >= steps.size()) {
                // Termine : on nettoie la barre et on ferme.
                ServerBossEvent bar = BARS.remove(player.getUUID());
                if (bar != null) {
                    bar.removeAllPlayers();
                }
                continue;
            }

            for (OnboardingConfigFile.Step step : steps) {
                if (done.contains(step.id.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                if (observed(player, step)) {
                    complete(player, step);
                }
            }

            updateBar(player);
            remind(player, cfg, now);
        }
    }

    /** Une etape basee sur l'etat (et non un evenement) est-elle remplie ? */
    private static boolean observed(ServerPlayer player, OnboardingConfigFile.Step step) {
        String trigger = step.trigger == null ? "" : step.trigger.trim().toUpperCase(Locale.ROOT);
        return switch (trigger) {
            // The value is in minutes. A blank, missing or non-numeric value falls back to 60.
            case "PLAYTIME" -> minutes(player) >= number(step.value, 60);
            case "ADVANCEMENT" -> hasAdvancement(player, step.value);
            case "ITEM" -> hasItem(player, step.value, step.amount);
            default -> false; // les autres arrivent par event()
        };
    }

    /** Rappel periodique tant que "Premiers pas" n'est pas fini. */
    private static void remind(ServerPlayer player, OnboardingConfigFile cfg, int now) {
        if (cfg.reminderMinutes <= 0) {
            return;
        }
        Integer joined = JOINED_AT.get(player.getUUID());
        if (joined == null) {
            return;
        }
        // Without a previous reminder the login tick is the baseline, so the first reminder waits
        // a full interval after joining.
        int last = LAST_REMINDER.getOrDefault(player.getUUID(), joined);
        // The interval is in ticks, for example 10 minutes * 60 * 20 = 12,000 ticks.
        if (now - last < cfg.reminderMinutes * 60 * 20) {
            return;
        }
        // The timestamp moves even when nothing remains, so the check is not repeated every pass.
        LAST_REMINDER.put(player.getUUID(), now);
        List<OnboardingConfigFile.Step> remaining = remaining(player);
        if (remaining.isEmpty()) {
            return;
        }
        player.sendSystemMessage(LegacyText.parse("&7Il te reste &f" + remaining.size()
                + " &7chose(s) a decouvrir : &f/premierspas"));
    }

    /**
     * Marque une etape accomplie : mémoire persistante, récompenses UNIQUES ce
     * passage-là, message. Renvoie {@code false} si elle l'était déjà.
     */
    public static boolean complete(ServerPlayer player, OnboardingConfigFile.Step step) {
        String id = step.id.toLowerCase(Locale.ROOT);
        Set<String> done = done(player);
        // Set.add is false for an id already done, so rewards, messages and stats fire once per
        // step.
        if (!done.add(id)) {
            return false;
        }
        // This saves the filtered set, and save keeps stored ids of steps no longer listed.
        // That includes the tutorial step while the tutorial is disabled.
        save(player, done);

        for (String command : step.rewardCommands) {
            run(player.server, command.replace("%player%", player.getGameProfile().getName()));
        }
        if (!step.message.isBlank()) {
            player.sendSystemMessage(LegacyText.parse(step.message));
        }

        OnboardingConfigFile cfg = ConfigManager.onboarding();
        if (done.size() >= steps().size()) {
            for (String line : cfg.completionMessage) {
                player.sendSystemMessage(LegacyText.parse(line));
            }
            for (String command : cfg.completionCommands) {
                run(player.server, command.replace("%player%", player.getGameProfile().getName()));
            }
            ServerBossEvent bar = BARS.remove(player.getUUID());
            if (bar != null) {
                bar.removeAllPlayers();
            }
        } else {
            updateBar(player);
        }
        UsageStats.inc("onboarding." + id);
        return true;
    }

    /** Variante pratique : complete l'etape portant cet identifiant. */
    public static boolean complete(ServerPlayer player, String stepId) {
        OnboardingConfigFile.Step step = ConfigManager.onboarding().step(stepId);
        return step != null && complete(player, step);
    }

    // ---- Kit de bienvenue (une seule fois par joueur) ----------------------

    /** Donne le kit si le bon {@code grant_on} est appele et qu'il n'a jamais ete donne. */
    public static boolean grantKit(ServerPlayer player, String moment) {
        OnboardingConfigFile.Kit kit = ConfigManager.onboarding().kit;
        if (!kit.enabled || !moment.equalsIgnoreCase(kit.grantOn)) {
            return false;
        }
        CompoundTag data = persisted(player);
        if (data.getBoolean(KEY_KIT)) {
            return false;                              // deja recu
        }
        data.putBoolean(KEY_KIT, true);
        // getCompound hands back a detached empty tag when the key is missing, so the compound
        // must be put back for the change to persist.
        player.getPersistentData().put("PlayerPersisted", data);

        for (String command : kit.commands) {
            run(player.server, command.replace("%player%", player.getGameProfile().getName()));
        }
        for (String line : kit.message) {
            player.sendSystemMessage(LegacyText.parse(line));
        }
        return true;
    }

    /** Permet de redonner le kit de bienvenue. */
    public static void resetKit(ServerPlayer player) {
        CompoundTag data = persisted(player);
        data.remove(KEY_KIT);
        player.getPersistentData().put("PlayerPersisted", data);
    }

    // ---- Boss bar -----------------------------------------------------------

    private static void updateBar(ServerPlayer player) {
        OnboardingConfigFile cfg = ConfigManager.onboarding();
        Set<String> done = done(player);
        // hideAfterMinutes counts play-time minutes since the stored start, or since 0 if no start
        // was ever stored.
        boolean wanted = cfg.showBossBar && done.size() < steps().size()
                && minutes(player) - startedAt(player) < cfg.hideAfterMinutes;

        if (!wanted) {
            ServerBossEvent existing = BARS.remove(player.getUUID());
            if (existing != null) {
                existing.removeAllPlayers();
            }
            return;
        }

        // The bar is created once per player and attached at creation. Logout, completion and
        // hiding are the only places that detach it.
        ServerBossEvent bar = BARS.computeIfAbsent(player.getUUID(), id -> {
            ServerBossEvent created = new ServerBossEvent(Component.empty(),
                    BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
            created.addPlayer(player);
            return created;
        });
        int total = steps().size();
        bar.setName(LegacyText.parse(cfg.bossBarTitle
                .replace("%done%", String.valueOf(done.size()))
                .replace("%total%", String.valueOf(total))));
        // Math.max avoids dividing by zero and Math.min caps the bar at full. For example, 3 of 8
        // steps gives 0.375.
        bar.setProgress(Math.min(1f, (float) done.size() / Math.max(1, total)));
    }

    /** Vue liste pour {@code /premierspas}. */
    public static List<Component> checklist(ServerPlayer player) {
        ConfigManager.onboarding();                  // garantit le catalogue
        Set<String> done = done(player);
        List<OnboardingConfigFile.Step> steps = steps();
        List<Component> lines = new ArrayList<>();
        lines.add(LegacyText.parse("&e&lPremiers pas &7(" + done.size() + "/" + steps.size() + ")"));
        for (OnboardingConfigFile.Step step : steps) {
            boolean ok = done.contains(step.id.toLowerCase(Locale.ROOT));
            lines.add(LegacyText.parse((ok ? "&a\u2714 &7" : "&8\u2718 &f") + step.label));
        }
        return lines;
    }

    /** Etapes encore a faire, pour le rappel. */
    public static List<OnboardingConfigFile.Step> remaining(ServerPlayer player) {
        Set<String> done = done(player);
        List<OnboardingConfigFile.Step> out = new ArrayList<>();
        for (OnboardingConfigFile.Step step : steps()) {
            if (!done.contains(step.id.toLowerCase(Locale.ROOT))) {
                out.add(step);
            }
        }
        return out;
    }

    public static Set<String> done(ServerPlayer player) {
        Set<String> out = new HashSet<>();
        ListTag list = persisted(player).getList(KEY_DONE, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getString(i).toLowerCase(Locale.ROOT));
        }
        // Ne compte que les etapes encore connues (un catalogue change).
        Set<String> known = new HashSet<>();
        for (OnboardingConfigFile.Step step : steps()) {
            known.add(step.id.toLowerCase(Locale.ROOT));
        }
        out.retainAll(known);
        return out;
    }

    /** Remet a zero la progression du joueur. */
    public static void reset(ServerPlayer player) {
        CompoundTag data = persisted(player);
        data.remove(KEY_DONE);
        // Resetting moves the start to the current play time, so the hide-after timer runs again.
        data.putInt(KEY_STARTED, minutes(player));
        player.getPersistentData().put("PlayerPersisted", data);
        updateBar(player);
    }

    // ---- Persistance (persistent data du joueur) ----------------------------

    private static void save(ServerPlayer player, Set<String> done) {
        Set<String> all = new HashSet<>(done);
        ListTag stored = persisted(player).getList(KEY_DONE, Tag.TAG_STRING);
        for (int i = 0; i < stored.size(); i++) {
            all.add(stored.getString(i).toLowerCase(Locale.ROOT));
        }
        ListTag list = new ListTag();
        for (String id : all) {
            list.add(StringTag.valueOf(id));
        }
        CompoundTag data = persisted(player);
        data.put(KEY_DONE, list);
        player.getPersistentData().put("PlayerPersisted", data);
    }

    private static CompoundTag persisted(ServerPlayer player) {
        return player.getPersistentData().getCompound("PlayerPersisted");
    }

    private static int startedAt(ServerPlayer player) {
        CompoundTag data = persisted(player);
        return data.contains(KEY_STARTED) ? data.getInt(KEY_STARTED) : 0;
    }

    /**
     * Memorise le debut (en minutes de jeu) pour un joueur qui n'a encore jamais joue,
     * une seule fois.
     */
    private static void markStart(ServerPlayer player) {
        CompoundTag data = persisted(player);
        if (data.contains(KEY_STARTED)) {
            return;
        }
        if (minutes(player) <= 0) {
            data.putInt(KEY_STARTED, 0);
            player.getPersistentData().put("PlayerPersisted", data);
            return;
        }
    }

    // ---- Lectures Vanilla ---------------------------------------------------

    private static int minutes(ServerPlayer player) {
        // PLAY_TIME is in ticks and integer division floors, so 72,000 ticks gives 60 minutes and
        // 71,999 gives 59.
        return player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) / 20 / 60;
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        ResourceLocation location = ResourceLocation.tryParse(id.trim());
        if (location == null || location.getPath().isEmpty()) {
            return false;
        }
        AdvancementHolder holder = player.server.getAdvancements().get(location);
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    private static boolean hasItem(ServerPlayer player, String id, int amount) {
        if (id == null || id.isBlank()) {
            return false;
        }
        ResourceLocation location = ResourceLocation.tryParse(id.trim());
        if (location == null || location.getPath().isEmpty()) {
            return false;
        }
        Item item = BuiltInRegistries.ITEM.get(location);
        int found = 0;
        // Only the main inventory list is counted, not armor or offhand slots.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() == item) {
                found += stack.getCount();
            }
        }
        // An amount of zero or less still requires one item.
        return found >= Math.max(1, amount);
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void run(MinecraftServer server, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        // Commands run as the server at permission level 4 with output suppressed. %player% has
        // already been replaced by the player's name.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack()
                .withSuppressedOutput().withPermission(4), command);
    }
}
