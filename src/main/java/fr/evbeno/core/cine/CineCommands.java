/*
 * Builds the Brigadier "cine" subtree and sends each branch to CineService for playback, to
 * CineStore for the scenario and its saving, or to a local diagnostic. The editing commands
 * (anchor, key, clearkeys) change the scenario object returned by CineStore.scenario() in place,
 * then call persist, which writes it to disk and replies only after the write. check walks every
 * scene, samples its camera path through CinePath at evenly spaced instants, and collects problem
 * strings: the details go to the log and only the count goes to the sender. Handlers return 1 on
 * success and 0 on failure, except check, which returns the problem count.
 */
package fr.evbeno.core.cine;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.util.Da;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sous-commande cine : le metteur en scene et le diagnostic. {@code check}
 * recalcule les trajets et signale les ancres absentes, les cibles enfouies et
 * les cameras que les murs rapprochent.
 *
 * <p>Textes en francais, sans traduction.
 */
public final class CineCommands {

    /** Nombre d'intervalles controles le long d'une scene. */
    private static final int CHECK_POINTS = 24;
    /** Une camera rapprochee a moins de cette fraction de son recul compte comme tiree par un mur. */
    private static final double PULLED_SHARE = 0.5;
    /** Plafond des lignes ecrites dans le log. */
    private static final int CHECK_LOG_LIMIT = 40;

    private CineCommands() {
    }

    /**
     * Each optional joueur argument targets another player. Without it the sender must be a
     * player, or getPlayerOrException throws a syntax exception that Brigadier reports. play alone
     * accepts a third boolean, premier, which starts the film as for a newcomer.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.literal("cine")
                .then(Commands.literal("play")
                        .executes(c -> play(c, c.getSource().getPlayerOrException(), false))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(c -> play(c, EntityArgument.getPlayer(c, "joueur"), false))
                                .then(Commands.argument("premier", BoolArgumentType.bool())
                                        .executes(c -> play(c, EntityArgument.getPlayer(c, "joueur"),
                                                BoolArgumentType.getBool(c, "premier"))))))
                .then(Commands.literal("scene")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(c -> scene(c, c.getSource().getPlayerOrException()))
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> scene(c, EntityArgument.getPlayer(c, "joueur"))))))
                .then(Commands.literal("stop")
                        .executes(c -> stop(c, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(c -> stop(c, EntityArgument.getPlayer(c, "joueur")))))
                .then(Commands.literal("reload")
                        .executes(CineCommands::reload))
                .then(Commands.literal("anchor")
                        .then(Commands.argument("nom", StringArgumentType.word())
                                .executes(CineCommands::anchor)))
                .then(Commands.literal("key")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(CineCommands::key)))
                .then(Commands.literal("clearkeys")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(CineCommands::clearKeys)))
                .then(Commands.literal("status")
                        .executes(CineCommands::status))
                .then(Commands.literal("reset")
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(CineCommands::reset)))
                .then(Commands.literal("check")
                        .executes(CineCommands::check));
    }

    /**
     * newcomer true calls CineService.start with the flags true, false and 0, while false goes
     * through replay. The 1 or 0 returned is what Brigadier reports as the command result.
     */
    private static int play(CommandContext<CommandSourceStack> c, ServerPlayer player, boolean newcomer) {
        // Une reprise ordinaire passe par replay, qui refuse pendant un film ou un combat.
        boolean ok = newcomer ? CineService.start(player, true, false, 0) : CineService.replay(player);
        say(c, ok ? "\u00a77Film lanc\u00e9 pour \u00a7f" + player.getGameProfile().getName()
                : "\u00a7cFilm impossible, vois \u00a7f/recraftcore cine status");
        return ok ? 1 : 0;
    }

    /**
     * The id is parsed with StringArgumentType.word(), so a scene id with characters outside
     * Brigadier's unquoted set cannot be typed here.
     */
    private static int scene(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        String id = StringArgumentType.getString(c, "id");
        boolean ok = CineService.startScene(player, id);
        say(c, ok ? "\u00a77Sc\u00e8ne \u00a7f" + id + " \u00a77lanc\u00e9e."
                : "\u00a7cSc\u00e8ne inconnue ou film d\u00e9j\u00e0 en cours.");
        return ok ? 1 : 0;
    }

    private static int stop(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        boolean ok = CineService.abandon(player);
        say(c, ok ? "\u00a77Film arr\u00eat\u00e9." : "\u00a77Pas de film en cours.");
        return ok ? 1 : 0;
    }

    /**
     * load replaces the in-memory scenario only when the file parses to a non-null value, so
     * unsaved edits are lost on a successful reload. status then reports the new counts.
     */
    private static int reload(CommandContext<CommandSourceStack> c) {
        CineStore.load();
        return status(c);
    }

    /**
     * Pose une ancre a l'endroit meme du joueur. Les camera keys sont
     * exprimees en decalage de cette ancre.
     */
    private static int anchor(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "nom");
        CineScenario.Anchor anchor = new CineScenario.Anchor();
        anchor.dimension = player.level().dimension().location().toString();
        anchor.x = player.getX();
        // Eye height rather than feet, because key measures from getEyeY too: a key captured on
        // the anchor spot gets a y offset of 0.
        anchor.y = player.getEyeY();
        anchor.z = player.getZ();
        anchor.yaw = player.getYRot();
        anchor.pitch = player.getXRot();
        // put replaces an anchor of the same name, and the LinkedHashMap keeps the replaced entry
        // at its original position.
        CineStore.scenario().anchors.put(name, anchor);
        return persist(c, "\u00a77Ancre \u00a7f" + name + " \u00a77pos\u00e9e ici.");
    }

    /** Capture une camera key : la position du joueur en decalage de l'ancre, le regard tel quel. */
    private static int key(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        CineScenario.Scene scene = find(StringArgumentType.getString(c, "id"));
        if (scene == null) {
            return unknown(c);
        }
        // The offset is measured from the scene camera's anchor. The new Key's own anchor field
        // keeps its empty default.
        CineScenario.Anchor anchor = CineStore.scenario().anchors.get(scene.camera.anchor);
        if (anchor == null) {
            say(c, "\u00a7cCette sc\u00e8ne n'a pas d'ancre.");
            return 0;
        }
        CineScenario.Key key = new CineScenario.Key();
        // Example: an eye at (105.5, 70.62, -20) and an anchor at (100, 68, -25) give from = {5.5,
        // 2.62, 5}.
        key.from = new double[]{player.getX() - anchor.x, player.getEyeY() - anchor.y, player.getZ() - anchor.z};
        // look stays null, so the key stores only a direction.
        key.yaw = player.getYRot();
        key.pitch = player.getXRot();
        scene.camera.keys.add(key);
        // The count printed is the new list size, which is also the 1-based position of the added
        // key.
        return persist(c, "\u00a77Point \u00a7f" + scene.camera.keys.size() + " \u00a77ajout\u00e9 \u00e0 \u00a7f" + scene.id);
    }

    private static int clearKeys(CommandContext<CommandSourceStack> c) {
        CineScenario.Scene scene = find(StringArgumentType.getString(c, "id"));
        if (scene == null) {
            return unknown(c);
        }
        // Removes every key of the scene, and persist writes that to disk at once.
        scene.camera.keys.clear();
        return persist(c, "\u00a77Points de \u00a7f" + scene.id + " \u00a77effac\u00e9s.");
    }

    /**
     * The caller has already changed the scenario before this runs. On IOException the change
     * stays in memory but is not on disk, and the command returns 0.
     */
    private static int persist(CommandContext<CommandSourceStack> c, String done) {
        try {
            CineStore.save();
        } catch (IOException e) {
            say(c, "\u00a7c\u00c9criture impossible, vois la console.");
            EvbenoCore.LOGGER.error("[EvbenoCore] Film : sauvegarde du scenario echouee : {}", e.toString());
            return 0;
        }
        say(c, done);
        return 1;
    }

    /**
     * The last figure is the number of film sessions CineService currently reports.
     */
    private static int status(CommandContext<CommandSourceStack> c) {
        CineScenario s = CineStore.scenario();
        say(c, "\u00a77Film \u00a7f" + s.id + "\u00a77, actif \u00a7f" + s.enabled + "\u00a77, "
                + s.scenes.size() + " sc\u00e8nes, " + s.anchors.size() + " ancres, "
                + CineService.sessions() + " en cours.");
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "joueur");
        CineService.reset(player);
        say(c, "\u00a7f" + player.getGameProfile().getName() + " \u00a77peut revoir le film comme un nouveau.");
        return 1;
    }

    /** Verifie le scenario sans le jouer. */
    private static int check(CommandContext<CommandSourceStack> c) {
        CineScenario scenario = CineStore.scenario();
        List<String> problems = new ArrayList<>();
        // A named track that CineStore did not load, whether absent or unreadable, is reported
        // with the path it expects under the film folder.
        if (scenario.music != null && !scenario.music.isBlank() && CineStore.music() == null) {
            problems.add("musique absente, music/" + scenario.music.trim() + ".ogg");
        }

        for (CineScenario.Scene scene : scenario.scenes) {
            checkScene(c, scenario, scene, problems);
        }

        // Le detail part dans le log, avec un plafond de lignes.
        for (String problem : problems.subList(0, Math.min(problems.size(), CHECK_LOG_LIMIT))) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film check : {}", problem);
        }
        // The problem count is the full list size even when the log output was capped. The total
        // sums CineService.duration over every scene and is rounded to whole seconds.
        EvbenoCore.LOGGER.info("[EvbenoCore] Film check : {} scene(s), {} probleme(s), {} s au total.",
                scenario.scenes.size(), problems.size(), Math.round(total(scenario)));
        say(c, problems.isEmpty() ? "\u00a77Aucun probl\u00e8me."
                : "\u00a7c" + problems.size() + " probl\u00e8me(s), vois la console.");
        return problems.size();
    }

    private static double total(CineScenario scenario) {
        double seconds = 0;
        for (CineScenario.Scene scene : scenario.scenes) {
            seconds += CineService.duration(scene);
        }
        return seconds;
    }

    /**
     * Adds to the shared problems list so that check can report all scenes together.
     */
    private static void checkScene(CommandContext<CommandSourceStack> c, CineScenario scenario,
                                   CineScenario.Scene scene, List<String> problems) {
        // CineStore.voice returns null both for an empty name and for a voice that failed to load.
        // The empty case is excluded first, so only missing files are reported.
        if (scene.voice != null && !scene.voice.isEmpty() && CineStore.voice(scene.voice) == null) {
            problems.add(scene.id + " : voix absente, " + scene.voice);
        }
        if (scene.overlay != null) {
            for (String id : scene.overlay.ids) {
                // tryParse gives null for a malformed id, which counts as unknown. Overlay type
                // items is checked against the item registry; any other type is looked up in the
                // entity type registry.
                ResourceLocation rl = ResourceLocation.tryParse(id);
                boolean known = rl != null && ("items".equals(scene.overlay.type)
                        ? BuiltInRegistries.ITEM.containsKey(rl)
                        : BuiltInRegistries.ENTITY_TYPE.containsKey(rl));
                if (!known) {
                    problems.add(scene.id + " : id inconnu, " + id);
                }
            }
        }
        // Task scenes stop here. Only their anchor is checked, and an empty anchor is accepted. No
        // camera path is sampled.
        if (scene.task != null) {
            if (!scene.task.anchor.isEmpty() && !scenario.anchors.containsKey(scene.task.anchor)) {
                problems.add(scene.id + " : ancre de tache absente, " + scene.task.anchor);
            }
            return;
        }
        // hold cameras are not sampled for buried targets or walls.
        if ("hold".equals(scene.camera.type)) {
            return;
        }

        double seconds = CineService.duration(scene);
        // A null result means the anchor or its dimension could not be resolved, and sampling is
        // skipped.
        CineService.Resolved resolved = CineService.resolve(c.getSource().getServer(), scenario, scene, seconds);
        if (resolved == null) {
            problems.add(scene.id + " : ancre ou dimension absente");
            return;
        }
        ServerLevel level = resolved.level();
        int buried = 0;
        int pulled = 0;
        double wanted = 0;
        double free = 0;
        int guarded = 0;
        // i runs from 0 to 24 inclusive, which gives 25 samples and includes the first and last
        // instants. For a 6 s scene the samples fall every 0.25 s.
        for (int i = 0; i <= CHECK_POINTS; i++) {
            double t = seconds * i / CHECK_POINTS;
            CinePath.Pose pose = CinePath.sample(resolved.cam(), t);
            double[] target = CinePath.target(resolved.cam(), t);

            // Une cible dans un bloc plein est comptee comme enfouie.
            BlockPos aim = BlockPos.containing(target[0], target[1], target[2]);
            BlockState aimed = level.getBlockState(aim);
            // The air test comes first. A non-air block counts only if its collision shape is a
            // full cube, so slabs or open blocks at the aim point are not counted.
            if (!aimed.isAir() && aimed.isCollisionShapeFullBlock(level, aim)) {
                buried++;
            }
            // Only poses accepted by CinePath.guarded are measured. wanted sums the straight
            // camera-to-target distances, and free sums what CinePath.reach allows.
            if (CinePath.guarded(level, resolved.cam(), pose)) {
                // Straight-line distance from the sampled camera pose to its target.
                double length = Math.sqrt(Math.pow(pose.x() - target[0], 2) + Math.pow(pose.y() - target[1], 2) + Math.pow(pose.z() - target[2], 2));
                double reach = CinePath.reach(level, target, pose);
                wanted += length;
                free += reach;
                guarded++;
                // Example: a 12-block recul with a reach of 5 is below 12 * 0.5 = 6, so this point
                // counts as pulled.
                if (reach < length * PULLED_SHARE) {
                    pulled++;
                }
            }
        }
        // A single buried sample out of 25 is enough to report the scene.
        if (buried > 0) {
            problems.add(scene.id + " : cible dans un bloc, " + buried + "/" + (CHECK_POINTS + 1) + " points");
        }
        // (24 + 1) / 4 is integer division and gives 6, so at least 7 pulled points are needed.
        // The averages divide by guarded, which here is at least pulled and therefore non-zero.
        if (pulled > (CHECK_POINTS + 1) / 4) {
            problems.add(String.format(Locale.ROOT,
                    "%s : un mur rapproche la camera, %d/%d points, %.0f blocs libres en moyenne sur %.0f",
                    scene.id, pulled, CHECK_POINTS + 1, free / guarded, wanted / guarded));
        }
    }

    /**
     * Linear, case-sensitive search. If ids repeat, the first match wins; null means no match.
     */
    private static CineScenario.Scene find(String id) {
        for (CineScenario.Scene scene : CineStore.scenario().scenes) {
            if (scene.id.equals(id)) {
                return scene;
            }
        }
        return null;
    }

    private static int unknown(CommandContext<CommandSourceStack> c) {
        say(c, "\u00a7cSc\u00e8ne inconnue.");
        return 0;
    }

    /**
     * The text with § codes goes through Da.info. The false flag keeps the reply from being
     * relayed to other operators.
     */
    private static void say(CommandContext<CommandSourceStack> c, String legacy) {
        Component line = Da.info(legacy);
        c.getSource().sendSuccess(() -> line, false);
    }
}
