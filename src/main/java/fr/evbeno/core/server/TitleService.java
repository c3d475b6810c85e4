package fr.evbeno.core.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.TitlesConfigFile;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.TitlesS2C;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Titres cosmetiques : la possession est tenue par {@code TitleStore}, le
 * titre porte s'affiche comme suffixe LuckPerms pose par commande console.
 */
public final class TitleService {

    /** Priorite du suffixe LuckPerms. */
    private static final int PRIORITY = 100;

    private TitleService() {
    }

    /** Pousse au joueur le catalogue, ses titres et celui qu'il porte. */
    public static void sendWardrobe(ServerPlayer player) {
        TitlesConfigFile cfg = ConfigManager.titles();
        java.util.List<String> owned = fr.evbeno.core.data.TitleStore.owned(player.getUUID());
        java.util.List<TitlesS2C.Entry> out = new ArrayList<>();
        java.util.Set<String> listed = new java.util.HashSet<>();
        // Catalogue titles come first, in file order, then owned titles missing from the
        // catalogue.
        for (TitlesConfigFile.Title t : cfg.titles) {
            // Entries without an id are skipped. A missing label falls back to the id, and a null
            // family or suffix becomes "".
            if (t == null || t.id == null || t.id.isEmpty()) continue;
            listed.add(t.id);
            out.add(new TitlesS2C.Entry(t.id,
                    t.family == null ? "" : t.family,
                    t.label == null || t.label.isEmpty() ? t.id : t.label,
                    t.suffix == null ? "" : t.suffix,
                    owned.contains(t.id)));
        }

        // Un titre possede mais absent de titres.json est quand meme montre
        // au joueur, et signale dans le log.
        for (String id : owned) {
            if (id == null || id.isEmpty() || listed.contains(id)) continue;
            // The suffix is built from the id, and the entry is always marked as owned.
            out.add(new TitlesS2C.Entry(id, "hors catalogue", id, " &7[" + id + "]&r", true));
            EvbenoCore.LOGGER.warn("[EvbenoCore] Titre possede mais absent de titres.json : {}"
                            + " (joueur {}). Verifie que le fichier est bien deploye.",
                    id, player.getGameProfile().getName());
        }

        Net.toClient(player, new TitlesS2C(out,
                fr.evbeno.core.data.TitleStore.worn(player.getUUID()), cfg.price));
    }

    /** Le catalogue contient-il au moins un titre ? */
    public static boolean available() {
        return !ConfigManager.titles().titles.isEmpty();
    }

    // =========================================================================
    // Attribution
    // =========================================================================

    /**
     * Attribue et porte le titre {@code titleId} au joueur {@code name},
     * connecte ou non. Hors ligne, le pseudo est resolu par
     * {@link GameProfileCache}. {@code feedback} dit ce qui a eu lieu.
     */
    public static void grant(MinecraftServer server, String name, String titleId,
                              java.util.function.Consumer<String> feedback) {
        // An unknown title is rejected before any player lookup.
        var title = ConfigManager.titles().byId(titleId);
        if (title == null) {
            feedback.accept("&cTitre inconnu : &f" + titleId);
            return;
        }

        // 1) En ligne : uuid et pseudo canonique directs.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            // The online profile gives the canonical name that LuckPerms commands will use.
            apply(server, online.getUUID(), online.getGameProfile().getName(), title, true, feedback);
            return;
        }

        // 2) Hors ligne : resolu via le cache de profils.
        GameProfileCache cache = server.getProfileCache();
        if (cache == null) {
            feedback.accept("&cImpossible de resoudre &f" + name + "&c : cache de profils indisponible.");
            return;
        }
        // The cache lookup runs off the server thread. server.execute brings the result back, so
        // apply, TitleStore and feedback run on the server thread, after grant has returned.
        CompletableFuture.supplyAsync(() -> cache.get(name))
            .whenComplete((profile, error) -> server.execute(() -> {
                if (error != null) {
                    EvbenoCore.LOGGER.error("[EvbenoCore] Titres : resolution de {} impossible : {}", name, error.toString());
                    feedback.accept("&cImpossible de resoudre &f" + name + "&c.");
                    return;
                }
                // Guards against a null Optional from the cache.
                Optional<GameProfile> found = profile == null ? Optional.empty() : profile;
                if (found.isEmpty()) {
                    EvbenoCore.LOGGER.error("[EvbenoCore] Titres : pseudo {} introuvable, titre {} NON attribue.", name, titleId);
                    feedback.accept("&cPseudo inconnu : &f" + name + "&c. Titre non attribue.");
                    return;
                }
                // Uses the cached canonical name, not the name as it was typed.
                apply(server, found.get().getId(), found.get().getName(), title, true, feedback);
            }));
    }

    /** Enregistre la possession (si demande) puis pose le suffixe. */
    private static void apply(MinecraftServer server, java.util.UUID uuid, String name,
                               TitlesConfigFile.Title title, boolean grantOwnership,
                               java.util.function.Consumer<String> feedback) {
        // With grantOwnership false, isNew is true and nothing is written. Ownership is recorded
        // before wear(), because wear() refuses unowned titles. If LuckPerms then refuses, the
        // ownership stays.
        boolean isNew = !grantOwnership || fr.evbeno.core.data.TitleStore.own(uuid, name, title.id);
        if (!wear(server, uuid, name, title.id)) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Titres : {} non pose sur {}, LuckPerms a refuse.", title.id, name);
            feedback.accept("&cLe titre &f" + title.label + "&c n'a pas pu etre pose. Voir le log.");
            return;
        }
        if (isNew) {
            EvbenoCore.LOGGER.info("[EvbenoCore] Titres : {} recoit {} et le porte.", name, title.id);
            feedback.accept("&aTitre &f" + title.label + "&a attribue a &f" + name + "&a.");
        } else {
            EvbenoCore.LOGGER.info("[EvbenoCore] Titres : {} possedait deja {}, repose sans rien ajouter.", name, title.id);
            feedback.accept("&eTitre &f" + title.label + "&e deja possede par &f" + name + "&e, repose.");
        }
    }

    // =========================================================================
    // Pose
    // =========================================================================

    public static boolean wear(MinecraftServer server, java.util.UUID uuid, String name, String titleId) {
        var title = ConfigManager.titles().byId(titleId);
        // Refuses unknown or unowned titles without running any command.
        if (title == null || !fr.evbeno.core.data.TitleStore.owns(uuid, title.id)) return false;
        // Le suffixe est passe entre guillemets : un guillemet dans la chaine
        // casserait la commande.
        if (title.suffix.indexOf('"') >= 0) {
            EvbenoCore.LOGGER.error(
                    "[EvbenoCore] Titres : le suffixe de {} contient un guillemet, titre non pose.", titleId);
            return false;
        }
        // The clear runs first so only one suffix remains. Thanks to &&, setsuffix is skipped if
        // the clear fails. Example: lp user Name meta setsuffix 100 "<suffix>".
        boolean ok = run(server, "lp user " + name + " meta clear suffix")
                && run(server, "lp user " + name + " meta setsuffix " + PRIORITY + " \"" + title.suffix + "\"");
        // Le titre porte n'est enregistre que si LP a accepte.
        if (ok) fr.evbeno.core.data.TitleStore.setWorn(uuid, title.id);
        return ok;
    }

    /** Retire un titre. Si c'etait celui qui etait porte, le suffixe part
     *  avec lui. */
    public static boolean revoke(MinecraftServer server, java.util.UUID uuid, String name, String titleId) {
        var result = fr.evbeno.core.data.TitleStore.revoke(uuid, titleId);
        // Only removing the worn title clears the suffix, and the result of unwear is ignored. Any
        // actual removal returns true.
        if (result == fr.evbeno.core.data.TitleStore.Revoked.REMOVED_WORN) unwear(server, uuid, name);
        return result != fr.evbeno.core.data.TitleStore.Revoked.NOT_OWNED;
    }

    public static boolean unwear(MinecraftServer server, java.util.UUID uuid, String name) {
        boolean ok = run(server, "lp user " + name + " meta clear suffix");
        // "" means no title is worn, which is what reapply tests for.
        if (ok) fr.evbeno.core.data.TitleStore.setWorn(uuid, "");
        return ok;
    }

    /** Repose le titre que porte le joueur, s'il en porte un. */
    public static void reapply(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        String worn = fr.evbeno.core.data.TitleStore.worn(player.getUUID());
        if (worn.isEmpty()) return;
        // wear() checks ownership again, so a title revoked in the meantime is not reposed.
        wear(server, player.getUUID(), player.getGameProfile().getName(), worn);
    }

    /**
     * Execute une commande en console. Faux si elle ne s'analyse pas
     * entierement ou si son execution leve une exception.
     */
    private static boolean run(MinecraftServer server, String command) {
        try {
            // Level 4 lets the console run lp commands, and output is suppressed so nothing is
            // echoed.
            CommandSourceStack console = server.createCommandSourceStack()
                    .withPermission(4)
                    .withSuppressedOutput();

            ParseResults<CommandSourceStack> parsed = server.getCommands()
                    .getDispatcher().parse(command, console);
            // Parsing first catches an unknown command, for example when LuckPerms is absent, and
            // trailing unparsed input before anything runs. true only means the command parsed and
            // ran without throwing here.
            if (!parsed.getExceptions().isEmpty() || parsed.getReader().canRead()) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Titres : LuckPerms a refuse la commande. Le mod est-il present ?");
                return false;
            }

            server.getCommands().performPrefixedCommand(console, command);
            return true;
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Titres : commande LuckPerms echouee : {}", e.toString());
            return false;
        }
    }
}
