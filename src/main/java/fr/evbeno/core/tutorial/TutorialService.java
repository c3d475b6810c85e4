package fr.evbeno.core.tutorial;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.TutorialConfigFile;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Moteur du parcours d'introduction.
 *
 * Chaque joueur actif occupe une salle du pool ({@link CellPool}), remise a neuf a son arrivee.
 * L'etape en cours est memorisee dans les donnees du joueur pour une reprise apres deconnexion.
 */
public final class TutorialService {

    private TutorialService() {
    }

    // Persistance par joueur (PlayerPersisted) : reprise apres deconnexion et parcours termine.
    private static final String KEY_DONE = "evbeno_tuto_done";
    /**
     * Its presence also decides whether promote resumes a run or starts a new one.
     */
    private static final String KEY_STEP = "evbeno_tuto_step";
    // Inventaire mis de cote le temps du parcours.
    private static final String KEY_INVENTORY = "evbeno_tuto_inv";
    // Position d'avant le parcours, pour y renvoyer le joueur a la fin.
    private static final String KEY_BACK_DIM = "evbeno_tuto_back_dim";
    private static final String KEY_BACK_X = "evbeno_tuto_back_x";
    private static final String KEY_BACK_Y = "evbeno_tuto_back_y";
    private static final String KEY_BACK_Z = "evbeno_tuto_back_z";

    // Intervalle, en ticks, entre deux passages de validation.
    private static final int PASS_TICKS = 10;

    /** Bloc de porte d'une etape : fermee tant que l'etape n'est pas acquise, ouverte ensuite. */
    private static final BlockState GATE = Blocks.IRON_BARS.defaultBlockState();
    /** Bloc « avance ici » pose au sol de la zone de briefing de l'etape en cours. */
    private static final BlockState MARKER = Blocks.LIGHT_BLUE_CONCRETE.defaultBlockState();

    /**
     * Etat d'un joueur en cours de tutoriel.
     */
    private static final class Session {
        int cell;
        int stepIndex;
        /** Tick de debut de l'etape en cours. */
        int stepStartTick;
        /** Tick du dernier rappel (etape qui traine). */
        int lastHintTick;
        /** Message « bloque ? » deja offert pour l'etape en cours. */
        boolean skipOffered;
        /** Briefing lu (entree dans la zone de briefing, ou etape sans zone). Les commandes de debut attendent tant que c'est faux. */
        boolean briefed;
        /** Tick auquel lancer les commandes de debut, ou -1 quand rien n'est en attente. */
        int pendingStartTick = -1;
        /** Les commandes temoin ont deja ete lancees une premiere fois pour cette etape. */
        boolean condPrimed;
        /** Dernier objet signale par noteUse. Efface a chaque briefing. */
        String usedItem = "";
        /** Recompenser a la fin. */
        boolean rewarded = true;
        /** Parcours complet force : les acquis deja obtenus ne sautent pas d'etape. */
        boolean forceAll;
        /**
         * One bar per session. It is shown only to its player and removed when the session ends.
         */
        final ServerBossEvent bar =
                new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /** Tag pose par les commandes temoin d'une etape COMMAND quand la condition est remplie. */
    public static final String COND_TAG = "evbeno_cond";

    private static final java.util.Map<UUID, Session> SESSIONS = new java.util.HashMap<>();

    /** Joueurs en attente d'une salle libre. */
    private static final java.util.Set<UUID> WAITING = new java.util.LinkedHashSet<>();

    private static int nextPassTick = 0;

    // ------------------------------------------------------------------ Demarrage / reprise / fin

    /** Demarre un parcours pour {@code player} dans une salle libre. Retourne false s'il n'a pas pu demarrer. */
    public static boolean start(ServerPlayer player, boolean rewarded) {
        return start(player, rewarded, false);
    }

    /**
     * Demarre un parcours. Lorsque {@code forceAll} est a vrai, seules les etapes liees a un
     * avancement d'un autre mod peuvent etre sautees d'avance, et l'avancement de l'etape est
     * revoque au briefing.
     */
    public static boolean start(ServerPlayer player, boolean rewarded, boolean forceAll) {
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        if (!cfg.enabled || cfg.steps.isEmpty()) {
            return false;
        }
        // At most one session per player. A second start does nothing.
        if (SESSIONS.containsKey(player.getUUID())) {
            return false;
        }
        ServerLevel targetLevel = level(player.server);
        if (targetLevel == null) {
            EvbenoCore.LOGGER.error(
                    "[EvbenoCore] Tutoriel : dimension {} introuvable, parcours ignore.", cfg.dimension);
            return false;
        }

        int cell = CellPool.allocate(player.getUUID());
        if (cell < 0) {
            // Pas de salle libre : le joueur entre tout seul des qu'une salle se libere.
            if (WAITING.add(player.getUUID())) {
                // add returns false when the player is already queued, so the message is sent once
                // per queue entry.
                player.sendSystemMessage(LegacyText.parse(
                        "&eToutes les salles sont occupees. Tu y entres des qu'une se libere."));
            }
            return false;
        }
        // The player may have been queued by an earlier attempt and now has a cell.
        WAITING.remove(player.getUUID());
        // Remet la salle a neuf avant d'y placer le joueur.
        CellCloner.reset(targetLevel, cell);

        // Stashing happens before the teleport, so the saved return position is the one from
        // before the tutorial.
        stash(player);

        Session session = new Session();
        session.cell = cell;
        session.rewarded = rewarded;
        session.forceAll = forceAll;
        // The session must be registered before beginStep, which can call finish and remove it
        // again when every step is already satisfied.
        SESSIONS.put(player.getUUID(), session);
        session.bar.addPlayer(player);

        teleport(player, targetLevel, cell, cfg.entryX, cfg.entryY, cfg.entryZ, cfg.entryYaw);
        beginStep(player, session, 0);
        return true;
    }

    /** Reprend le parcours d'un joueur a la derniere etape connue (apres une deconnexion). */
    public static boolean resume(ServerPlayer player) {
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        if (!cfg.enabled) {
            return false;
        }
        CompoundTag data = persisted(player);
        if (!data.contains(KEY_STEP)) {
            return false;
        }
        if (done(player)) {
            data.remove(KEY_STEP);
            save(player, data);
            return false;
        }
        // Clamps the stored id into 0..size-1, so a step removed from the config restarts at a
        // valid index. With no steps the index is 0, and beginStep finishes at once.
        int index = Math.max(0, Math.min(cfg.steps.size() - 1, cfg.indexOf(data.getString(KEY_STEP))));

        ServerLevel targetLevel = level(player.server);
        if (targetLevel == null) {
            return false;
        }
        int cell = CellPool.allocate(player.getUUID());
        if (cell < 0) {
            WAITING.add(player.getUUID());
            player.sendSystemMessage(LegacyText.parse(
                    "&eToutes les salles sont occupees. Tu reprends des qu'une se libere."));
            return false;
        }
        CellCloner.reset(targetLevel, cell);

        // A resumed session keeps the defaults: rewarded is true and forceAll is false. The
        // inventory and return position saved at the first start are still in PlayerPersisted,
        // because onLogout neither restores nor clears them.
        Session session = new Session();
        session.cell = cell;
        SESSIONS.put(player.getUUID(), session);
        session.bar.addPlayer(player);

        // Unlike start, nothing teleports here. The player is only moved if the step has a
        // checkpoint and they are outside their cell.
        beginStep(player, session, index);
        return true;
    }

    /** Conclut le parcours d'un joueur, lui rend son inventaire et le recompense. */
    public static void finish(ServerPlayer player) {
        // session is null when finish runs without an active session. The reward still goes out in
        // that case, because only a live session can turn it off.
        Session session = SESSIONS.remove(player.getUUID());
        if (session != null) {
            session.bar.removeAllPlayers();
        }
        CellPool.release(player.getUUID());

        CompoundTag data = persisted(player);
        data.remove(KEY_STEP);
        // The done flag is saved before the teleport and restore, so the completion is recorded
        // even if a later step throws.
        data.putBoolean(KEY_DONE, true);
        save(player, data);

        // Le joueur retrouve sa position et son inventaire avant les recompenses et les messages.
        back(player);
        restore(player);

        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        // Pas de recompense si la session a ete lancee sans.
        if (session == null || session.rewarded) {
            for (String command : cfg.rewardCommands) {
                run(player.server, command.replace("%player%", player.getGameProfile().getName()));
            }
        }
        for (String line : cfg.farewell) {
            player.sendSystemMessage(LegacyText.parse(line));
        }
        fr.evbeno.core.server.OnboardingService.event(player, "TUTORIAL_DONE");
        // The freed cell goes straight to the next player in the queue.
        promote(player.server);
    }

    /** Abandonne le parcours d'un joueur : il retrouve sa position et son inventaire. */
    public static void abandon(ServerPlayer player) {
        Session session = SESSIONS.remove(player.getUUID());
        if (session != null) {
            session.bar.removeAllPlayers();
        }
        CellPool.release(player.getUUID());
        back(player);
        restore(player);
        promote(player.server);
    }

    /** Deconnexion : on libere la salle mais on conserve l'etape en cours pour une reprise. */
    public static void onLogout(ServerPlayer player) {
        Session session = SESSIONS.remove(player.getUUID());
        if (session != null) {
            session.bar.removeAllPlayers();
        }
        CellPool.release(player.getUUID());
        // Le joueur quitte : s'il faisait la file, il n'a plus sa place.
        WAITING.remove(player.getUUID());
        promote(player.server);
    }

    /**
     * Declenche les recompenses de l'objectif en cours puis passe au suivant (ou finit le parcours).
     * Sert a la validation automatique comme au {@code /tuto etape} manuel.
     *
     * @return false si le joueur n'est pas dans le parcours ou que l'objectif est deja au-dela.
     */
    public static boolean advance(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return false;
        }
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        // An index past the last step means the session has no current step.
        if (session.stepIndex >= cfg.steps.size()) {
            return false;
        }
        TutorialConfigFile.Step step = cfg.steps.get(session.stepIndex);
        for (String command : step.onDone) {
            run(player.server, expand(command, player, session.cell));
        }

        int next = session.stepIndex + 1;
        if (next >= cfg.steps.size()) {
            finish(player);
        } else {
            beginStep(player, session, next);
        }
        return true;
    }

    /**
     * Complete l'objectif uniquement s'il est toujours l'etape attendue, afin qu'un declenchement
     * specialise ne puisse jamais avancer un autre objectif.
     */
    public static boolean complete(ServerPlayer player, String stepId) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return false;
        }
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        if (session.stepIndex >= cfg.steps.size()) {
            return false;
        }
        // The id comparison ignores case.
        if (!cfg.steps.get(session.stepIndex).id.equalsIgnoreCase(stepId)) {
            return false;
        }
        return advance(player);
    }

    // ------------------------------------------------------------------ Requetes

    public static boolean inTutorial(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /** Vrai si le joueur a deja termine le parcours. */
    public static boolean done(ServerPlayer player) {
        return persisted(player).getBoolean(KEY_DONE);
    }

    /** Indice de salle du joueur, ou -1. */
    public static int cellOf(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        return session == null ? -1 : session.cell;
    }

    /** Identifiant de l'etape en cours (chaine vide si aucune). */
    public static String currentStep(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        if (session == null || session.stepIndex >= cfg.steps.size()) {
            return "";
        }
        return cfg.steps.get(session.stepIndex).id;
    }

    // ------------------------------------------------------------------ Etapes

    /**
     * Entame une etape, en sautant celles que le joueur remplit deja. S'il y a une zone de
     * briefing, l'enonce et les commandes de debut attendent que le joueur y entre.
     */
    private static void beginStep(ServerPlayer player, Session session, int index) {
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        // Les etapes deja satisfaites sont validees d'office.
        int i = index;
        // The skip loop runs the onDone commands of each step it passes over, exactly as a normal
        // advance would. Reaching the end finishes the run.
        while (i < cfg.steps.size() && alreadySatisfied(player, session, cfg.steps.get(i))) {
            TutorialConfigFile.Step done = cfg.steps.get(i);
            for (String command : done.onDone) {
                run(player.server, expand(command, player, session.cell));
            }
            player.sendSystemMessage(LegacyText.parse("&7Tu as deja fait ca, on passe a la suite."));
            i++;
        }
        if (i >= cfg.steps.size()) {
            finish(player);
            return;
        }
        index = i;
        session.stepIndex = index;
        session.stepStartTick = player.server.getTickCount();
        session.lastHintTick = session.stepStartTick;
        session.skipOffered = false;

        TutorialConfigFile.Step step = cfg.steps.get(index);
        CompoundTag data = persisted(player);
        data.putString(KEY_STEP, step.id);
        save(player, data);
        // %done% is the index of the current step, which is the number of steps behind the player.
        // For example, step index 3 of 10 shows 3 and 10.
        session.bar.setName(LegacyText.parse(cfg.bossBarTitle
                .replace("%done%", String.valueOf(index))
                .replace("%total%", String.valueOf(cfg.steps.size()))));
        // Steps 3 of 10 give a progress of 0.3. The max(1, ...) keeps an empty list from dividing
        // by zero.
        session.bar.setProgress(Math.min(1f, (float) index / Math.max(1, cfg.steps.size())));

        // Portes : ouvertes avant l'etape en cours, fermees a partir d'elle.
        gates(player, session, index);
        // Repere au sol de l'etape en cours ; ceux des autres etapes sont restaures.
        markers(player, session, index);
        // dansSaSalle is false when no bounds are configured, so in that case a step with a
        // checkpoint always teleports the player there.
        if (step.hasCheckpoint() && !dansSaSalle(player, session)) {
            // Hors de sa salle, le joueur est replace au point de reprise de l'etape.
            ServerLevel level = level(player.server);
            if (level != null) {
                teleport(player, level, session.cell, step.checkpointX, step.checkpointY, step.checkpointZ,
                        step.checkpointYaw);
            }
        }
        // A step without a briefing zone is briefed at once. Otherwise its start commands wait
        // until the player enters the zone in tick.
        session.briefed = step.briefing == null;
        if (session.briefed) {
            brief(player, session, step);
        } else {
            // Etape avec zone de briefing : on indique ou aller.
            player.sendSystemMessage(LegacyText.parse(cfg.pointerText));
            player.displayClientMessage(LegacyText.parse(cfg.pointerText), true);
        }
    }

    /**
     * Lit l'enonce puis arme l'etape : titre, sous-titre, lignes de chat, conseil et commandes de
     * debut (ou leur delai). Appele a l'entree dans la zone de briefing, ou directement pour une
     * etape sans zone.
     */
    private static void brief(ServerPlayer player, Session session, TutorialConfigFile.Step step) {
        session.briefed = true;
        // The start tick is reset here, so TIMER, the hint delay and the skip offer all count from
        // the briefing, not from beginStep.
        session.stepStartTick = player.server.getTickCount();
        session.lastHintTick = session.stepStartTick;
        // skipOffered is reset as well, so the skip offer can appear once before the briefing and
        // again after it.
        session.skipOffered = false;
        if (!step.title.isBlank()) {
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    LegacyText.parse(step.title)));
        }
        if (!step.subtitle.isBlank()) {
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    LegacyText.parse(step.subtitle)));
        }
        for (String line : step.message) {
            player.sendSystemMessage(LegacyText.parse(line));
        }
        if (!step.hint.isBlank()) {
            player.displayClientMessage(LegacyText.parse(step.hint), true);
        }
        // Clearing the last used item and the witness tag keeps an action from the previous step
        // from completing this one.
        session.usedItem = "";
        session.condPrimed = false;
        player.removeTag(COND_TAG);
        // En mode force, l'avancement de l'etape est revoque pour qu'il ne soit pas satisfait d'avance.
        if (session.forceAll) {
            revoke(player, step);
        }
        if (step.onStartDelay > 0) {
            // The delay is in seconds and converted at 20 ticks per second. A delay of 3 runs the
            // commands 60 ticks after the briefing.
            session.pendingStartTick = session.stepStartTick + step.onStartDelay * 20;
        } else {
            session.pendingStartTick = -1;
            for (String command : step.onStart) {
                run(player.server, expand(command, player, session.cell));
            }
        }
    }

    // ------------------------------------------------------------------ Signalisation

    /**
     * Pose le repere au sol de l'etape en cours et son panneau « Avance ici », et restaure les
     * reperes des autres etapes.
     */
    private static void markers(ServerPlayer player, Session session, int index) {
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        ServerLevel level = level(player.server);
        if (level == null) {
            return;
        }
        BlockPos origin = CellPool.origin(session.cell);
        for (int i = 0; i < cfg.steps.size(); i++) {
            TutorialConfigFile.Box repere = cfg.steps.get(i).briefing;
            if (repere == null) {
                continue;
            }
            if (i != index) {
                // Other steps' briefing areas are restored from the cell template, which removes
                // their old markers.
                CellCloner.restore(level, session.cell, repere);
                continue;
            }
            // Only the lowest layer of the briefing box is painted, using the smaller of y1 and
            // y2.
            int y = Math.min(repere.y1, repere.y2);
            for (int x = Math.min(repere.x1, repere.x2); x <= Math.max(repere.x1, repere.x2); x++) {
                for (int z = Math.min(repere.z1, repere.z2); z <= Math.max(repere.z1, repere.z2); z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (level.getBlockState(pos) != MARKER) {
                        level.setBlock(pos, MARKER, Block.UPDATE_CLIENTS);
                    }
                }
            }
            panneau(player, origin, repere, y);
        }
    }

    private static void panneau(ServerPlayer player, BlockPos origin, TutorialConfigFile.Box repere, int y) {
        // Retire les panneaux proches du joueur avant d'en poser un nouveau.
        run(player.server,
                "execute at " + player.getGameProfile().getName()
                        + " run kill @e[type=minecraft:text_display,tag=" + MARKER_TAG + ",distance=..64]");
        // The sign goes over the centre of the box. For example, x1=2 and x2=4 give origin + 3.5,
        // which is the middle of the central block.
        double x = origin.getX() + (repere.x1 + repere.x2) / 2.0 + 0.5;
        double z = origin.getZ() + (repere.z1 + repere.z2) / 2.0 + 0.5;
        run(player.server, "execute in " + fr.evbeno.core.config.ConfigManager.tutorial().dimension
                + " run summon minecraft:text_display " + x + " " + (origin.getY() + y + 1.7) + " " + z
                + " {text:'{\"text\":\"Avance ici\",\"color\":\"yellow\",\"bold\":true}',"
                + "billboard:\"center\",see_through:1b,alignment:\"center\",Tags:[\"" + MARKER_TAG + "\"]}");
    }

    /** Tag des panneaux « Avance ici » du parcours. */
    private static final String MARKER_TAG = "evbeno_tuto_repere";

    /**
     * Ouvre les portes des etapes acquises et referme celles des etapes a venir.
     *
     * @param index index de l'etape en cours : les portes d'avant s'ouvrent, les autres se ferment.
     */
    private static void gates(ServerPlayer player, Session session, int index) {
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        ServerLevel level = level(player.server);
        if (level == null) {
            return;
        }
        BlockPos origin = CellPool.origin(session.cell);
        for (int i = 0; i < cfg.steps.size(); i++) {
            TutorialConfigFile.Box gate = cfg.steps.get(i).gate;
            if (gate == null) {
                continue;
            }
            // Gates of earlier steps open and the rest close. At index 2, the gates of steps 0 and
            // 1 become air, and step 2 onward become iron bars.
            BlockState state = i >= index ? GATE : Blocks.AIR.defaultBlockState();
            BlockPos ouverte = null;
            for (int x = Math.min(gate.x1, gate.x2); x <= Math.max(gate.x1, gate.x2); x++) {
                for (int y = Math.min(gate.y1, gate.y2); y <= Math.max(gate.y1, gate.y2); y++) {
                    for (int z = Math.min(gate.z1, gate.z2); z <= Math.max(gate.z1, gate.z2); z++) {
                        BlockPos pos = origin.offset(x, y, z);
                        // Block states are shared instances, so == compares them. Blocks already
                        // in the wanted state are left untouched, which avoids needless updates.
                        if (level.getBlockState(pos) == state) {
                            continue;
                        }
                        // Remembers one block that really went from bars to air, so the sound and
                        // particles play once per opened gate and never on gates that were already
                        // open.
                        if (state.isAir() && level.getBlockState(pos) == GATE) {
                            ouverte = pos;
                        }
                        level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                    }
                }
            }
            if (ouverte != null) {
                level.playSound(null, ouverte, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1f, 1.2f);
                level.sendParticles(ParticleTypes.END_ROD, ouverte.getX() + 0.5, ouverte.getY() + 0.5,
                        ouverte.getZ() + 0.5, 40, 1.2, 0.8, 0.2, 0.02);
            }
        }
    }

    // ------------------------------------------------------------------ Validation

    /**
     * Passage de validation, toutes les {@link #PASS_TICKS} ticks. Pour chaque parcours actif :
     * verifie le declenchement, rappelle si le joueur traine, propose la sortie.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        if (!cfg.enabled) {
            return;
        }
        int now = server.getTickCount();
        if (now < nextPassTick && nextPassTick - now <= PASS_TICKS) {
            return;
        }
        // Passes run every PASS_TICKS ticks, twice a second at 20 ticks per second. The next pass
        // is scheduled before the early returns, so an empty tutorial does not recheck every tick.
        nextPassTick = now + PASS_TICKS;
        if (SESSIONS.isEmpty()) {
            return;
        }
        ServerLevel level = level(server);
        if (level == null) {
            return;
        }

        // Iterates over a copy, because advance and finish remove entries from SESSIONS during the
        // pass.
        for (var it : new ArrayList<>(SESSIONS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(it.getKey());
            // A session whose player is not online is skipped, not ended. onLogout is what removes
            // it.
            if (player == null) {
                continue;
            }
            Session session = it.getValue();
            if (session.stepIndex >= cfg.steps.size()) {
                continue;
            }
            TutorialConfigFile.Step step = cfg.steps.get(session.stepIndex);

            // Ramene le joueur dans sa salle s'il en sort.
            keepInside(player, level, session, cfg, step);

            // Avant le briefing : on attend l'entree dans la zone, avec un rappel periodique.
            if (!session.briefed) {
                if (inZone(player, session, step.briefing)) {
                    brief(player, session, step);
                } else if (cfg.hintSeconds > 0 && now - session.lastHintTick >= cfg.hintSeconds * 20) {
                    session.lastHintTick = now;
                    player.displayClientMessage(LegacyText.parse(cfg.pointerText), true);
                }
                offerSkip(player, session, cfg, now);
                continue;
            }

            // Commandes de debut differees, une fois le delai ecoule.
            if (session.pendingStartTick >= 0 && now >= session.pendingStartTick) {
                session.pendingStartTick = -1;
                for (String command : step.onStart) {
                    run(player.server, expand(command, player, session.cell));
                }
            }

            if (triggered(player, session, step)) {
                // advance may end the session, so nothing else runs for this player on this pass.
                advance(player);
                continue;
            }
            if (cfg.hintSeconds > 0 && now - session.lastHintTick >= cfg.hintSeconds * 20) {
                session.lastHintTick = now;
                if (!step.hint.isBlank()) {
                    player.displayClientMessage(LegacyText.parse(step.hint), true);
                }
                for (String command : step.onHint) {
                    run(player.server, expand(command, player, session.cell));
                }
            }
            offerSkip(player, session, cfg, now);
        }
    }

    /** Propose la sortie apres un delai passe sur le meme objectif, une fois par etape. */
    private static void offerSkip(ServerPlayer player, Session session, TutorialConfigFile cfg, int now) {
        if (session.skipOffered || cfg.skipAfterSeconds <= 0) {
            return;
        }
        // skipAfterSeconds is counted from stepStartTick. With 60, the offer appears after 1200
        // ticks on the same step.
        if (now - session.stepStartTick < cfg.skipAfterSeconds * 20) {
            return;
        }
        session.skipOffered = true;
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal("Bloque ? ")
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                .append(net.minecraft.network.chat.Component.literal("[Passer cette etape]")
                        .withStyle(s -> s.withColor(net.minecraft.ChatFormatting.AQUA)
                                .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                        net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/tuto etape"))
                                .withHoverEvent(new net.minecraft.network.chat.HoverEvent(
                                        net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT,
                                        net.minecraft.network.chat.Component.literal("Passer a la suite du parcours")))))
        );
    }

    // ------------------------------------------------------------------ Confinement

    /**
     * Ramene le joueur au point de reprise de l'etape (ou a l'entree) s'il sort des limites de sa
     * salle. Sans limites configurees, le joueur reste libre.
     */
    private static void keepInside(ServerPlayer player, ServerLevel level, Session session,
                                   TutorialConfigFile cfg, TutorialConfigFile.Step step) {
        // The check only applies while the player is in the tutorial dimension. Bounds are
        // relative to the cell origin.
        if (player.level() != level) {
            return;
        }
        BlockPos origin = CellPool.origin(session.cell);
        double rx = player.getX() - origin.getX();
        double ry = player.getY() - origin.getY();
        double rz = player.getZ() - origin.getZ();
        // With no bounds configured, the player is never pulled back.
        if (cfg.bounds == null || cfg.bounds.contains(rx, ry, rz)) {
            return;
        }
        if (step.hasCheckpoint()) {
            teleport(player, level, session.cell, step.checkpointX, step.checkpointY, step.checkpointZ,
                    step.checkpointYaw);
        } else {
            teleport(player, level, session.cell, cfg.entryX, cfg.entryY, cfg.entryZ, cfg.entryYaw);
        }
    }

    /**
     * Fait entrer le premier joueur en ligne de la file d'attente ; les joueurs hors ligne
     * rencontres avant lui sont retires de la file.
     */
    private static void promote(net.minecraft.server.MinecraftServer server) {
        if (WAITING.isEmpty()) {
            return;
        }
        // Walks a copy, because entries are removed from WAITING during the loop.
        for (UUID id : new ArrayList<>(WAITING)) {
            ServerPlayer next = server.getPlayerList().getPlayer(id);
            if (next == null) {
                WAITING.remove(id);
                continue;
            }
            // The player leaves the queue before start or resume. If still no cell is free, those
            // calls add them again, and the LinkedHashSet puts them at the end.
            WAITING.remove(id);
            // Reprise si une etape est memorisee, sinon nouveau depart.
            if (persisted(next).contains(KEY_STEP)) {
                resume(next);
            } else {
                // A promoted fresh start is always rewarded and never forced.
                start(next, true);
            }
            // Only one player is promoted per call, matching the single cell that was just
            // released.
            return;
        }
    }

    // ------------------------------------------------------------------ Declencheurs

    /**
     * Vrai si le joueur remplit deja la condition de l'etape (zone, avancement ou objet) au moment
     * ou on la lui confie. En mode force, seuls les avancements d'autres mods comptent.
     */
    private static boolean alreadySatisfied(ServerPlayer player, Session session, TutorialConfigFile.Step step) {
        String trigger = step.trigger == null ? "" : step.trigger.trim().toUpperCase(Locale.ROOT);
        // In forced mode only foreign advancements may skip a step. Everything else must be done
        // again.
        if (session.forceAll && !etranger(step, trigger)) {
            return false;
        }
        return switch (trigger) {
            case "ADVANCEMENT" -> hasAdvancement(player, step.value);
            case "ITEM" -> hasItem(player, step.value, step.amount);
            case "ZONE" -> inZone(player, session, step.zone);
            default -> false;
        };
    }

    /** Efface l'avancement d'un declencheur, pour qu'il ne soit plus satisfait par avance (mode force). */
    private static void revoke(ServerPlayer player, TutorialConfigFile.Step step) {
        String trigger = step.trigger == null ? "" : step.trigger.trim().toUpperCase(Locale.ROOT);
        if (etranger(step, trigger)) {
            return;
        }
        if (!"ADVANCEMENT".equals(trigger)) {
            return;
        }
        if (step.value == null || step.value.isBlank()) {
            return;
        }
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(step.value.trim());
        if (id == null || id.getPath().isEmpty()) {
            return;
        }
        AdvancementHolder holder = player.server.getAdvancements().get(id);
        if (holder == null) {
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        if (!progress.isDone()) {
            return;
        }
        // The completed criteria are copied first, because revoking changes the progress being
        // iterated.
        java.util.List<String> criteria = new java.util.ArrayList<>();
        progress.getCompletedCriteria().forEach(criteria::add);
        for (String criterion : criteria) {
            player.getAdvancements().revoke(holder, criterion);
        }
    }

    /** Vrai si le declencheur vise un avancement etranger a notre namespace (incontrolable ici). */
    private static boolean etranger(TutorialConfigFile.Step step, String trigger) {
        if ("ADVANCEMENT".equals(trigger) && step.value != null) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.resources.ResourceLocation.tryParse(step.value.trim());
            // tryParse with no namespace gives "minecraft", so a bare path such as "foo" counts as
            // foreign. Only the "evbeno" namespace is treated as ours.
            return id != null && !"evbeno".equals(id.getNamespace());
        }
        return false;
    }

    private static boolean triggered(ServerPlayer player, Session session, TutorialConfigFile.Step step) {
        // A null trigger reads as "EXTERNAL", which matches no case, so such a step only moves on
        // through complete or advance. alreadySatisfied maps null to "" and likewise never skips
        // it.
        String trigger = step.trigger == null ? "EXTERNAL" : step.trigger.trim().toUpperCase(Locale.ROOT);
        return switch (trigger) {
            case "ADVANCEMENT" -> hasAdvancement(player, step.value);
            case "ITEM" -> hasItem(player, step.value, step.amount);
            case "ZONE" -> inZone(player, session, step.zone);
            // The comparison ignores case and surrounding spaces in the configured id. A blank
            // value never triggers.
            case "USE_ITEM" -> step.value != null && !step.value.isBlank()
                    && step.value.trim().equalsIgnoreCase(session.usedItem);
            // A missing or non-numeric value counts as 30 seconds, measured from the briefing. For
            // example, "45" needs 900 ticks.
            case "TIMER" -> player.server.getTickCount() - session.stepStartTick >= seconds(step.value) * 20;
            case "COMMAND" -> commandSucceeds(player, session, step.value);
            default -> false;
        };
    }

    /**
     * Declencheur COMMAND : {@code command} contient une ou plusieurs commandes (une par ligne)
     * qui posent le tag {@link #COND_TAG} sur le joueur quand la condition est remplie.
     *
     *   1. Le premier passage ne fait que lancer les commandes, sans lire leur resultat.
     *   2. Les passages suivants lisent le tag, l'effacent puis relancent les commandes.
     */
    private static boolean commandSucceeds(ServerPlayer player, Session session, String command) {
        if (command == null || command.isBlank()) {
            return false;
        }
        // The first pass only runs the witness commands. Their tag is read on the next pass,
        // PASS_TICKS later, so a COMMAND step can never succeed on the pass that primes it.
        if (!session.condPrimed) {
            session.condPrimed = true;
            player.removeTag(COND_TAG);
            runAll(player, session, command);
            return false;
        }
        // The tag read here was set by the commands of the previous pass. It is cleared before the
        // commands run again, so a stale tag never counts twice.
        boolean ok = player.getTags().contains(COND_TAG);
        player.removeTag(COND_TAG);
        runAll(player, session, command);
        return ok;
    }

    /**
     * Commands are split one per line, and blank lines are skipped.
     */
    private static void runAll(ServerPlayer player, Session session, String command) {
        for (String ligne : command.split("\n")) {
            if (ligne.isBlank()) {
                continue;
            }
            try {
                run(player.server, expand(ligne, player, session.cell));
            } catch (Exception e) {
                // Une ligne en echec n'arrete pas les suivantes.
                EvbenoCore.LOGGER.warn("[EvbenoCore] Tutoriel : commande temoin en echec : {}", ligne, e);
            }
        }
    }

    /**
     * Memorise la derniere action signalee pour le joueur, lue par le declencheur USE_ITEM.
     */
    public static void noteUse(ServerPlayer player, String itemId) {
        Session session = SESSIONS.get(player.getUUID());
        if (session != null) {
            session.usedItem = itemId;
        }
    }

    // ------------------------------------------------------------------ Conditions

    private static boolean dansSaSalle(ServerPlayer player, Session session) {
        ServerLevel level = level(player.server);
        if (level == null || player.level() != level) {
            return false;
        }
        TutorialConfigFile.Box bounds = fr.evbeno.core.config.ConfigManager.tutorial().bounds;
        if (bounds == null) {
            return false;
        }
        BlockPos origin = CellPool.origin(session.cell);
        return bounds.contains(player.getX() - origin.getX(), player.getY() - origin.getY(),
                player.getZ() - origin.getZ());
    }

    private static boolean inZone(ServerPlayer player, Session session, TutorialConfigFile.Box zone) {
        if (zone == null) {
            return false;
        }
        BlockPos origin = CellPool.origin(session.cell);
        return zone.contains(player.getX() - origin.getX(), player.getY() - origin.getY(),
                player.getZ() - origin.getZ());
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        net.minecraft.resources.ResourceLocation location =
                net.minecraft.resources.ResourceLocation.tryParse(id.trim());
        if (location == null || location.getPath().isEmpty()) {
            // Identifiant mal forme : rien n'est valide.
            return false;
        }
        AdvancementHolder holder = player.server.getAdvancements().get(location);
        if (holder == null) {
            return false;
        }
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    private static boolean hasItem(ServerPlayer player, String id, int amount) {
        if (id == null || id.isBlank()) {
            return false;
        }
        net.minecraft.resources.ResourceLocation location =
                net.minecraft.resources.ResourceLocation.tryParse(id.trim());
        if (location == null || location.getPath().isEmpty()) {
            return false;
        }
        net.minecraft.world.item.Item item =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(location);
        int found = 0;
        for (net.minecraft.world.item.ItemStack stack : player.getInventory().items) {
            if (stack.getItem() == item) {
                found += stack.getCount();
            }
        }
        // An amount of zero or less is treated as 1. Only the main inventory list is counted, not
        // armour or the offhand.
        return found >= Math.max(1, amount);
    }

    private static int seconds(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 30;
        }
    }

    // ------------------------------------------------------------------ Inventaire de cote

    /**
     * Met l'inventaire du joueur de cote et le vide, le temps du parcours.
     * Un inventaire deja mis de cote est d'abord rendu, pour ne jamais l'ecraser.
     */
    private static void stash(ServerPlayer player) {
        // Any inventory already set aside is given back first, so the save below never overwrites
        // it.
        restore(player);
        CompoundTag data = persisted(player);
        data.put(KEY_INVENTORY, player.getInventory().save(new ListTag()));
        // On memorise aussi ou le joueur se trouvait, pour l'y renvoyer a la fin du parcours.
        data.putString(KEY_BACK_DIM, player.level().dimension().location().toString());
        data.putDouble(KEY_BACK_X, player.getX());
        data.putDouble(KEY_BACK_Y, player.getY());
        data.putDouble(KEY_BACK_Z, player.getZ());
        save(player, data);
        // The inventory is cleared only after the snapshot is saved.
        player.getInventory().clearContent();
    }

    /** Rend l'inventaire mis de cote, sans toucher au reste du PlayerPersisted. */
    public static void restore(ServerPlayer player) {
        CompoundTag data = persisted(player);
        if (!data.contains(KEY_INVENTORY)) {
            return;
        }
        // Les objets obtenus pendant le parcours sont gardes, puis ajoutes a l'inventaire rendu.
        java.util.List<ItemStack> gains = new java.util.ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                gains.add(stack.copy());
            }
        }
        player.getInventory().clearContent();
        player.getInventory().load(data.getList(KEY_INVENTORY, net.minecraft.nbt.Tag.TAG_COMPOUND));
        for (ItemStack stack : gains) {
            // add() consomme la pile : ce qui ne rentre pas est lache devant le joueur.
            if (!player.getInventory().add(stack) && !stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
        // Pushes the rebuilt inventory to the client.
        player.inventoryMenu.broadcastChanges();
        data.remove(KEY_INVENTORY);
        save(player, data);
    }

    /** Renvoie le joueur dans le vrai monde, la ou il etait avant le parcours. */
    private static void back(ServerPlayer player) {
        CompoundTag data = persisted(player);
        net.minecraft.server.MinecraftServer server = player.server;

        // Point d'apparition configure pour la sortie du tutoriel, s'il est actif.
        if (fr.evbeno.core.config.ConfigManager.spawn().enabled
                && fr.evbeno.core.config.ConfigManager.spawn().afterTutorial
                && fr.evbeno.core.server.SpawnService.place(player)) {
            data.remove(KEY_BACK_DIM);
            data.remove(KEY_BACK_X);
            data.remove(KEY_BACK_Y);
            data.remove(KEY_BACK_Z);
            save(player, data);
            return;
        }

        net.minecraft.server.level.ServerLevel level = null;
        if (data.contains(KEY_BACK_DIM)) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.resources.ResourceLocation.tryParse(data.getString(KEY_BACK_DIM));
            if (id != null) {
                level = server.getLevel(net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.DIMENSION, id));
            }
        }
        // The spawn fallback is used when no position was saved, the saved dimension is not
        // loaded, or the saved position lies in the tutorial world itself, so the player never
        // returns into a cell.
        if (level == null || level == level(server)) {
            // Repli sur le spawn du monde.
            level = server.overworld();
            net.minecraft.core.BlockPos spawn = level.getSharedSpawnPos();
            player.teleportTo(level, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                    level.getSharedSpawnAngle(), 0f);
        } else {
            // Only the position was saved, so the player keeps their current facing.
            player.teleportTo(level, data.getDouble(KEY_BACK_X), data.getDouble(KEY_BACK_Y),
                    data.getDouble(KEY_BACK_Z), player.getYRot(), player.getXRot());
        }
        data.remove(KEY_BACK_DIM);
        data.remove(KEY_BACK_X);
        data.remove(KEY_BACK_Y);
        data.remove(KEY_BACK_Z);
        save(player, data);
    }

    // ------------------------------------------------------------------ Utilitaires

    /** Dimension du parcours (null si absente). */
    public static ServerLevel level(net.minecraft.server.MinecraftServer server) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation
                .tryParse(fr.evbeno.core.config.ConfigManager.tutorial().dimension.trim());
        // This is null when the configured dimension cannot be parsed or is not loaded. Callers
        // then skip the tutorial.
        if (id == null) {
            return null;
        }
        return server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, id));
    }

    /** Vrai si la dimension donnee est le monde du tutoriel. */
    public static boolean isTutorialLevel(net.minecraft.world.level.Level level) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation
                .tryParse(fr.evbeno.core.config.ConfigManager.tutorial().dimension.trim());
        return id != null && level.dimension().location().equals(id);
    }

    /** Vrai si la position est dans un volume constructible de la salle du joueur. */
    public static boolean canBuildAt(ServerPlayer player, net.minecraft.core.BlockPos pos) {
        int cell = cellOf(player);
        if (cell < 0) {
            return false;
        }
        net.minecraft.core.BlockPos origin = CellPool.origin(cell);
        double rx = pos.getX() - origin.getX();
        double ry = pos.getY() - origin.getY();
        double rz = pos.getZ() - origin.getZ();
        // Build volumes are relative to the cell origin. With no volumes configured, nothing can
        // be built.
        for (TutorialConfigFile.Box box : fr.evbeno.core.config.ConfigManager.tutorial().buildVolumes) {
            if (box.contains(rx, ry, rz)) {
                return true;
            }
        }
        return false;
    }

    private static void teleport(ServerPlayer player, ServerLevel level, int cell,
                                 double rx, double ry, double rz, float yaw) {
        player.teleportTo(level, CellPool.x(cell, rx), CellPool.y(cell, ry), CellPool.z(cell, rz),
                yaw, 0f);
    }

    /** Substitue le nom du joueur et les jetons de position de salle. */
    private static String expand(String command, ServerPlayer player, int cell) {
        net.minecraft.core.BlockPos origin = CellPool.origin(cell);
        // For example, cell 3 with its origin at (1000, 64, 0) turns %cellx% into 1000 and %cell%
        // into 3. "%cell%" never matches inside "%cellx%", so the order of these replacements does
        // not matter.
        return command
                .replace("%player%", player.getGameProfile().getName())
                .replace("%cell%", String.valueOf(cell))
                .replace("%cellx%", String.valueOf(origin.getX()))
                .replace("%celly%", String.valueOf(origin.getY()))
                .replace("%cellz%", String.valueOf(origin.getZ()));
    }

    private static void run(net.minecraft.server.MinecraftServer server, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        // Commands run from the server source at permission level 4 with output suppressed. Blank
        // commands are ignored.
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput().withPermission(4), command);
    }

    /**
     * getCompound hands back a fresh empty tag when "PlayerPersisted" is absent, so changes only
     * stick once save puts the tag back. Every writer here pairs persisted with save for that
     * reason.
     */
    private static CompoundTag persisted(ServerPlayer player) {
        return player.getPersistentData().getCompound("PlayerPersisted");
    }

    private static void save(ServerPlayer player, CompoundTag data) {
        player.getPersistentData().put("PlayerPersisted", data);
    }

    /** Efface toute progression du parcours. */
    public static void reset(ServerPlayer player) {
        CompoundTag data = persisted(player);
        data.remove(KEY_DONE);
        data.remove(KEY_STEP);
        save(player, data);
    }

    /**
     * Revoque les avancements de notre namespace deja obtenus, lies aux etapes ADVANCEMENT. Les
     * avancements des autres mods ne sont pas touches.
     *
     * @return les identifiants remis a zero.
     */
    public static java.util.List<String> revokeStepAdvancements(ServerPlayer player) {
        java.util.List<String> revoked = new java.util.ArrayList<>();
        for (TutorialConfigFile.Step step : fr.evbeno.core.config.ConfigManager.tutorial().steps) {
            if (!"ADVANCEMENT".equalsIgnoreCase(step.trigger == null ? "" : step.trigger.trim())) {
                continue;
            }
            if (step.value == null || step.value.isBlank()) {
                continue;
            }
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.resources.ResourceLocation.tryParse(step.value.trim());
            if (id == null || id.getPath().isEmpty()) {
                continue;
            }
            // Unlike revoke, this always skips foreign advancements, whatever the session mode.
            if (!"evbeno".equals(id.getNamespace())) {
                continue;
            }
            AdvancementHolder holder = player.server.getAdvancements().get(id);
            if (holder == null) {
                continue;
            }
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
            if (!progress.isDone()) {
                continue;
            }
            java.util.List<String> criteria = new java.util.ArrayList<>();
            progress.getCompletedCriteria().forEach(criteria::add);
            for (String criterion : criteria) {
                player.getAdvancements().revoke(holder, criterion);
            }
            revoked.add(id.toString());
        }
        return revoked;
    }

    /** Memorise l'etape atteinte sans avancer. */
    public static void remember(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return;
        }
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        if (session.stepIndex >= cfg.steps.size()) {
            return;
        }
        CompoundTag data = persisted(player);
        data.putString(KEY_STEP, cfg.steps.get(session.stepIndex).id);
        save(player, data);
    }

    /** Etat lisible du parcours (salles occupees, file d'attente). */
    public static List<String> status() {
        List<String> lines = new ArrayList<>();
        TutorialConfigFile cfg = fr.evbeno.core.config.ConfigManager.tutorial();
        lines.add("Parcours " + (cfg.enabled ? "actif" : "inactif") + ", " + cfg.steps.size() + " etape(s), "
                + CellPool.used() + "/" + cfg.cellCount + " salle(s) occupee(s).");
        for (var entry : CellPool.occupants().entrySet()) {
            lines.add("salle " + entry.getValue() + " : " + entry.getKey());
        }
        if (!WAITING.isEmpty()) {
            lines.add(WAITING.size() + " joueur(s) en attente.");
        }
        return lines;
    }
}
