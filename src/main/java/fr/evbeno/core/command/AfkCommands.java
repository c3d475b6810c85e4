/*
 * Registers the player and admin chat commands for AFK points, the rank shop, teleporting to the
 * AFK area, and managing AFK zones, then handles each one. Every handler reads or writes shared
 * state held by ConfigManager and ProgressionStore. Zone changes are saved with
 * ConfigManager.saveZones and then ZoneService.reset is called. Rank purchases and teleports are
 * passed on to RankShopService and TeleportService. Handlers return 1 on success and 0 when they
 * refuse, so Brigadier reports a result count.
 */
package fr.evbeno.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.evbeno.core.config.AfkPointsConfigFile;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.RankShopConfigFile;
import fr.evbeno.core.config.ZonesConfigFile;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenScreenS2C;
import fr.evbeno.core.network.RankTiersS2C;
import fr.evbeno.core.server.AfkPointsService;
import fr.evbeno.core.server.Perms;
import fr.evbeno.core.server.RankShopService;
import fr.evbeno.core.server.TeleportService;
import fr.evbeno.core.server.ZoneService;
import fr.evbeno.core.tutorial.TutorialService;
import fr.evbeno.core.util.Da;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player commands for AFK points, the rank shop and /afk, plus the "recraftcore"
 * admin node for AFK zones and points.
 */
public final class AfkCommands {

    /**
     * Permission node checked by showOther before a player may view another player's points; a
     * player looking at themselves, or the console, does not need it.
     */
    public static final String NODE_OTHERS = "evbeno.afkpoints.others";

    /**
     * Holds only static command handlers, so it is never instantiated.
     */
    private AfkCommands() {
    }

    /**
     * Builds four root literals on the dispatcher. The "recraftcore" tree and its "afkzone" and
     * "afkpoints" branches each require permission level 2, so those subcommands stay hidden from
     * normal players. Argument names are given in French ("joueur", "rang", "nom", "de", "a",
     * "n"), and the lambdas must fetch them by exactly those strings.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {

        // With no argument the command reports the caller's own balance; getPlayerOrException
        // makes it fail for the console. The "joueur" branch goes through showOther's permission
        // check.
        d.register(Commands.literal("afkpoints")
                .executes(c -> show(c.getSource(), c.getSource().getPlayerOrException()))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .executes(c -> showOther(c.getSource(),
                                EntityArgument.getPlayer(c, "joueur")))));

        // The bare command opens the client-side screen, "liste" prints the shop in chat, and
        // "acheter <rang>" asks for confirmation. Only the "confirmer" suffix passes
        // confirmed=true, so a purchase takes two steps.
        d.register(Commands.literal("rangs")
                .executes(c -> openRanks(c.getSource().getPlayerOrException()))
                .then(Commands.literal("liste")
                        .executes(c -> listRanks(c.getSource().getPlayerOrException())))
                .then(Commands.literal("acheter")
                        .then(Commands.argument("rang", StringArgumentType.word())
                                .executes(c -> buy(c.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(c, "rang"), false))
                                .then(Commands.literal("confirmer")
                                        .executes(c -> buy(c.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(c, "rang"), true))))));

        d.register(Commands.literal("afk")
                .executes(c -> goToAfk(c.getSource().getPlayerOrException())));

        // The name-only form of "set" passes null corners, which tells setZone to use the corners
        // the player stored earlier. The two-position form uses getLoadedBlockPos, so both corners
        // must be in loaded chunks.
        d.register(Commands.literal("recraftcore").requires(s -> s.hasPermission(2))
                .then(Commands.literal("afkzone").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("list")
                                .executes(c -> listZones(c.getSource())))
                        .then(Commands.literal("spawn")
                                .executes(c -> setSpot(c.getSource())))
                        .then(Commands.literal("set")
                                .then(Commands.argument("nom", StringArgumentType.word())
                                        .executes(c -> setZone(c.getSource(),
                                                StringArgumentType.getString(c, "nom"), null, null))
                                        .then(Commands.argument("de", BlockPosArgument.blockPos())
                                                .then(Commands.argument("a", BlockPosArgument.blockPos())
                                                        .executes(c -> setZone(c.getSource(),
                                                                StringArgumentType.getString(c, "nom"),
                                                                BlockPosArgument.getLoadedBlockPos(c, "de"),
                                                                BlockPosArgument.getLoadedBlockPos(c, "a")))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("nom", StringArgumentType.word())
                                        .executes(c -> removeZone(c.getSource(),
                                                StringArgumentType.getString(c, "nom"))))))
                .then(Commands.literal("afkpoints").requires(s -> s.hasPermission(2))
                        .then(points("give", 1, false, false))
                        .then(points("take", 1, true, false))
                        .then(points("set", 0, false, true))));
    }

    /**
     * Builds one "<name> <joueur> <n>" subcommand and passes the amount to
     * EvbenoCoreCommands.changePoints. With negate the amount is sent as negative, so "take Alex
     * 5" becomes -5. The set flag tells changePoints to treat n as the new total rather than a
     * change.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> points(String name, long min,
                                                                     boolean negate, boolean set) {
        return Commands.literal(name)
                .then(Commands.argument("joueur", EntityArgument.player())
                        .then(Commands.argument("n", LongArgumentType.longArg(min))
                                .executes(c -> EvbenoCoreCommands.changePoints(c.getSource(),
                                        EntityArgument.getPlayer(c, "joueur"),
                                        negate ? -LongArgumentType.getLong(c, "n")
                                                : LongArgumentType.getLong(c, "n"), set))));
    }

    // ---- /afkpoints --------------------------------------------------------------------------

    private static int show(CommandSourceStack source, ServerPlayer player) {
        // Shown only to the caller through TeleportService.send, with "Tu as" as the subject of
        // the sentence.
        TeleportService.send(player, summary(player, "Tu as"));
        return 1;
    }

    private static int showOther(CommandSourceStack source, ServerPlayer target) {
        // getPlayer returns null for the console or a command block, so those sources skip the
        // permission check.
        ServerPlayer asker = source.getPlayer();
        if (asker != null && asker != target && !Perms.has(asker, NODE_OTHERS)) {
            TeleportService.send(asker, "§cReserve au staff.");
            return 0;
        }
        String line = summary(target, target.getGameProfile().getName() + " a");
        // The reply goes to whoever ran the command, not to the target, and the false flag means
        // it is not echoed to other operators.
        source.sendSuccess(() -> Da.info(Component.literal("§7[Evbeno Core] " + line)), false);
        return 1;
    }

    /**
     * Builds a coloured one-line status: the whole-point balance, the current gain multiplier
     * formatted by AfkPointsService.number, and the seconds of gain still allowed today, converted
     * to readable text by TeleportService.human. The who argument becomes the subject, so it must
     * already include the verb.
     */
    private static String summary(ServerPlayer player, String who) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        return "§7" + who + " §e" + pr.wholePoints() + " points§7, gain x"
                + AfkPointsService.number(AfkPointsService.multiplier(player))
                + ", encore §f" + TeleportService.human(AfkPointsService.secondsLeftToday(player))
                + "§7 de gain aujourd'hui.";
    }

    // ---- rank shop -------------------------------------------------------------------------

    private static int listRanks(ServerPlayer player) {
        RankShopConfigFile cfg = ConfigManager.rankShop();
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        // An empty shop returns 0 so the command counts as failed and prints no header.
        if (cfg.tiers.isEmpty()) {
            TeleportService.send(player, "§7Aucun rang en vente.");
            return 0;
        }

        player.sendSystemMessage(Da.info(
                Component.literal("§7[Evbeno Core] §fRangs §7(tu as §e" + pr.wholePoints() + " points§7)")));
        // The index i is passed to RankShopService.state because a tier's state can depend on its
        // position in the list, as the LOCKED case shows.
        for (int i = 0; i < cfg.tiers.size(); i++) {
            RankShopConfigFile.Tier t = cfg.tiers.get(i);
            MutableComponent line = Component.literal("§8 • ")
                    .append(Component.literal(color(t.name)))
                    .append(Component.literal("§7  " + t.price + " points  "));
            // BUYABLE and any unlisted code fall through to the buy button.
            switch (RankShopService.state(player, pr, i)) {
                case RankTiersS2C.OWNED -> line.append(Component.literal("§aobtenu"));
                case RankTiersS2C.POOR -> line.append(Component.literal(
                        "§cil manque " + (t.price - pr.wholePoints()) + " points"));
                // A locked tier names the tier just before it in the list as the one to buy first.
                case RankTiersS2C.LOCKED -> line.append(Component.literal("§8apres " + color(cfg.tiers.get(i - 1).name)));
                case RankTiersS2C.NOT_ON_SALE -> line.append(Component.literal("§8pas en vente"));
                default -> line.append(button("§a§l[Acheter]", "/rangs acheter " + t.id));
            }
            // A tier's description lines are joined with newlines, colour-converted, and shown as
            // a hover tooltip on the line.
            if (t.lines != null && !t.lines.isEmpty()) {
                line.withStyle(Style.EMPTY.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(color(String.join("\n", t.lines))))));
            }
            player.sendSystemMessage(Da.info(line));
        }
        return 1;
    }

    /**
     * Looks up the tier by id, ignoring case, then either asks for confirmation or hands the
     * purchase to RankShopService.buy, which receives only the index and the player.
     */
    private static int buy(ServerPlayer player, String id, boolean confirmed) {
        List<RankShopConfigFile.Tier> tiers = ConfigManager.rankShop().tiers;
        int index = -1;
        for (int i = 0; i < tiers.size(); i++) {
            String tid = tiers.get(i).id;
            // Typing "membre" also selects a tier whose id is exactly "habitue". The loop does not
            // break, so if several tiers match, the last one wins.
            if (tid != null && (tid.equalsIgnoreCase(id)
                    || ("habitue".equals(tid) && "membre".equalsIgnoreCase(id)))) {
                index = i;
            }
        }
        if (index < 0) {
            TeleportService.send(player, "§cRang inconnu. Tape §f/rangs§c.");
            return 0;
        }

        RankShopConfigFile.Tier t = tiers.get(index);
        PlayerProgress pr = ProgressionStore.get(player.getUUID());

        // state 1: buyable, ask for confirmation first
        if (!confirmed && RankShopService.state(player, pr, index) == 1) {
            player.sendSystemMessage(Da.info(Component.literal("§7[Evbeno Core] §7Acheter " + color(t.name)
                            + "§7 pour §e" + t.price + " points§7 ? ")
                    .append(button("§a§l[Confirmer]", "/rangs acheter " + t.id.toLowerCase(Locale.ROOT) + " confirmer"))));
            return 1;
        }

        // Reached when the player confirmed, or when the tier is not in the buyable state. Either
        // way RankShopService decides what happens and which message the player sees.
        RankShopService.buy(player, index);
        return 1;
    }

    // ---- helpers ------------------------------------------------------------------------

    private static Component button(String text, String command) {
        // Creates a chat button whose click runs the given command as the player, and whose
        // tooltip shows that command.
        return Component.literal(text).withStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(command))));
    }

    /** Turns & colour codes into section-sign codes. */
    private static String color(String s) {
        // A null name yields an empty string, so tiers with no name still render.
        return s == null ? "" : s.replace('&', '§');
    }

    // ---- /recraftcore ------------------------------------------------------------------------

    private static int setZone(CommandSourceStack source, String name, BlockPos from, BlockPos to)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Creates or updates an AFK zone from two corners and enables it.
        ServerPlayer player = source.getPlayer();
        // A null from means the name-only form was used. The console has no stored corners, so it
        // must type both positions.
        if (from == null) {
            if (player == null) {
                source.sendFailure(Da.info(Component.literal(
                        "§c[Evbeno Core] Donne les deux coins depuis la console.")));
                return 0;
            }
            // Corners 1 and 2 come from what the player recorded earlier. If either is missing,
            // the command stops without changing anything.
            from = EvbenoCoreCommands.corner(player.getUUID(), 1);
            to = EvbenoCoreCommands.corner(player.getUUID(), 2);
            if (from == null || to == null) {
                source.sendFailure(Da.info(Component.literal(
                        "§c[Evbeno Core] Pose d'abord les deux coins avec §f/recraftcore zone pos1 "
                                + "§cet §fpos2§c, ou donne-les a la suite du nom.")));
                return 0;
            }
        }

        // The dimension is taken from where the command source is, not from the positions, so a
        // zone is always saved in the caller's current dimension.
        String dimension = source.getLevel().dimension().location().toString();
        ZonesConfigFile cfg = ConfigManager.zones();
        ZonesConfigFile.Zone zone = cfg.find(name);
        // An existing zone with the same name is updated in place, which keeps its other settings
        // such as its rate.
        boolean created = zone == null;
        if (created) {
            zone = new ZonesConfigFile.Zone(name, dimension,
                    from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ());
            cfg.zones.add(zone);
        } else {
            zone.dimension = dimension;
            zone.x1 = from.getX();
            zone.y1 = from.getY();
            zone.z1 = from.getZ();
            zone.x2 = to.getX();
            zone.y2 = to.getY();
            zone.z2 = to.getZ();
        }
        // A zone with no positive rate gets the configured default, so it counts as an AFK zone in
        // listZones, removeZone and goToAfk.
        if (zone.pointsPerMinute <= 0) {
            zone.pointsPerMinute = ConfigManager.afkPoints().defaultPointsPerMinute;
        }
        zone.enabled = true;
        // The file is saved before ZoneService.reset, so anything that reset reloads sees the new
        // zone.
        ConfigManager.saveZones();
        ZoneService.reset();

        // A separate variable is needed because zone is reassigned above, so the lambda cannot
        // capture it.
        ZonesConfigFile.Zone z = zone;
        source.sendSuccess(() -> Da.info(Component.literal("§a[Evbeno Core] Zone AFK §f" + name
                + (created ? " §acreee" : " §amise a jour") + "§a, §e"
                + AfkPointsService.number(z.pointsPerMinute) + " §apoint(s) par minute.")), true);
        return 1;
    }

    private static int openRanks(ServerPlayer player) {
        // Only tells the client to open the rank screen; the shop data it shows is not sent here.
        Net.toClient(player, new OpenScreenS2C(ActionType.RANK_TIERS));
        return 1;
    }

    /**
     * Saves the caller's exact position and facing as the /afk arrival point. goToAfk then prefers
     * this point over any zone.
     */
    private static int setSpot(CommandSourceStack source)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        AfkPointsConfigFile cfg = ConfigManager.afkPoints();
        // The dimension is stored as its resource location text and parsed back later in goToAfk.
        cfg.spotDimension = player.level().dimension().location().toString();
        cfg.spotX = player.getX();
        cfg.spotY = player.getY();
        cfg.spotZ = player.getZ();
        cfg.spotYaw = player.getYRot();
        cfg.spotPitch = player.getXRot();
        ConfigManager.saveAfkPoints();
        source.sendSuccess(() -> Da.info(Component.literal(
                "§a[Evbeno Core] Point d'arrivee de §f/afk §aplace ici.")), true);
        return 1;
    }

    /**
     * Works out where to send the player, then hands the move to TeleportService.request.
     */
    private static int goToAfk(ServerPlayer player) {
        if (TutorialService.inTutorial(player)) {
            TeleportService.send(player, "§7Termine le tutoriel d'abord, ou §f/tuto sortir§7.");
            return 0;
        }

        AfkPointsConfigFile cfg = ConfigManager.afkPoints();
        String dimension;
        double x;
        double y;
        double z;
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        // A null or blank spot dimension means no arrival point was set, and the zones are
        // searched instead.
        if (cfg.spotDimension == null || cfg.spotDimension.isBlank()) {
            // no spot set: go to the centre of the first enabled zone, at its lowest level
            ZonesConfigFile.Zone zone = null;
            for (ZonesConfigFile.Zone candidate : ConfigManager.zones().zones) {
                // Zones are scanned in config order, and only enabled zones with a positive rate
                // qualify.
                if (candidate.enabled && candidate.pointsPerMinute > 0) {
                    zone = candidate;
                    break;
                }
            }
            if (zone == null) {
                TeleportService.send(player, "§cLa zone AFK n'est pas encore ouverte.");
                return 0;
            }
            dimension = zone.dimension;
            // Adding 1 to the larger coordinate reaches the far edge of the last block. For x1=10
            // and x2=19 this gives (10+19+1)/2.0 = 15.0, the middle of a span that runs from 10 to
            // 20.
            x = (Math.min(zone.x1, zone.x2) + Math.max(zone.x1, zone.x2) + 1) / 2.0;
            // The player keeps their current yaw and pitch on this path, because only the saved
            // spot stores a rotation.
            y = Math.min(zone.y1, zone.y2);
            z = (Math.min(zone.z1, zone.z2) + Math.max(zone.z1, zone.z2) + 1) / 2.0;
        } else {
            dimension = cfg.spotDimension;
            x = cfg.spotX;
            y = cfg.spotY;
            z = cfg.spotZ;
            yaw = cfg.spotYaw;
            pitch = cfg.spotPitch;
        }

        // The text is trimmed before parsing. A value that is not a valid resource location, or a
        // dimension the server has not loaded, leads to the same "introuvable" message.
        ResourceLocation id = ResourceLocation.tryParse(dimension.trim());
        ServerLevel level = id == null ? null
                : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) {
            TeleportService.send(player, "§cLa zone AFK est introuvable.");
            return 0;
        }

        // Copied into final locals because the lambda cannot capture variables that were assigned
        // on more than one branch.
        double fx = x, fy = y, fz = z;
        float fyaw = yaw, fpitch = pitch;
        // The lambda performs the move when TeleportService runs it. The boolean result of request
        // becomes the command result of 1 or 0.
        return TeleportService.request(player, "la zone AFK", true,
                target -> {
                    target.teleportTo(level, fx, fy, fz, fyaw, fpitch);
                    return true;
                }) ? 1 : 0;
    }

    private static int removeZone(CommandSourceStack source, String name) {
        ZonesConfigFile cfg = ConfigManager.zones();
        ZonesConfigFile.Zone zone = cfg.find(name);
        // Zones with no positive rate are treated as not being AFK zones, so they cannot be
        // removed here even when the name matches.
        if (zone == null || zone.pointsPerMinute <= 0) {
            source.sendFailure(Da.info(Component.literal(
                    "§c[Evbeno Core] Aucune zone AFK nommee §f" + name + "§c.")));
            return 0;
        }
        // Removed before saving, and ZoneService.reset is called afterwards, in the same order as
        // setZone.
        cfg.zones.remove(zone);
        ConfigManager.saveZones();
        ZoneService.reset();
        source.sendSuccess(() -> Da.info(Component.literal("§a[Evbeno Core] Zone AFK §f" + name
                + " §asupprimee.")), true);
        return 1;
    }

    /**
     * Lists only zones with a positive rate and marks disabled ones "(eteinte)". It returns how
     * many zones were listed, so an empty list returns 0.
     */
    private static int listZones(CommandSourceStack source) {
        int n = 0;
        for (ZonesConfigFile.Zone z : ConfigManager.zones().zones) {
            if (z.pointsPerMinute <= 0) {
                continue;
            }
            n++;
            String line = "§8 • §f" + z.id + (z.enabled ? "" : " §c(eteinte)") + " §7" + z.dimension
                    + " §8| §7" + z.x1 + " " + z.y1 + " " + z.z1 + " a " + z.x2 + " " + z.y2 + " " + z.z2
                    + " §8| §e" + AfkPointsService.number(z.pointsPerMinute) + " par minute";
            // Each zone is sent as its own message, without echoing to other operators.
            source.sendSuccess(() -> Da.info(Component.literal(line)), false);
        }
        if (n == 0) {
            source.sendSuccess(() -> Da.info(Component.literal(
                    "§7[Evbeno Core] Aucune zone AFK.")), false);
        }
        return n;
    }
}
