/*
 * Registers the mod's player and admin chat commands on a Brigadier dispatcher, and holds a static
 * handler for each command. A typical handler checks its input, edits the in-memory configuration
 * returned by ConfigManager, saves it with the matching save call, and then asks the owning
 * service to rebuild its world entities or caches. Player commands act on the caller. The admin
 * tree is gated at operator level 2. Static maps keep per-player state between calls: corners from
 * zone pos1/pos2 are read later by zone add, and a shop purchase prompt is held until confirm or
 * cancel.
 */
package fr.evbeno.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.evbeno.core.config.AfkConfigFile;
import fr.evbeno.core.config.BoardsConfigFile;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.HologramsConfigFile;
import fr.evbeno.core.config.MarketConfigFile;
import fr.evbeno.core.config.NpcsConfigFile;
import fr.evbeno.core.config.RankLadderConfigFile;
import fr.evbeno.core.config.ServersConfigFile;
import fr.evbeno.core.config.ZonesConfigFile;
import fr.evbeno.core.data.BoardPeriods;
import fr.evbeno.core.data.NbtDatReader;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenScreenS2C;
import fr.evbeno.core.network.ShowPageS2C;
import fr.evbeno.core.network.WorldChoice;
import fr.evbeno.core.server.AfkService;
import fr.evbeno.core.server.ArrowService;
import fr.evbeno.core.server.BoardService;
import fr.evbeno.core.server.BoxLootService;
import fr.evbeno.core.server.GroundItemMerger;
import fr.evbeno.core.server.HelpService;
import fr.evbeno.core.server.HelperResolver;
import fr.evbeno.core.server.HologramService;
import fr.evbeno.core.server.HudService;
import fr.evbeno.core.server.MarketService;
import fr.evbeno.core.server.MenuService;
import fr.evbeno.core.server.MobStacker;
import fr.evbeno.core.server.MondesWorlds;
import fr.evbeno.core.server.NpcService;
import fr.evbeno.core.server.OnboardingService;
import fr.evbeno.core.server.PageService;
import fr.evbeno.core.server.ProgressionService;
import fr.evbeno.core.server.ServerNetwork;
import fr.evbeno.core.server.SpawnService;
import fr.evbeno.core.server.UsageStats;
import fr.evbeno.core.server.ZoneService;
import fr.evbeno.core.tutorial.CellCloner;
import fr.evbeno.core.tutorial.CellScaffold;
import fr.evbeno.core.tutorial.TutorialService;
import fr.evbeno.core.util.AzuriomClient;
import fr.evbeno.core.util.LegacyText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Commandes de {@code recraftcore} : commandes joueurs (menu, boutique,
 * tutoriel, serveurs...) et administration sous {@code /recraftcore}.
 */
public final class EvbenoCoreCommands {

    /**
     * Private constructor: the class only holds static registration and handler methods and is
     * never instantiated.
     */
    private EvbenoCoreCommands() {
    }

    /**
     * Builds every command tree on the given dispatcher, so it has to run when the server
     * registers its commands. Player commands call getPlayerOrException, which fails with a
     * CommandSyntaxException when the source is the console or a command block. Handlers return 1
     * or a count on success and 0 when they refuse.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Commandes joueurs : menu, reglement, demande d'aide.
        d.register(Commands.literal("menu").executes(c ->
                {
                    // The menu is opened for the source player only; the admin "open" subcommand
                    // further down uses the same service call for a list of target players.
                    MenuService.openMenu(c.getSource().getPlayerOrException());
                    return 1;
                }));
        d.register(Commands.literal("reglement").executes(c ->
        {
            // The player-typed forms pass true to openRules, while the admin forms openRulesFor
            // and resetRules pass false. "reglement" and "rules" are two names for the same
            // handler body.
            MenuService.openRules(c.getSource().getPlayerOrException(), true);
            return 1;
        }));
        // English alias of /reglement with an identical body, so a change to one should be copied
        // to the other.
        d.register(Commands.literal("rules").executes(c ->
        {
            MenuService.openRules(c.getSource().getPlayerOrException(), true);
            return 1;
        }));
        // The greedy string argument takes the whole rest of the line, spaces included, so
        // "/helpme my cell is stuck" hands "my cell is stuck" to HelpService.request as a single
        // message.
        d.register(Commands.literal("helpme")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(c ->
                        {
                            HelpService.request(c.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(c, "message"));
                            return 1;
                        })));

        // Rang du joueur et page des rangs.
        d.register(Commands.literal("rank").executes(c -> showRank(c.getSource().getPlayerOrException())));
        // /daily does not open a page of its own. It builds the same "ranks" page as the profile
        // view on the server and sends it whole to the client in a ShowPageS2C packet.
        d.register(Commands.literal("daily").executes(c ->
        {
            ServerPlayer p = c.getSource().getPlayerOrException();
            // The page is built for this player, so player-specific values are filled in on the
            // server before the packet is sent.
            Net.toClient(p, new ShowPageS2C(PageService.build("ranks", p)));
            return 1;
        }));

        // /boite <palier> ouvre la page d'une boite.
        d.register(Commands.literal("boite")
                .then(Commands.argument("palier", StringArgumentType.word())
                        .suggests((c, b) ->
                        {
                            // Suggestions are re-read from BoxLootService.tiers() on each tab
                            // completion. They are hints only: openBox takes any single word
                            // typed, tier listed or not.
                            for (String t : BoxLootService.tiers()) {
                                b.suggest(t);
                            }
                            // buildFuture completes the suggestion request with the entries added
                            // in the loop.
                            return b.buildFuture();
                        })
                        .executes(c -> openBox(c.getSource().getPlayerOrException(),
                                StringArgumentType.getString(c, "palier")))));

        // Boutique en jeu. Chaque achat passe par un recapitulatif et deux
        // boutons : on ne debite jamais en un seul clic.
        d.register(Commands.literal("boutique")
                .executes(c -> openShop(c.getSource().getPlayerOrException()))
                .then(Commands.literal("solde")
                        .executes(c -> shopBalance(c.getSource().getPlayerOrException())))
                .then(Commands.literal("acheter")
                        .then(Commands.argument("produit", StringArgumentType.word())
                                .suggests((c, b) ->
                                {
                            // The product ids are re-read on each tab completion, so products
                            // added by a reload show up without re-registering the command.
                            for (String id : ConfigManager.market().productIds()) {
                                b.suggest(id);
                            }
                            // Same suggestion pattern as the other product arguments in this tree;
                            // the buy, view and admin market subcommands each repeat it.
                            return b.buildFuture();
                        })
                        .executes(c -> shopAsk(c.getSource().getPlayerOrException(),
                                StringArgumentType.getString(c, "produit"), 1))
                        .then(Commands.argument("quantite", IntegerArgumentType.integer(1, MarketConfigFile.Product.PLAFOND_COMMUN))
                                .executes(c -> shopAsk(c.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(c, "produit"),
                                        IntegerArgumentType.getInteger(c, "quantite"))))))
                .then(Commands.literal("voir")
                        .then(Commands.argument("produit", StringArgumentType.word())
                                .suggests((c, b) ->
                                {
                            // The "voir" subcommand only displays a product page. It does not
                            // touch the pending-purchase map that "acheter" fills.
                            for (String id : ConfigManager.market().productIds()) {
                                b.suggest(id);
                            }
                            return b.buildFuture();
                        })
                        .executes(c -> shopView(c.getSource().getPlayerOrException(),
                                StringArgumentType.getString(c, "produit")))))
                .then(Commands.literal("confirmer")
                        .executes(c -> shopConfirm(c.getSource().getPlayerOrException())))
                .then(Commands.literal("annuler")
                        .executes(c -> shopCancel(c.getSource().getPlayerOrException()))));

        // Retour au hall.
        d.register(Commands.literal("spawn")
                .executes(c -> goToSpawn(c.getSource().getPlayerOrException())));

        // /tuto relance le parcours ; etape, passer et sortir agissent sur le
        // parcours en cours.
        d.register(Commands.literal("tuto")
                .executes(c -> replayTutorial(c.getSource().getPlayerOrException()))
                .then(Commands.literal("etape")
                        .executes(c -> skipStep(c.getSource().getPlayerOrException())))
                .then(Commands.literal("passer")
                        .executes(c -> skipTutorial(c.getSource().getPlayerOrException())))
                .then(Commands.literal("sortir")
                        .executes(c -> leaveTutorial(c.getSource().getPlayerOrException()))));

        // La liste des premiers pas du joueur.
        d.register(Commands.literal("premierspas")
                .executes(c ->
                {
                    // OnboardingService.checklist returns ready-made components, and each one is
                    // sent as its own chat line in the order returned.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    for (var line : OnboardingService.checklist(p)) {
                        p.sendSystemMessage(line);
                    }
                    return 1;
                }));

        // Les serveurs du reseau, accessibles sans passer par le menu.
        d.register(Commands.literal("serveur")
                .executes(c ->
                {
                    // The bare /serveur passes an empty id straight to ServerNetwork.send. When an
                    // id is typed, connectTo is used instead, which checks the id against the
                    // configured servers first.
                    ServerNetwork.send(c.getSource().getPlayerOrException(), "");
                    return 1;
                })
                .then(Commands.argument("id", StringArgumentType.word())
                        .suggests((c, b) ->
                        {
                            // Server ids for completion come from ServerNetwork.ids() at the
                            // moment TAB is pressed.
                            for (String id : ServerNetwork.ids()) b.suggest(id);
                            return b.buildFuture();
                        })
                        .executes(c -> connectTo(c.getSource(), StringArgumentType.getString(c, "id")))));

        // Les mondes ou voyager : les listes sont resolues ici, l'ecran ne recoit que leur affichage.
        d.register(Commands.literal("worlds")
                .executes(c ->
                {
                    // The world lists are resolved on the server; the client screen only receives
                    // the WorldChoice display records built from them.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // MondesWorlds.entries is called twice, with false and then true, and each
                    // result is mapped to WorldChoice records. The two lists are sent as two
                    // separate arguments of the OpenScreenS2C packet.
                    Net.toClient(p, new OpenScreenS2C(ActionType.WORLDS,
                            MondesWorlds.entries(p, false).stream().map(WorldChoice::of).toList(),
                            MondesWorlds.entries(p, true).stream().map(WorldChoice::of).toList()));
                    // The result is 1 whatever the list sizes, including when both lists are
                    // empty.
                    return 1;
                }));

        // The requires check sits on the root literal, so every admin subcommand below inherits
        // the permission level 2 gate and is hidden from players below it.
        d.register(Commands.literal("recraftcore")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("reload").executes(EvbenoCoreCommands::reload))
                // Ouvre le menu a des joueurs precis.
                .then(Commands.literal("open")
                        .executes(c -> openMenuFor(c.getSource(),
                                List.of(c.getSource().getPlayerOrException())))
                        .then(Commands.argument("joueurs", EntityArgument.players())
                                .executes(c -> openMenuFor(c.getSource(),
                                        EntityArgument.getPlayers(c, "joueurs")))))
                // Affiche le reglement a des joueurs precis.
                .then(Commands.literal("rules")
                        .then(Commands.literal("open")
                                .executes(c -> openRulesFor(c.getSource(),
                                        List.of(c.getSource().getPlayerOrException())))
                                .then(Commands.argument("joueurs", EntityArgument.players())
                                        .executes(c -> openRulesFor(c.getSource(),
                                                EntityArgument.getPlayers(c, "joueurs")))))
                        // Retire le flag d'acceptation et rouvre le reglement.
                        .then(Commands.literal("reset")
                                .then(Commands.argument("joueurs", EntityArgument.players())
                                        .executes(c -> resetRules(c.getSource(),
                                                EntityArgument.getPlayers(c, "joueurs"))))))
                // Configure le flux « demander de l'aide » (helpme). On peut
                // surcharger la permission des helpeurs et le repli op sans
                // redeployer le mod.
                .then(Commands.literal("help")
                        .then(Commands.literal("permission")
                                .then(Commands.argument("node", StringArgumentType.greedyString())
                                        .executes(c -> setHelperPermission(c.getSource(),
                                                StringArgumentType.getString(c, "node")))))
                        .then(Commands.literal("fallbackop")
                                .then(Commands.argument("niveau", IntegerArgumentType.integer(0, 4))
                                        .executes(c -> setHelperFallback(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "niveau")))))
                        .then(Commands.literal("cooldown")
                                .then(Commands.argument("secondes", IntegerArgumentType.integer(0, 3600))
                                        .executes(c -> setHelpCooldown(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "secondes")))))
                        .then(Commands.literal("test")
                                .executes(EvbenoCoreCommands::testHelper)))
                // Surcharge la commande executee au clic sur un joueur de la page
                // « joueurs ».
                .then(Commands.literal("players")
                        .then(Commands.literal("clickcommand")
                                .then(Commands.argument("commande", StringArgumentType.greedyString())
                                        .executes(c -> setPlayersClickCommand(c.getSource(),
                                                StringArgumentType.getString(c, "commande"))))))
                // Les serveurs du reseau : la liste des destinations, modifiable
                // sans redeployer le mod.
                .then(Commands.literal("servers")
                        .then(Commands.literal("list")
                                .executes(EvbenoCoreCommands::serversList))
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("adresse", StringArgumentType.string())
                                                .executes(c -> serversAdd(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "adresse"), ""))
                                                .then(Commands.argument("nom", StringArgumentType.greedyString())
                                                        .executes(c -> serversAdd(c.getSource(),
                                                                StringArgumentType.getString(c, "id"),
                                                                StringArgumentType.getString(c, "adresse"),
                                                                StringArgumentType.getString(c, "nom")))))))
                        .then(Commands.literal("remove")
                                .then(serverId()
                                        .executes(c -> serversRemove(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("adresse")
                                .then(serverId()
                                        .executes(c -> serversAddress(c.getSource(),
                                                StringArgumentType.getString(c, "id"), ""))
                                        .then(Commands.argument("adresse", StringArgumentType.string())
                                                .executes(c -> serversAddress(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "adresse"))))))
                        .then(Commands.literal("nom")
                                .then(serverId()
                                        .then(Commands.argument("nom", StringArgumentType.greedyString())
                                                .executes(c -> serversDisplay(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "nom"))))))
                        .then(Commands.literal("description")
                                .then(serverId()
                                        .then(Commands.argument("texte", StringArgumentType.greedyString())
                                                .executes(c -> serversDescription(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "texte"))))))
                        .then(Commands.literal("visible")
                                .then(serverId()
                                        .then(Commands.argument("etat", BoolArgumentType.bool())
                                                .executes(c -> serversVisible(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        BoolArgumentType.getBool(c, "etat")))))))
                .then(Commands.literal("help")
                        .then(Commands.literal("permission")
                                .then(Commands.argument("node", StringArgumentType.greedyString())
                                        .executes(c -> setHelperPermission(c.getSource(),
                                                StringArgumentType.getString(c, "node")))))
                        .then(Commands.literal("fallbackop")
                                .then(Commands.argument("niveau", IntegerArgumentType.integer(0, 4))
                                        .executes(c -> setHelperFallback(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "niveau")))))
                        .then(Commands.literal("cooldown")
                                .then(Commands.argument("secondes", IntegerArgumentType.integer(0, 3600))
                                        .executes(c -> setHelpCooldown(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "secondes")))))
                        .then(Commands.literal("test")
                                .executes(EvbenoCoreCommands::testHelper)))
                .then(Commands.literal("players")
                        .then(Commands.literal("clickcommand")
                                .then(Commands.argument("commande", StringArgumentType.greedyString())
                                        .executes(c -> setPlayersClickCommand(c.getSource(),
                                                StringArgumentType.getString(c, "commande"))))))
                // Objets au sol : active la fusion + comptage / deblocage de piles.
                .then(Commands.literal("grounditems")
                        .then(Commands.literal("on")
                                .executes(c -> setGroundItems(c.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(c -> setGroundItems(c.getSource(), false)))
                        .then(Commands.literal("count")
                                .executes(c -> countGroundItems(c.getSource())))
                        // Rend ramassables les piles bloquees, sans les retirer du monde.
                        .then(Commands.literal("unstick")
                                .executes(c -> unstickGroundItems(c.getSource()))))
                // Marche des ReCoins : achats, soldes, inspection.
                .then(Commands.literal("market")
                        .then(Commands.literal("buy")
                                .then(Commands.argument("produit", StringArgumentType.word())
                                        .suggests((c, b) ->
                                        {
                            // Product suggestions for the admin buy path. The admin path calls
                            // marketBuy directly and skips the confirm/cancel prompt used by
                            // /boutique.
                            for (String id : ConfigManager.market().productIds()) {
                                b.suggest(id);
                            }
                            // Completion here works the same way as for /boutique acheter.
                            return b.buildFuture();
                        })
                                .executes(c -> marketBuy(c.getSource(),
                                        c.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(c, "produit")))
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> marketBuy(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur"),
                                                StringArgumentType.getString(c, "produit"))))))
                        .then(Commands.literal("balance")
                                .executes(c -> marketBalance(c.getSource(),
                                        c.getSource().getPlayerOrException()))
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> marketBalance(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur")))))
                        // Remise de ReCoins. Le montant reste borne.
                        .then(Commands.literal("grant")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .then(Commands.argument("montant", IntegerArgumentType.integer(1, 50000))
                                                .then(Commands.argument("motif", StringArgumentType.word())
                                                        .executes(c -> marketGrant(c.getSource(),
                                                                EntityArgument.getPlayer(c, "joueur"),
                                                                IntegerArgumentType.getInteger(c, "montant"),
                                                                StringArgumentType.getString(c, "motif")))))))
                        .then(Commands.literal("list")
                                .executes(c -> marketList(c.getSource())))
                        // Les achats encore en attente.
                        .then(Commands.literal("pending")
                                .executes(c -> marketPending(c.getSource()))))
                // Fusion des animaux : activation, comptage et diagnostic.
                .then(Commands.literal("mobstack")
                        .then(Commands.literal("on")
                                .executes(c -> setMobStack(c.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(c -> setMobStack(c.getSource(), false)))
                        .then(Commands.literal("count")
                                .executes(c -> countMobStacks(c.getSource())))
                        // Rejoue l'eligibilite entite par entite et dit pourquoi
                        // une creature proche reste seule.
                        .then(Commands.literal("why")
                                .executes(c -> whyNoStack(c.getSource()))))
                // AFK : etat du systeme, et pour chaque joueur sa limite reellement
                // appliquee.
                .then(Commands.literal("afk")
                        .executes(c -> afkStatus(c.getSource())))
                // Statistiques d'usage : affichage et remise a zero.
                .then(Commands.literal("stats")
                        .executes(c -> showStats(c.getSource()))
                        .then(Commands.literal("reset")
                                .executes(c -> resetStats(c.getSource()))))
                // Auto-diagnostic : configuration, sources externes, objets au
                // sol et memoire.
                .then(Commands.literal("diag")
                        .executes(c -> diagnostics(c.getSource())))
                .then(RewardCommands.build())
                .then(fr.evbeno.core.cine.CineCommands.node())
                // Progression : `rank set/add` pilote les PP, `rank prestige` fait
                // prestiger le joueur.
                .then(Commands.literal("rank")
                        .then(Commands.literal("set")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .then(Commands.argument("pp", LongArgumentType.longArg(0L))
                                                .executes(c -> setRankPp(c.getSource(),
                                                        EntityArgument.getPlayer(c, "joueur"),
                                                        LongArgumentType.getLong(c, "pp"))))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .then(Commands.argument("pp", LongArgumentType.longArg())
                                                .executes(c -> addRankPp(c.getSource(),
                                                        EntityArgument.getPlayer(c, "joueur"),
                                                        LongArgumentType.getLong(c, "pp"))))))
                        .then(Commands.literal("prestige")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> doPrestige(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur"))))))
                // Hologrammes de hall : panneaux ancres dans le monde.
                .then(Commands.literal("holo")
                        .then(Commands.literal("list")
                                .executes(c -> listHolograms(c.getSource())))
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("lignes", StringArgumentType.greedyString())
                                                .executes(c -> addHologram(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "lignes"))))))
                        .then(Commands.literal("lines")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("lignes", StringArgumentType.greedyString())
                                                .executes(c -> setHologramLines(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "lignes"))))))
                        .then(Commands.literal("move")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> moveHologram(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> tpHologram(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> removeHologram(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("refresh")
                                .executes(c -> refreshHolograms(c.getSource())))
                        .then(Commands.literal("clear")
                                .executes(c -> clearHolograms(c.getSource()))))
                // Decouverte des cles d'un fichier de /data.
                .then(Commands.literal("data")
                        .then(Commands.literal("inspect")
                                .then(Commands.argument("fichier", StringArgumentType.string())
                                        .executes(c -> inspectData(c.getSource(),
                                                StringArgumentType.getString(c, "fichier"))))))
                // Zones d'action : `zone pos1` / `zone pos2` pointent les deux
                // coins, `zone add <id> <action> [valeur]` cree la zone depuis
                // la selection.
                .then(Commands.literal("zone")
                        .then(Commands.literal("pos1")
                                .executes(c -> setZoneCorner(c.getSource(), 1)))
                        .then(Commands.literal("pos2")
                                .executes(c -> setZoneCorner(c.getSource(), 2)))
                        .then(Commands.literal("list")
                                .executes(c -> listZones(c.getSource())))
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("action", StringArgumentType.word())
                                                .executes(c -> addZone(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "action"), ""))
                                                .then(Commands.argument("valeur", StringArgumentType.greedyString())
                                                        .executes(c -> addZone(c.getSource(),
                                                                StringArgumentType.getString(c, "id"),
                                                                StringArgumentType.getString(c, "action"),
                                                                StringArgumentType.getString(c, "valeur")))))))
                        // Definir l'arrivee d'un TELEPORT : la ou le joueur se
                        // TROUVE. On enregistre sa position exacte puis on allume
                        // la zone. Sans ca une zone TELEPORT ne deplace personne.
                        .then(Commands.literal("target")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> setZoneTarget(c.getSource(),
                                                StringArgumentType.getString(c, "id")))
                                        // Variante : passer la dimension en clair,
                                        // et on prend le point d'apparition de
                                        // cette dimension.
                                        .then(Commands.argument("dimension", StringArgumentType.string())
                                                .executes(c -> setZoneWorldSpawn(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "dimension"))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> removeZone(c.getSource(),
                                                StringArgumentType.getString(c, "id"))))))
                // PNJ du hall, poses et regles a la main comme les hologrammes.
                .then(Commands.literal("npc")
                        .then(Commands.literal("list")
                                .executes(c -> listNpcs(c.getSource())))
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("nom", StringArgumentType.greedyString())
                                                .executes(c -> addNpc(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "nom"))))))
                        .then(Commands.literal("move")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> moveNpc(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("skin")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("texture", StringArgumentType.string())
                                                .executes(c -> setNpcSkin(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "texture"))))))
                        // Le skin d'un joueur, d'apres son pseudo.
                        .then(Commands.literal("skinplayer")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("pseudo", StringArgumentType.string())
                                                .executes(c -> setNpcSkinPlayer(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "pseudo"))))))
                        // Pose une texture <valeur>|<signature> ; 'aucun' la retire.
                        .then(Commands.literal("skintexture")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("texture", StringArgumentType.greedyString())
                                                .executes(c -> setNpcSkinTexture(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "texture"))))))
                        .then(Commands.literal("action")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("action", StringArgumentType.word())
                                                .executes(c -> setNpcAction(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "action"), ""))
                                                .then(Commands.argument("valeur", StringArgumentType.greedyString())
                                                        .executes(c -> setNpcAction(c.getSource(),
                                                                StringArgumentType.getString(c, "id"),
                                                                StringArgumentType.getString(c, "action"),
                                                                StringArgumentType.getString(c, "valeur")))))))
                        .then(Commands.literal("lines")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("lignes", StringArgumentType.greedyString())
                                                .executes(c -> setNpcLines(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "lignes"))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> removeNpc(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("refresh")
                                .executes(c -> refreshNpcs(c.getSource())))
                        // Nettoyage global : retire toutes nos entites PNJ du monde.
                        .then(Commands.literal("clear")
                                .executes(c -> clearNpcs(c.getSource()))))
                // Premiers pas : remise a zero, case cochee a la main, kit.
                .then(Commands.literal("onboarding")
                        .then(Commands.literal("reset")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> resetOnboarding(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur")))))
                        .then(Commands.literal("step")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .then(Commands.argument("etape", StringArgumentType.word())
                                                .executes(c -> completeOnboarding(c.getSource(),
                                                        EntityArgument.getPlayer(c, "joueur"),
                                                        StringArgumentType.getString(c, "etape"))))))
                        .then(Commands.literal("kit")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> giveKit(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur"))))))
                // Panneaux de classement : chacun lit une source declaree ou une
                // statistique vanilla.
                .then(Commands.literal("board")
                        .then(Commands.literal("list")
                                .executes(c -> listBoards(c.getSource())))
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("source", StringArgumentType.string())
                                                .executes(c -> addBoard(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "source"),
                                                        "ALL_TIME"))
                                                // Periode optionnelle en 3e argument :
                                                // /recraftcore board add blocs_detruits stat:... WEEKLY
                                                // Sans elle, ALL_TIME.
                                                .then(Commands.argument("periode", StringArgumentType.word())
                                                        .executes(c -> addBoard(c.getSource(),
                                                                StringArgumentType.getString(c, "id"),
                                                                StringArgumentType.getString(c, "source"),
                                                                StringArgumentType.getString(c, "periode")))))))
                        .then(Commands.literal("move")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> moveBoard(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        // Teleporte le joueur au panneau.
                        .then(Commands.literal("tp")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> tpBoard(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> removeBoard(c.getSource(),
                                                StringArgumentType.getString(c, "id")))))
                        // Change la periode d'un panneau.
                        .then(Commands.literal("period")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("periode", StringArgumentType.word())
                                                .executes(c -> setBoardPeriod(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "periode"))))))
                        // Format d'affichage des valeurs. Ne change pas la
                        // periode, modifie juste le rendu sur le panneau.
                        .then(Commands.literal("format")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("format", StringArgumentType.word())
                                                .executes(c -> setBoardFormat(c.getSource(),
                                                        StringArgumentType.getString(c, "id"),
                                                        StringArgumentType.getString(c, "format"))))))
                        .then(Commands.literal("refresh")
                                .executes(c -> refreshBoards(c.getSource())))
                        .then(Commands.literal("clear")
                                .executes(c -> clearBoards(c.getSource()))))
                // Le tutoriel : administration du parcours et de ses salles.
                .then(Commands.literal("tuto")
                        .then(Commands.literal("status")
                                .executes(c -> tutorialStatus(c.getSource())))
                        .then(Commands.literal("start")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> startTutorial(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur"), false))
                                        .then(Commands.literal("complet")
                                                .executes(c -> startTutorial(c.getSource(),
                                                        EntityArgument.getPlayer(c, "joueur"), true)))))
                        .then(Commands.literal("step")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> stepTutorial(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur"), null))
                                        .then(Commands.argument("etape", StringArgumentType.word())
                                                .executes(c -> stepTutorial(c.getSource(),
                                                        EntityArgument.getPlayer(c, "joueur"),
                                                        StringArgumentType.getString(c, "etape"))))))
                        .then(Commands.literal("finish")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> finishTutorial(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur")))))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> resetTutorial(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur")))))
                        .then(Commands.literal("restore")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(c -> restoreInventory(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur")))))
                        // Construit le parcours, avant de passer enabled a true.
                        .then(Commands.literal("scaffold")
                                .executes(c -> scaffoldCell(c.getSource(), false))
                                // Variante qui force la pose des etapes.
                                .then(Commands.literal("etapes")
                                        .executes(c -> scaffoldCell(c.getSource(), true))))
                        // Liste les blocs non vanilla d'une salle.
                        .then(Commands.literal("inspect")
                                .executes(c -> inspectWorkshop(c.getSource(), 0))
                                .then(Commands.argument("salle", IntegerArgumentType.integer(0))
                                        .executes(c -> inspectWorkshop(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "salle")))))
                        // Recopie les salles : toutes, ou une seule.
                        .then(Commands.literal("clone")
                                .executes(c -> cloneCells(c.getSource(), -1))
                                .then(Commands.argument("salle", IntegerArgumentType.integer(1))
                                        .executes(c -> cloneCells(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "salle")))))
                        // Envoie a l'entree d'une salle, pour la verifier a l'oeil.
                        .then(Commands.literal("tp")
                                .then(Commands.argument("salle", IntegerArgumentType.integer(0))
                                        .executes(c -> tpCell(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "salle"))))))
        );
    }

    // =========================================================================
    //  Zones d'action
    // =========================================================================

    /** Coins en cours de poser, par joueur : {@code /recraftcore zone pos1}. */
    private static final Map<UUID, BlockPos> POS1 = new HashMap<>();
    /**
     * Second-corner map, keyed by player UUID like POS1. Both maps are in memory only. Nothing in
     * this class removes entries, so a player's corners stay set after zone add and are reused by
     * the next add unless pos1 or pos2 is typed again.
     */
    private static final Map<UUID, BlockPos> POS2 = new HashMap<>();

    /** Memorise un des deux coins a la position du joueur. */
    private static int setZoneCorner(CommandSourceStack src, int corner) throws CommandSyntaxException {
        // The corner is taken from the command source's player, so pos1 and pos2 cannot be set
        // from the console.
        ServerPlayer player = src.getPlayerOrException();
        // blockPosition() is the integer block holding the player's feet, floored on each axis.
        // For example x = 10.7 gives 10 and x = -0.3 gives -1.
        BlockPos pos = player.blockPosition();
        (corner == 1 ? POS1 : POS2).put(player.getUUID(), pos);
        // Feedback goes to the caller only, because the second argument of sendSuccess is false.
        // The zone-editing commands below pass true so that the change is also relayed to other
        // operators and the log.
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Coin " + corner
                + " : §f" + pos.getX() + " " + pos.getY() + " " + pos.getZ()), false);
        // Setting a corner again overwrites the previous one for that player.
        return 1;
    }

    /** Coin memorise (1 ou 2) du joueur, ou null s'il n'est pas encore pose. */
    public static BlockPos corner(UUID player, int which) {
        // Any value of which other than 1 reads the second-corner map, so 2, 0 or 3 all return the
        // POS2 entry. The result is null until the player has set that corner.
        return (which == 1 ? POS1 : POS2).get(player);
    }

    /** Cree une zone depuis les deux coins memorises. Allumee si l'action n'est pas TELEPORT. */
    private static int addZone(CommandSourceStack src, String id, String action, String value)
            throws CommandSyntaxException {
        // The zone is built from the caller's own corners, so one operator's selection never mixes
        // with another's.
        ServerPlayer player = src.getPlayerOrException();
        BlockPos a = POS1.get(player.getUUID());
        BlockPos b = POS2.get(player.getUUID());
        // Both corners are required. With only pos1 set, nothing is created and the command
        // returns 0.
        if (a == null || b == null) {
            src.sendFailure(Component.literal(
                    "§c[Evbeno Core] Pose d'abord les deux coins : "
                            + "§f/recraftcore zone pos1 §cet §f/recraftcore zone pos2"));
            return 0;
        }
        ZonesConfigFile cfg = ConfigManager.zones();
        // Ids must be unique. A duplicate is refused before any object is built, so the existing
        // zone keeps its corners and action.
        if (cfg.find(id) != null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] La zone §f" + id + " §cexiste deja."));
            return 0;
        }
        // La dimension de la zone = celle du joueur.
        ZonesConfigFile.Zone zone = new ZonesConfigFile.Zone(id,
                player.level().dimension().location().toString(),
                a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
        // The action is upper-cased with Locale.ROOT so "teleport" and "TELEPORT" compare equal,
        // and so that a host locale such as Turkish cannot change how 'i' is mapped.
        zone.action = action.toUpperCase(Locale.ROOT);
        // Value is the optional trailing argument; the shorter form of the command passes the
        // empty string.
        zone.value = value;

        // Une zone TELEPORT n'a pas encore de cible : on la cree eteinte, avec
        // un message clair a la commande.
        if ("TELEPORT".equals(zone.action)) {
            // A TELEPORT zone starts disabled because it has no target yet. setZoneTarget or
            // setZoneWorldSpawn sets enabled to true once a target exists.
            zone.enabled = false;
        } else {
            zone.enabled = true;
        }
        // The new zone is appended to the shared config list, then saved, then ZoneService is
        // reset. Keeping this order means the service starts again from a list that already
        // includes the new zone.
        cfg.zones.add(zone);
        ConfigManager.saveZones();
        ZoneService.reset();
        // The success text adds a hint naming the zone target command only for TELEPORT zones.
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Zone §f" + id
                + " §acreee" + ("TELEPORT".equals(zone.action)
                ? " §7mais §eeteinte§7 : va ou tu veux arriver, puis §f/recraftcore zone target " + id
                : "")), true);
        return 1;
    }

    /** Pose la cible du TELEPORT a la position du joueur, et allume la zone. */
    private static int setZoneTarget(CommandSourceStack src, String id) throws CommandSyntaxException {
        // The arrival point is the caller's exact position, so this form needs a player source,
        // unlike the dimension form.
        ServerPlayer player = src.getPlayerOrException();
        ZonesConfigFile.Zone zone = ConfigManager.zones().find(id);
        if (zone == null) return unknownZone(src, id);
        // The target dimension is the caller's current dimension, which can differ from the
        // dimension of the zone itself.
        zone.targetDimension = player.level().dimension().location().toString();
        // Coordinates go through round(), which keeps two decimals. For example x = 12.3456 is
        // stored as 12.35.
        zone.targetX = round(player.getX());
        zone.targetY = round(player.getY());
        zone.targetZ = round(player.getZ());
        // Yaw is rounded to whole degrees with Math.round, so 89.6 becomes 90.
        zone.targetYaw = Math.round(player.getYRot());
        // Clearing toWorldSpawn makes this exact point win over an earlier "target <id>
        // <dimension>" call on the same zone.
        zone.toWorldSpawn = false;
        // Turning the zone on here completes what addZone started for TELEPORT zones, and also
        // re-enables any zone that was switched off.
        zone.enabled = true;
        ConfigManager.saveZones();
        ZoneService.reset();
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id
                + " §aarrive ici, et est allumee."), true);
        return 1;
    }

    /** Cible = le point d'apparition d'une dimension. */
    private static int setZoneWorldSpawn(CommandSourceStack src, String id, String dimension) {
        // This variant uses no player position, so it works from the console as well.
        ZonesConfigFile.Zone zone = ConfigManager.zones().find(id);
        if (zone == null) return unknownZone(src, id);
        // The dimension string is checked by resolving it through ZoneService.level. An id with no
        // loaded level is refused, and the zone is left unchanged.
        if (ZoneService.level(src.getServer(), dimension) == null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Dimension absente de ce "
                    + "serveur : §f" + dimension));
            return 0;
        }
        // Only the dimension is written; the previous targetX/Y/Z stay stored, and toWorldSpawn
        // set to true selects the dimension's spawn point instead of them.
        zone.targetDimension = dimension;
        zone.toWorldSpawn = true;
        zone.enabled = true;
        ConfigManager.saveZones();
        ZoneService.reset();
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id
                + " §aarrive au point d'apparition de §f" + dimension), true);
        return 1;
    }

    /**
     * The zone object found by id is removed from the list, then the list is saved and ZoneService
     * is reset. An unknown id changes nothing.
     */
    private static int removeZone(CommandSourceStack src, String id) {
        ZonesConfigFile cfg = ConfigManager.zones();
        ZonesConfigFile.Zone zone = cfg.find(id);
        if (zone == null) return unknownZone(src, id);
        cfg.zones.remove(zone);
        ConfigManager.saveZones();
        ZoneService.reset();
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Zone §f" + id + " §asupprimee."), true);
        return 1;
    }

    /**
     * Returns the number of zones listed, or 0 when there are none, so the command result can be
     * read as a count.
     */
    private static int listZones(CommandSourceStack src) {
        ZonesConfigFile cfg = ConfigManager.zones();
        if (cfg.zones.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Evbeno Core] Aucune zone."), false);
            return 0;
        }
        for (ZonesConfigFile.Zone zone : cfg.zones) {
            // Corners are printed as stored, x1,y1,z1 -> x2,y2,z2, without sorting. Disabled zones
            // get a red marker.
            src.sendSuccess(() -> Component.literal("§8- §f" + zone.id
                    + " §7" + zone.action + " §8" + zone.dimension + " "
                    + zone.x1 + "," + zone.y1 + "," + zone.z1 + " -> "
                    + zone.x2 + "," + zone.y2 + "," + zone.z2
                    + (zone.enabled ? "" : " §c(desactivee)")), false);
        }
        return cfg.zones.size();
    }

    /**
     * Shared failure path that returns 0, so each caller can finish with a single return
     * unknownZone(src, id).
     */
    private static int unknownZone(CommandSourceStack src, String id) {
        src.sendFailure(Component.literal("§c[Evbeno Core] Zone inconnue : §f" + id));
        return 0;
    }

    // =========================================================================
    //  PNJ vivants
    // =========================================================================

    private static int addNpc(CommandSourceStack src, String id, String name) throws CommandSyntaxException {
        // An NPC is placed at the caller's position, so addNpc needs a player source.
        ServerPlayer player = src.getPlayerOrException();
        NpcsConfigFile cfg = ConfigManager.npcs();
        if (cfg.find(id) != null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Le PNJ §f" + id + " §cexiste deja."));
            return 0;
        }
        // Yaw is the player's rounded yaw plus 180 so the NPC faces the person who placed it. For
        // example a player facing 90 gives 270, and 170 gives 350; the sum is not wrapped back
        // into a range.
        NpcsConfigFile.Npc npc = new NpcsConfigFile.Npc(id, player.level().dimension().location().toString(),
                round(player.getX()), round(player.getY()), round(player.getZ()),
                // Face au joueur qui le pose.
                Math.round(player.getYRot()) + 180f);
        // The display name is the greedy rest of the command line, spaces included.
        npc.name = name;
        cfg.npcs.add(npc);
        ConfigManager.saveNpcs();
        // refreshNow runs after the save so the entity placed in the world matches the saved
        // entry.
        NpcService.refreshNow(src.getServer());
        // The reply suggests a skin path of the form textures/npc/<id>.png under the mod namespace
        // for the "npc skin" command.
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] PNJ §f" + id + " §apose. §7Skin : "
                + "§f/recraftcore npc skin " + id + " \"recraftcore:textures/npc/" + id + ".png\""), true);
        return 1;
    }

    /** Deplace le PNJ la ou l'on se tient, face au joueur. */
    private static int moveNpc(CommandSourceStack src, String id) throws CommandSyntaxException {
        // Moves to the caller's dimension too, so an NPC can be carried to another world by
        // standing there.
        ServerPlayer player = src.getPlayerOrException();
        NpcsConfigFile.Npc npc = ConfigManager.npcs().find(id);
        if (npc == null) return unknownNpc(src, id);
        npc.dimension = player.level().dimension().location().toString();
        npc.x = round(player.getX());
        npc.y = round(player.getY());
        npc.z = round(player.getZ());
        // Same facing rule as addNpc: the caller's rounded yaw plus 180.
        npc.yaw = Math.round(player.getYRot()) + 180f;
        ConfigManager.saveNpcs();
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id + " §adeplace ici."), true);
        return 1;
    }

    /**
     * The texture string is stored as typed, without any check that it exists. The reply reminds
     * the operator that the resource pack must contain it.
     */
    private static int setNpcSkin(CommandSourceStack src, String id, String texture) {
        NpcsConfigFile.Npc npc = ConfigManager.npcs().find(id);
        if (npc == null) return unknownNpc(src, id);
        npc.skin = texture;
        ConfigManager.saveNpcs();
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Skin de §f" + id + " §a: §f" + texture
                + " §8(le pack doit porter cette texture)"), true);
        return 1;
    }

    /**
     * The action is upper-cased with Locale.ROOT, as for zones. The value is the empty string when
     * the shorter form is used, and the reply then omits it.
     */
    private static int setNpcAction(CommandSourceStack src, String id, String action, String value) {
        NpcsConfigFile.Npc npc = ConfigManager.npcs().find(id);
        if (npc == null) return unknownNpc(src, id);
        npc.action = action.toUpperCase(java.util.Locale.ROOT);
        npc.value = value;
        ConfigManager.saveNpcs();
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id + " §a: §f" + npc.action
                + (value.isBlank() ? "" : " §7" + value)), true);
        return 1;
    }

    /**
     * The label text is split on '|' by splitLines, so "Bonjour | Clique-moi" gives two lines.
     */
    private static int setNpcLines(CommandSourceStack src, String id, String lines) {
        NpcsConfigFile.Npc npc = ConfigManager.npcs().find(id);
        if (npc == null) return unknownNpc(src, id);
        npc.lines = splitLines(lines);
        ConfigManager.saveNpcs();
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Etiquette de §f" + id + " §amise a jour."), true);
        return 1;
    }

    /**
     * The config entry is removed, the file saved, and refreshNow is called so the service can
     * update the NPC entities against the shortened list.
     */
    private static int removeNpc(CommandSourceStack src, String id) {
        NpcsConfigFile cfg = ConfigManager.npcs();
        NpcsConfigFile.Npc npc = cfg.find(id);
        if (npc == null) return unknownNpc(src, id);
        cfg.npcs.remove(npc);
        ConfigManager.saveNpcs();
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] PNJ §f" + id + " §asupprime."), true);
        return 1;
    }

    /**
     * Coordinates are rounded to whole blocks for display only; the stored values keep two
     * decimals. Returns the number of NPCs listed, or 0 when there are none.
     */
    private static int listNpcs(CommandSourceStack src) {
        NpcsConfigFile cfg = ConfigManager.npcs();
        if (cfg.npcs.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Evbeno Core] Aucun PNJ."), false);
            return 0;
        }
        for (NpcsConfigFile.Npc npc : cfg.npcs) {
            src.sendSuccess(() -> Component.literal("§8- §f" + npc.id + " §7" + npc.action
                    + " §8" + npc.dimension + " " + Math.round(npc.x) + " " + Math.round(npc.y)
                    + " " + Math.round(npc.z) + (npc.enabled ? "" : " §c(desactive)")), false);
        }
        return cfg.npcs.size();
    }

    /**
     * Asks NpcService to rebuild its entities from the current config without changing any entry.
     */
    private static int refreshNpcs(CommandSourceStack src) {
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] PNJ rafraichis."), true);
        return 1;
    }

    /**
     * Removes the world entities through NpcService.removeAll and returns how many were removed.
     * The npcs config list is not edited here.
     */
    private static int clearNpcs(CommandSourceStack src) {
        int removed = NpcService.removeAll(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] " + removed + " entite(s) retiree(s)."), true);
        return removed;
    }

    /**
     * Only skinPlayer is written; skinValue and skinSignature keep whatever they held.
     */
    private static int setNpcSkinPlayer(CommandSourceStack src, String id, String player) {
        NpcsConfigFile.Npc npc = ConfigManager.npcs().find(id);
        if (npc == null) return unknownNpc(src, id);
        npc.skinPlayer = player;
        ConfigManager.saveNpcs();
        // On vide le cache des skins pour que le nouveau pseudo soit resolu au
        // lieu de garder l'ancien skin.
        fr.evbeno.core.server.NpcSkins.clearCache();
        // The refresh runs after the skin cache is cleared, so the new name is looked up again.
        // The reply warns that the lookup can take a few seconds.
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id
                + " §aprend le visage de §f" + player
                + " §8(quelques secondes le temps de le resoudre)"), true);
        return 1;
    }

    /**
     * The argument is the greedy rest of the line, so a long value and its signature can be pasted
     * in one go.
     */
    private static int setNpcSkinTexture(CommandSourceStack src, String id, String texture) {
        NpcsConfigFile.Npc npc = ConfigManager.npcs().find(id);
        if (npc == null) return unknownNpc(src, id);
        // 'aucun' retire la texture posee, sans retoucher le json a la main.
        if ("aucun".equalsIgnoreCase(texture.trim())) {
            // "aucun" is matched ignoring case and surrounding spaces, so " Aucun " also clears
            // both parts of the texture.
            npc.skinValue = "";
            npc.skinSignature = "";
        } else {
            // La valeur et sa signature partagent le champ, separees par un
            // '|' : sans signature, le client refuse la texture.
            int coupe = texture.indexOf('|');
            // The first '|' splits the input. "abc|def" gives value "abc" and signature "def".
            // "|def" has the split at 0 and "abc|" has it at the last character, and both are
            // refused before anything is changed.
            if (coupe <= 0 || coupe == texture.length() - 1) {
                src.sendFailure(Component.literal(
                        "§c[Evbeno Core] Attendu : <valeur>|<signature>. "
                        + "Une texture sans sa signature est refusee par le client."));
                return 0;
            }
            // Each part is trimmed. Any later '|' stays inside the signature, so "a|b|c" stores
            // the signature "b|c".
            npc.skinValue = texture.substring(0, coupe).trim();
            npc.skinSignature = texture.substring(coupe + 1).trim();
            // Une texture collee prime sur un pseudo : on vide l'autre.
            npc.skinPlayer = "";
        }
        // The save happens after the fields change, so a refused input above leaves the config
        // file untouched.
        ConfigManager.saveNpcs();
        NpcService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Texture posee sur §f" + id), true);
        return 1;
    }

    /** Liste les cles d'un fichier de /data, pour ecrire une source sans deviner. */
    private static int inspectData(CommandSourceStack src, String file) {
        // Reads the named file through NbtDatReader with the running server. A null result stands
        // for a file that cannot be read or does not exist, and the failure tells the operator to
        // look under the world's data folder.
        net.minecraft.nbt.CompoundTag data = fr.evbeno.core.data.NbtDatReader.read(src.getServer(), file);
        if (data == null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Fichier illisible ou absent : §f"
                    + file + " §8(cherche dans <monde>/data/)"));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§e[Evbeno Core] §f" + file + " §7:"), false);
        // Only the top-level keys are walked. Nested compounds other than lists of compounds are
        // reported by their tag type name only.
        for (String key : data.getAllKeys()) {
            Tag tag = data.get(key);
            // get can return null for a key, so such keys are skipped instead of failing the whole
            // listing.
            if (tag == null) continue;
            String type = tag.getType().getName();
            // Une liste de compounds : on en decrit la premiere entree pour
            // livrer a la commande les cles listKey / idKey / nameKey / valueKey.
            if (tag instanceof net.minecraft.nbt.ListTag list
                    && !list.isEmpty() && list.getElementType() == Tag.TAG_COMPOUND) {
                // For a non-empty list whose elements are compounds, the list size is shown and
                // the key is marked as a listKey candidate.
                src.sendSuccess(() -> Component.literal("§8- §f" + key + " §7liste de "
                        + list.size() + " entree(s) §8(listKey)"), false);
                // Only the first entry is described. Keys that appear in later entries alone do
                // not show up.
                net.minecraft.nbt.CompoundTag first = list.getCompound(0);
                for (String inner : first.getAllKeys()) {
                    Tag value = first.get(inner);
                    if (value == null) continue;
                    // Each inner key is shown with its tag type and a preview of at most 40
                    // characters, which helps pick idKey, nameKey and valueKey.
                    src.sendSuccess(() -> Component.literal("§8    · §f" + inner + " §7"
                            + value.getType().getName() + " §8= " + preview(value)), false);
                }
            } else {
                // Keys that are not a non-empty list of compounds are reported by their tag type
                // name only.
                src.sendSuccess(() -> Component.literal("§8- §f" + key + " §7" + type), false);
            }
        }
        // The closing hint points to datasources.json and a reload, since the listed keys are
        // copied there by hand.
        src.sendSuccess(() -> Component.literal(
                "§7Reporte listKey, idKey, nameKey et valueKey dans §fdatasources.json§7, "
                        + "puis §f/recraftcore reload§7."), false);
        return 1;
    }

    /**
     * Truncates the tag's text form to 40 characters. A 45-character value is shown as its first
     * 40 characters followed by "...", while a 40-character one is shown whole.
     */
    private static String preview(Tag tag) {
        String text = tag.toString();
        return text.length() <= 40 ? text : text.substring(0, 40) + "...";
    }

    /**
     * Shared failure path for NPC commands; returning 0 lets callers end with return
     * unknownNpc(src, id).
     */
    private static int unknownNpc(CommandSourceStack src, String id) {
        src.sendFailure(Component.literal("§c[Evbeno Core] PNJ inconnu : §f" + id));
        return 0;
    }

    // =========================================================================
    //  Premiers pas
    // =========================================================================

    private static int resetOnboarding(CommandSourceStack src, ServerPlayer target) {
        // The checklist is reset first and the kit state second, so both the steps and the kit can
        // be earned again.
        OnboardingService.reset(target);
        OnboardingService.resetKit(target);
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Premiers pas remis a zero pour §f"
                + target.getGameProfile().getName()), true);
        return 1;
    }

    /**
     * OnboardingService.complete returns false for a step id it does not know and for one already
     * checked, and both give the same failure text.
     */
    private static int completeOnboarding(CommandSourceStack src, ServerPlayer target, String step) {
        if (!OnboardingService.complete(target, step)) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Case inconnue ou deja cochee : §f" + step));
            return 0;
        }
        // A successful check sends no reply from here.
        return 1;
    }

    /**
     * Rejoue le kit pour un joueur : on repart de zero, puis on le redonne
     * selon le declencheur configure.
     */
    private static int giveKit(CommandSourceStack src, ServerPlayer target) {
        // The kit state is reset before granting, so an earlier grant cannot block this one.
        OnboardingService.resetKit(target);
        // The configured trigger is passed to grantKit. A false result is reported as the kit
        // being disabled in the configuration.
        boolean given = OnboardingService.grantKit(target, ConfigManager.onboarding().kit.grantOn);
        src.sendSuccess(() -> Component.literal(given
                ? "§a[Evbeno Core] Kit donne a §f" + target.getGameProfile().getName()
                : "§c[Evbeno Core] Kit desactive dans la configuration."), true);
        // The result is 1 only when the kit was actually given.
        return given ? 1 : 0;
    }

    // =========================================================================
    //  Tableaux de classement
    // =========================================================================

    private static int addBoard(CommandSourceStack src, String id, String source, String period)
            throws CommandSyntaxException {
        // A board is anchored at the caller, so this needs a player source.
        ServerPlayer player = src.getPlayerOrException();
        BoardsConfigFile cfg = ConfigManager.boards();
        // Duplicate ids are refused before the source is checked.
        if (cfg.find(id) != null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Le tableau §f" + id + " §cexiste deja."));
            return 0;
        }
        // La source se verifie avant de creer l'entree : un panneau branche sur
        // rien n'afficherait rien d'utile.
        boolean vanilla = source.toLowerCase(Locale.ROOT).startsWith("stat:");
        // A "stat:" prefix, matched ignoring case, is accepted without checking the stat name. Any
        // other source must equal a declared source ignoring case. For example "Kills" matches a
        // declared "kills" but is stored as typed.
        if (!vanilla && !BoardService.sources().stream().anyMatch(source::equalsIgnoreCase)) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Source inconnue : §f" + source
                    + "§c. Classements declares : §f" + String.join(", ", BoardService.sources())
                    + "§c, ou §fstat:minecraft:play_time§c."));
            return 0;
        }
        // y is the caller's feet plus eye height, so a player standing at y = 64 with eye height
        // 1.62 stores 65.62 after two-decimal rounding.
        BoardsConfigFile.Board board = new BoardsConfigFile.Board(id,
                player.level().dimension().location().toString(),
                round(player.getX()), round(player.getY() + player.getEyeHeight()), round(player.getZ()));
        // The source is kept exactly as typed, including its case.
        board.source = source;
        // The period is upper-cased but not checked against known names here. The command form
        // without a period passes ALL_TIME.
        board.period = period.toUpperCase(Locale.ROOT);
        // The value format is guessed from the source by BoardService.inferFormat. setBoardFormat
        // can override it later.
        board.valueFormat = BoardService.inferFormat(source);
        // abbreviate reste aligne sur valueFormat.
        board.abbreviate = !"DURATION".equals(board.valueFormat);
        // Oriente comme le regard du joueur qui le pose.
        board.yaw = Math.round(player.getYRot());
        // The board is appended, the file saved and the boards refreshed, in that order, so the
        // refresh sees the new entry.
        cfg.boards.add(board);
        ConfigManager.saveBoards();
        BoardService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Tableau §f" + id
                + " §apose."), true);
        return 1;
    }

    /**
     * Moves the board to the caller's dimension and eye-height position, with the caller's yaw.
     * Unlike NPCs, no 180 is added.
     */
    private static int moveBoard(CommandSourceStack src, String id) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        BoardsConfigFile.Board board = ConfigManager.boards().find(id);
        if (board == null) return unknownBoard(src, id);
        board.dimension = player.level().dimension().location().toString();
        board.x = round(player.getX());
        board.y = round(player.getY() + player.getEyeHeight());
        board.z = round(player.getZ());
        board.yaw = Math.round(player.getYRot());
        ConfigManager.saveBoards();
        BoardService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id + " §adeplace ici."), true);
        return 1;
    }

    /** Teleporte le joueur vers le panneau demande (pour le voir sans noter le Y). */
    private static int tpBoard(CommandSourceStack src, String id) throws CommandSyntaxException {
        // The board's dimension string is resolved through BoardService.level. A dimension that is
        // not loaded fails without moving the player.
        ServerPlayer player = src.getPlayerOrException();
        BoardsConfigFile.Board board = ConfigManager.boards().find(id);
        if (board == null) return unknownBoard(src, id);
        net.minecraft.server.level.ServerLevel level =
                BoardService.level(src.getServer(), board.dimension);
        if (level == null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Dimension absente : §f"
                    + board.dimension));
            return 0;
        }
        // Position du panneau, sans changer le regard du joueur.
        player.teleportTo(level, board.x, board.y, board.z, player.getYRot(), player.getXRot());
        // Because boards are stored at eye height, the player's feet land where the placer's eyes
        // were. A board placed from y = 64 therefore brings the visitor to y = 65.62.
        return 1;
    }

    /**
     * Removes the config entry, saves, then refreshes so the service can update the board entities
     * against the new list.
     */
    private static int removeBoard(CommandSourceStack src, String id) {
        BoardsConfigFile cfg = ConfigManager.boards();
        BoardsConfigFile.Board board = cfg.find(id);
        if (board == null) return unknownBoard(src, id);
        cfg.boards.remove(board);
        ConfigManager.saveBoards();
        BoardService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Tableau §f" + id + " §asupprime."), true);
        return 1;
    }

    /**
     * The new period is upper-cased but not validated, as in addBoard. The save comes before the
     * anchor reset, and the refresh comes last.
     */
    private static int setBoardPeriod(CommandSourceStack src, String id, String period) {
        BoardsConfigFile.Board board = ConfigManager.boards().find(id);
        if (board == null) return unknownBoard(src, id);
        board.period = period.toUpperCase(Locale.ROOT);
        ConfigManager.saveBoards();
        // On retire l'ancre du panneau pour relever le nouveau depart de periode.
        // Sans ce reset, le panneau resterait epingle a l'ancienne periode.
        fr.evbeno.core.data.BoardPeriods.reset(src.getServer(), board.id);
        BoardService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id + " §aen §f"
                + board.period), true);
        return 1;
    }

    /**
     * Any word is accepted and upper-cased. abbreviate is set to false only for DURATION; every
     * other format turns it on.
     */
    private static int setBoardFormat(CommandSourceStack src, String id, String format) {
        BoardsConfigFile.Board board = ConfigManager.boards().find(id);
        if (board == null) return unknownBoard(src, id);
        board.valueFormat = format.toUpperCase(Locale.ROOT);
        // Garde abbreviate synchronise avec valueFormat.
        board.abbreviate = !"DURATION".equals(board.valueFormat);
        ConfigManager.saveBoards();
        BoardService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id
                + " §aaffiche en §f" + board.valueFormat), true);
        return 1;
    }

    /**
     * Prints source, period and rounded position for each board, and returns the number of boards.
     */
    private static int listBoards(CommandSourceStack src) {
        BoardsConfigFile cfg = ConfigManager.boards();
        if (cfg.boards.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Evbeno Core] Aucun tableau."), false);
            return 0;
        }
        for (BoardsConfigFile.Board board : cfg.boards) {
            src.sendSuccess(() -> Component.literal("§8- §f" + board.id + " §7" + board.source
                    + " §8" + board.period + " §7" + board.dimension + " §8" + Math.round(board.x)
                    + " " + Math.round(board.y) + " " + Math.round(board.z)
                    + (board.enabled ? "" : " §c(desactive)")), false);
        }
        return cfg.boards.size();
    }

    /**
     * Only the vanilla stat cache is cleared here. Unlike reload, the NbtDatReader and
     * BoardPeriods caches stay as they are.
     */
    private static int refreshBoards(CommandSourceStack src) {
        // On purge le cache des stats vanilla avant de recalculer : sinon un
        // panneau "stat:" relirait d'anciennes valeurs.
        fr.evbeno.core.data.VanillaStats.clearCache();
        // The refresh comes after the cache clear so that stat-based boards read fresh values.
        BoardService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Tableaux rafraichis."), true);
        return 1;
    }

    /**
     * Removes the board entities through BoardService.removeAll and returns the count. The boards
     * config list is left as it is.
     */
    private static int clearBoards(CommandSourceStack src) {
        int removed = BoardService.removeAll(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] " + removed + " entite(s) retiree(s)."), true);
        return removed;
    }

    /**
     * Shared failure path for board commands, returning 0.
     */
    private static int unknownBoard(CommandSourceStack src, String id) {
        src.sendFailure(Component.literal("§c[Evbeno Core] Tableau inconnu : §f" + id));
        return 0;
    }

    // =========================================================================
    //  Tutoriel
    // =========================================================================

    /**
     * {@code /tuto} : relance le parcours via {@link TutorialService#start}. Un
     * joueur qui l'a deja fait doit passer par le staff.
     */
    private static int replayTutorial(ServerPlayer player) {
        // A player already in the course is stopped first, before the "already done" check.
        if (TutorialService.inTutorial(player)) {
            player.sendSystemMessage(Component.literal("§7[Evbeno Core] Tu y es deja."));
            return 0;
        }
        // Parcours deja fait : seul un operateur peut le relancer ainsi.
        if (TutorialService.done(player) && !player.hasPermissions(2)) {
            // This message applies only to non-operators who have finished the course; operators
            // at level 2 skip this branch.
            player.sendSystemMessage(Component.literal(
                    "§7[Evbeno Core] Tu as deja fait le tutoriel. §fUn membre du staff "
                            + "peut te le rouvrir."));
            return 0;
        }
        // The second argument is true only when the player has not finished the course. A new
        // player calls start(player, true), while an operator replaying it calls start(player,
        // false). A false return means the course could not start.
        if (!TutorialService.start(player, !TutorialService.done(player))) {
            player.sendSystemMessage(Component.literal(
                    "§c[Evbeno Core] Le parcours n'est pas disponible."));
            return 0;
        }
        return 1;
    }

    /** Ramene le joueur au hall, sauf pendant le tutoriel. */
    private static int goToSpawn(ServerPlayer player) {
        // The hall is not reachable from inside the tutorial; the reply points to /tuto sortir.
        if (TutorialService.inTutorial(player)) {
            player.sendSystemMessage(
                    Component.literal("§7[Evbeno Core] Termine le tutoriel d'abord, ou §f/tuto sortir§7."));
            return 0;
        }
        // The spawn config switch is checked before SpawnService.place is tried.
        if (!ConfigManager.spawn().enabled) {
            player.sendSystemMessage(Component.literal("§c[Evbeno Core] Le hall n'est pas configure."));
            return 0;
        }
        // place returning false is reported as the hall not being found.
        if (!SpawnService.place(player)) {
            player.sendSystemMessage(Component.literal("§c[Evbeno Core] Le hall est introuvable."));
            return 0;
        }
        return 1;
    }

    /** Filet de securite : un joueur bloque passe a l'etape suivante. */
    private static int skipStep(ServerPlayer player) {
        // Outside the course this returns 0 silently. Inside, the result is whatever advance
        // reports.
        if (!TutorialService.inTutorial(player)) return 0;
        return TutorialService.advance(player) ? 1 : 0;
    }

    /** Termine le parcours tout de suite. */
    private static int skipTutorial(ServerPlayer player) {
        // Calls finish, which marks the course as completed, unlike leaveTutorial which calls
        // abandon.
        if (!TutorialService.inTutorial(player)) return 0;
        TutorialService.finish(player);
        return 1;
    }

    /** Quitte le parcours sans le terminer. */
    private static int leaveTutorial(ServerPlayer player) {
        // Calls abandon rather than finish, so the player leaves without completing the course.
        if (!TutorialService.inTutorial(player)) return 0;
        TutorialService.abandon(player);
        return 1;
    }

    /**
     * Uses the three-argument start with the "complet" flag. The first-time flag is derived from
     * done, as in /tuto. Both outcomes are reported through sendSuccess with logging on, the
     * failure in red.
     */
    private static int startTutorial(CommandSourceStack src, ServerPlayer target, boolean complet) {
        boolean started = TutorialService.start(target, !TutorialService.done(target), complet);
        src.sendSuccess(() -> Component.literal(started
                ? "§a[Evbeno Core] Parcours " + (complet ? "complet " : "") + "lance pour §f"
                + target.getGameProfile().getName()
                : "§c[Evbeno Core] Impossible de lancer le parcours (desactive, ou aucune salle libre)."),
                true);
        return started ? 1 : 0;
    }

    /**
     * With no step id the player is advanced one step. With an id, complete validates that named
     * step, and it fails when it is not the current one.
     */
    private static int stepTutorial(CommandSourceStack src, ServerPlayer target, String stepId) {
        boolean ok = stepId == null ? TutorialService.advance(target)
                : TutorialService.complete(target, stepId);
        if (!ok) {
            src.sendFailure(Component.literal(
                    "§c[Evbeno Core] Etape non validee (joueur hors parcours, ou etape differente de celle en cours)."));
            return 0;
        }
        return 1;
    }

    /**
     * Refuses players who are not in the course, so finish is only called for an active run.
     */
    private static int finishTutorial(CommandSourceStack src, ServerPlayer target) {
        if (!TutorialService.inTutorial(target)) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Ce joueur n'est pas dans le parcours."));
            return 0;
        }
        TutorialService.finish(target);
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Parcours termine pour §f"
                + target.getGameProfile().getName()), true);
        return 1;
    }

    /**
     * reset runs before the step advancements are revoked. The names of the revoked advancements
     * are listed to the operator only when there are any.
     */
    private static int resetTutorial(CommandSourceStack src, ServerPlayer target) {
        TutorialService.reset(target);
        // Un advancement ne se donne qu'une fois : on revoque ceux des etapes
        // pour que le joueur les revive en refaisant le parcours.
        java.util.List<String> revoked = TutorialService.revokeStepAdvancements(target);
        // The reply says the course starts again at the player's next login; nothing restarts it
        // in this handler.
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f"
                + target.getGameProfile().getName() + " §arefera le parcours a sa prochaine connexion."), true);
        if (!revoked.isEmpty()) {
            src.sendSuccess(() -> Component.literal(
                    "§7Avancements revoques pour qu'il les revive : §f"
                            + String.join("§7, §f", revoked)), false);
        }
        return 1;
    }

    /**
     * Calls TutorialService.restore with no state check, and reports success whatever state the
     * player is in.
     */
    private static int restoreInventory(CommandSourceStack src, ServerPlayer target) {
        TutorialService.restore(target);
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Inventaire rendu a §f"
                + target.getGameProfile().getName()), true);
        return 1;
    }

    /**
     * Each status line from the service is sent as its own message, prefixed, to the caller only.
     */
    private static int tutorialStatus(CommandSourceStack src) {
        for (String line : TutorialService.status()) {
            src.sendSuccess(() -> Component.literal("§7[Evbeno Core] " + line), false);
        }
        return 1;
    }

    /**
     * TutorialService.level returns null when the tutorial dimension is missing, and the message
     * then points at its datapack folder.
     */
    private static int scaffoldCell(CommandSourceStack src, boolean forcerEtapes) {
        net.minecraft.server.level.ServerLevel level = TutorialService.level(src.getServer());
        if (level == null) {
            src.sendFailure(Component.literal(
                    "§c[Evbeno Core] Dimension du tutoriel introuvable. §7"
                            + "Le datapack evbeno_tuto est-il dans world/datapacks ?"));
            return 0;
        }
        java.util.List<String> rapport = new java.util.ArrayList<>();
        // CellScaffold.build appends its notes to rapport and returns the number of blocks placed,
        // which becomes the command result. forcerEtapes comes from the "etapes" variant.
        int placed = CellScaffold.build(level, rapport, forcerEtapes);
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Parcours pose : §f" + placed + " §abloc(s) sur §f48x48§a."), true);
        for (String line : rapport) {
            src.sendSuccess(() -> Component.literal("§7" + line), false);
        }
        // The closing hint lists the next steps in order: look at cell 0, clone it, then set
        // enabled in tutorial.json.
        src.sendSuccess(() -> Component.literal(
                "§7Ensuite : §f/recraftcore tuto tp 0 §7pour le voir, "
                        + "§f/recraftcore tuto clone §7pour le copier, "
                        + "puis §fenabled: true §7dans §ftutorial.json§7."), false);
        return placed;
    }

    /** Dresse la liste des blocs non vanilla d'une salle. */
    private static int inspectWorkshop(CommandSourceStack src, int cell) {
        // Without a cell argument, cell 0 is inspected. The typed form accepts 0 and up.
        net.minecraft.server.level.ServerLevel level = TutorialService.level(src.getServer());
        if (level == null) {
            src.sendFailure(Component.literal(
                    "§c[Evbeno Core] Dimension du tutoriel introuvable."));
            return 0;
        }
        // Each returned line describes one non-vanilla block, and their number is both shown and
        // returned.
        java.util.List<String> lines = CellScaffold.inspect(level, cell);
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Salle §f" + cell + "§a : §f" + lines.size()
                        + " §abloc(s) non vanilla :"), false);
        for (String line : lines) {
            src.sendSuccess(() -> Component.literal("§7" + line), false);
        }
        return lines.size();
    }

    /** Recopie une salle, ou toutes les salles si {@code cell} est negatif. */
    private static int cloneCells(CommandSourceStack src, int cell) {
        // The bare command passes -1, which clones every cell. The typed argument's lower bound of
        // 1 means cell 0 cannot be chosen here.
        net.minecraft.server.level.ServerLevel level = TutorialService.level(src.getServer());
        if (level == null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Dimension du tutoriel introuvable."));
            return 0;
        }
        if (cell < 0) {
            // cloneAll returns how many cells were copied, and that number becomes the result.
            int count = CellCloner.cloneAll(level);
            src.sendSuccess(() -> Component.literal(
                    "§a[Evbeno Core] " + count + " salle(s) recopiee(s)."), true);
            return count;
        }
        // A single cell is copied with cloneCell, which returns nothing used here, so the result
        // is 1 after the call.
        CellCloner.cloneCell(level, cell);
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Salle " + cell + " recopiee."), true);
        return 1;
    }

    /** Raccourci de verification : le joueur aboutit dans la salle demandee. */
    private static int tpCell(CommandSourceStack src, int cell) throws CommandSyntaxException {
        // The teleport needs a player source; from the console this throws before the level
        // lookup.
        ServerPlayer player = src.getPlayerOrException();
        net.minecraft.server.level.ServerLevel level = TutorialService.level(src.getServer());
        if (level == null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Dimension du tutoriel introuvable."));
            return 0;
        }
        fr.evbeno.core.config.TutorialConfigFile cfg = ConfigManager.tutorial();
        // CellPool maps the configured entry coordinates to the chosen cell, so every cell shares
        // one entry point relative to itself. Yaw comes from the config and pitch is reset to 0.
        player.teleportTo(level,
                fr.evbeno.core.tutorial.CellPool.x(cell, cfg.entryX),
                fr.evbeno.core.tutorial.CellPool.y(cell, cfg.entryY),
                fr.evbeno.core.tutorial.CellPool.z(cell, cfg.entryZ),
                cfg.entryYaw, 0f);
        return 1;
    }

    // =========================================================================
    //  Hologrammes de hall
    // =========================================================================

    private static int addHologram(CommandSourceStack src, String id, String lines) throws CommandSyntaxException {
        // New holograms are anchored at eye height with coordinates kept to two decimals. For
        // example feet at 70.0 with eye height 1.62 stores y = 71.62.
        ServerPlayer player = src.getPlayerOrException();
        HologramsConfigFile cfg = ConfigManager.holograms();
        // An existing id is refused before anything is built.
        if (cfg.find(id) != null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] L'hologramme §f" + id + " §cexiste deja."));
            return 0;
        }
        HologramsConfigFile.Hologram h = new HologramsConfigFile.Hologram(id,
                // On le pose a hauteur d'yeux : c'est la ou un joueur le lit.
                player.level().dimension().location().toString(),
                round(player.getX()), round(player.getY() + player.getEyeHeight()), round(player.getZ()),
                splitLines(lines));
        // The entry is appended, saved, then rendered by refreshNow in that order.
        cfg.holograms.add(h);
        ConfigManager.saveHolograms();
        HologramService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Hologramme §f" + id + " §apose."), true);
        return 1;
    }

    /**
     * The whole text is replaced, not merged: the new '|' split list becomes the full set of
     * lines.
     */
    private static int setHologramLines(CommandSourceStack src, String id, String lines) {
        HologramsConfigFile.Hologram h = ConfigManager.holograms().find(id);
        if (h == null) return unknownHologram(src, id);
        h.lines = splitLines(lines);
        ConfigManager.saveHolograms();
        HologramService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Texte de §f" + id + " §amis a jour."), true);
        return 1;
    }

    /**
     * Same eye-height rule as addHologram, and it also moves the hologram to the caller's
     * dimension.
     */
    private static int moveHologram(CommandSourceStack src, String id) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        HologramsConfigFile.Hologram h = ConfigManager.holograms().find(id);
        if (h == null) return unknownHologram(src, id);
        h.dimension = player.level().dimension().location().toString();
        h.x = round(player.getX());
        h.y = round(player.getY() + player.getEyeHeight());
        h.z = round(player.getZ());
        ConfigManager.saveHolograms();
        HologramService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id + " §adeplace ici."), true);
        return 1;
    }

    /**
     * The dimension is resolved through HologramService.level. When it is missing, the player is
     * not moved.
     */
    private static int tpHologram(CommandSourceStack src, String id) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        HologramsConfigFile.Hologram h = ConfigManager.holograms().find(id);
        if (h == null) return unknownHologram(src, id);
        net.minecraft.server.level.ServerLevel level =
                fr.evbeno.core.server.HologramService.level(src.getServer(), h.dimension);
        if (level == null) {
            src.sendFailure(Component.literal("§c[Evbeno Core] Dimension absente de ce serveur : §f" + h.dimension));
            return 0;
        }
        // Position de l'holo, sans changer le regard du joueur.
        player.teleportTo(level, h.x, h.y, h.z, player.getYRot(), player.getXRot());
        return 1;
    }

    /**
     * The entry is removed, the file saved, and the holograms refreshed against the new list.
     */
    private static int removeHologram(CommandSourceStack src, String id) {
        HologramsConfigFile cfg = ConfigManager.holograms();
        HologramsConfigFile.Hologram h = cfg.find(id);
        if (h == null) return unknownHologram(src, id);
        cfg.holograms.remove(h);
        ConfigManager.saveHolograms();
        HologramService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Hologramme §f" + id + " §asupprime."), true);
        return 1;
    }

    /**
     * A header with the total count comes first, then one line per hologram. Returns the count, or
     * 0 when empty.
     */
    private static int listHolograms(CommandSourceStack src) {
        HologramsConfigFile cfg = ConfigManager.holograms();
        if (cfg.holograms.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Evbeno Core] Aucun hologramme."), false);
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§e[Evbeno Core] " + cfg.holograms.size()
                + " hologramme(s) :"), false);
        for (HologramsConfigFile.Hologram h : cfg.holograms) {
            // Only the first line is previewed; a null or empty list previews as empty text.
            String first = h.lines == null || h.lines.isEmpty() ? "" : h.lines.get(0);
            src.sendSuccess(() -> Component.literal("§8- §f" + h.id + " §7" + h.dimension
                    + " §8" + Math.round(h.x) + " " + Math.round(h.y) + " " + Math.round(h.z)
                    + (h.enabled ? "" : " §c(desactive)") + " §7" + first), false);
        }
        return cfg.holograms.size();
    }

    /**
     * The arrow entities are refreshed together with the holograms, so this one command updates
     * both.
     */
    private static int refreshHolograms(CommandSourceStack src) {
        HologramService.refreshNow(src.getServer());
        ArrowService.refreshNow(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Hologrammes rafraichis."), true);
        return 1;
    }

    /** Retire toutes nos entites du monde, sans toucher au .json. */
    private static int clearHolograms(CommandSourceStack src) {
        // The result adds the hologram removals and the arrow removals. For example 3 holograms
        // and 2 arrows give 5.
        int removed = HologramService.removeAll(src.getServer()) + ArrowService.removeAll(src.getServer());
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] " + removed + " entite(s) retiree(s)."), true);
        return removed;
    }

    /**
     * Shared failure path for hologram commands, returning 0.
     */
    private static int unknownHologram(CommandSourceStack src, String id) {
        src.sendFailure(Component.literal("§c[Evbeno Core] Hologramme inconnu : §f" + id));
        return 0;
    }

    /** Le texte tient en une ligne de commande, les lignes separees par des barres. */
    private static java.util.List<String> splitLines(String raw) {
        // The pipe is escaped because split takes a regular expression. Each part is trimmed. "a |
        // b" gives ["a", "b"], "a||b" keeps an empty middle line, and "a|" gives ["a"] because
        // split drops trailing empty strings.
        java.util.List<String> lines = new ArrayList<>();
        for (String part : raw.split("\\|")) lines.add(part.trim());
        return lines;
    }

    /**
     * Rounds to two decimals by scaling by 100. For example 10.456 becomes 1045.6, then 1046, then
     * 10.46. Math.round rounds halves upward, so -3.125 becomes -312.5, then -312, then -3.12.
     */
    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // =========================================================================
    //  Progression — rang, PP et prestige, pilotables d'ici
    // =========================================================================

    /** Affiche l'etat de progression de celui qui tape la commande. */
    private static int showRank(ServerPlayer player) {
        // ProgressionStore.get is used without a null check, so it has to return an object for any
        // online player.
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        // The rank index is derived from the PP value, and the rank, the next threshold and the
        // next rank's name all come from that index.
        int idx = ProgressionService.rankIndex(pr.pp);
        RankLadderConfigFile.Rank rank = ProgressionService.rankAt(idx);
        // PP is shown floored. For example 149.7 is shown as 149.
        long cur = (long) Math.floor(pr.pp);
        // A negative next threshold marks the top rank, which gets the "max rank" line instead of
        // a progress line.
        long next = ProgressionService.nextThreshold(idx);
        // The prestige star suffix appears only when the prestige count is above zero.
        String stars = pr.prestige > 0 ? " &e✦ x" + pr.prestige : "";

        player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse("&8&m                    "));
        player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse("&fRang : " + rank.name + stars));
        if (next < 0) {
            player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse("&fPP : &e" + cur + " &6(rang max)"));
        } else {
            player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse("&fPP : &e" + cur + " &7/ &e" + next
                    + " &7(prochain : " + ProgressionService.rankAt(idx + 1).name + "&7)"));
        }
        // Active playtime is kept in ticks and divided by 20 to get seconds. For example 72000
        // ticks becomes 3600 seconds.
        player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse("&fTemps de jeu actif : &e"
                + fr.evbeno.core.server.PageService.formatDuration(pr.activePlaytimeTicks / 20L)));
        player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse("&8Ouvre &f/menu &8> Profil pour le detail."));
        return 1;
    }

    /** {@code /recraftcore rank set <joueur> <pp>} — fixe les PP. */
    private static int setRankPp(CommandSourceStack src, ServerPlayer target, long pp) {
        // The rank check runs right after the PP change so the new value is applied to the
        // player's rank at once. The pp argument cannot be below 0.
        ProgressionService.setPp(target.getUUID(), pp);
        ProgressionService.checkRankUp(target);
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] PP de §f"
                + target.getGameProfile().getName() + " §afixes a §f" + pp), true);
        return 1;
    }

    /** {@code /recraftcore rank add <joueur> <pp>} — ajoute ou retire des PP. */
    private static int addRankPp(CommandSourceStack src, ServerPlayer target, long pp) {
        // The add form has no lower bound, so a negative value removes PP. The rank check follows
        // right away.
        ProgressionService.addPp(target.getUUID(), pp);
        ProgressionService.checkRankUp(target);
        // The total is read back from the store after the change, floored for display.
        long now = (long) Math.floor(ProgressionStore.get(target.getUUID()).pp);
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] " + (pp >= 0 ? "+" : "") + pp
                + " PP pour §f" + target.getGameProfile().getName() + " §a(total : §f" + now + "§a)"), true);
        return 1;
    }

    /**
     * {@code /recraftcore afkpoints give|take|set <joueur> <n>} — ajoute (delta signe) ou fixe les
     * points AFK, jamais sous 0, puis sauvegarde.
     */
    public static int changePoints(CommandSourceStack src, ServerPlayer target, long n, boolean set) {
        // Public, unlike the other handlers. set replaces the value and otherwise n is added. The
        // result is clamped at 0: 12.5 points with n = -20 gives 0, and set with n = 5 gives 5.
        PlayerProgress pr = ProgressionStore.get(target.getUUID());
        pr.points = Math.max(0.0, set ? n : pr.points + n);
        // The store is marked dirty and then written through saveIfDirty, so the change is saved
        // before the reply.
        ProgressionStore.markDirty();
        ProgressionStore.saveIfDirty();
        // The reply shows wholePoints, the whole-number form of the stored points.
        long now = pr.wholePoints();
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Points AFK de §f"
                + target.getGameProfile().getName() + " §a: §f" + now), true);
        return 1;
    }

    /** {@code /recraftcore rank prestige <joueur>} — prestige si le joueur est au rang maximum. */
    private static int doPrestige(CommandSourceStack src, ServerPlayer target) {
        // The reply depends only on prestige's boolean. A false result is reported as the player
        // not yet being at the top rank.
        boolean ok = ProgressionService.prestige(target);
        if (ok) {
            int stars = ProgressionStore.get(target.getUUID()).prestige;
            src.sendSuccess(() -> Component.literal("§d[Evbeno Core] §f"
                    + target.getGameProfile().getName() + " §da prestige ! §e✦ x" + stars), true);
        } else {
            src.sendFailure(Component.literal("§c[Evbeno Core] "
                    + target.getGameProfile().getName() + " n'est pas encore au rang maximum."));
        }
        return ok ? 1 : 0;
    }

    // =========================================================================
    //  Helper — réglage du flux « helpme » sans redeploiement
    // =========================================================================

    private static int setHelperPermission(CommandSourceStack src, String node) {
        // The node is stored exactly as typed, as the greedy rest of the line, then saved.
        ConfigManager.interaction().helperPermission = node;
        ConfigManager.saveInteraction();
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Permission helper : §f" + node), true);
        return 1;
    }

    private static int setHelperFallback(CommandSourceStack src, int level) {
        // The level is limited to 0–4 by the argument, so only those values can be stored.
        ConfigManager.interaction().helperFallbackOpLevel = level;
        ConfigManager.saveInteraction();
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Repli helper : niveau operateur §f" + level), true);
        return 1;
    }

    private static int setHelpCooldown(CommandSourceStack src, int seconds) {
        // The argument limits the value to 0–3600 seconds.
        ConfigManager.interaction().helpCooldownSeconds = seconds;
        ConfigManager.saveInteraction();
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Cooldown d'aide : §f" + seconds + "s"), true);
        return 1;
    }

    // =========================================================================
    //  Objets au sol — comptage / deblocage des piles
    // =========================================================================

    private static int countGroundItems(CommandSourceStack src) throws CommandSyntaxException {
        // The area searched is the player's bounding box grown by 64 on every side. It is a box,
        // not a sphere, so items near its corners are counted too.
        ServerPlayer p = src.getPlayerOrException();
        net.minecraft.world.phys.AABB box = p.getBoundingBox().inflate(64.0);
        // The map is keyed by hover name. Each value holds two counters: [total items, entity
        // count]. LinkedHashMap keeps the order in which names were first met.
        Map<String, long[]> sums = new LinkedHashMap<>(); // nom -> [objets, piles]
        long grand = 0L;
        int entities = 0;
        for (net.minecraft.world.entity.item.ItemEntity ie
                : p.serverLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box)) {
            // Grouping by display name puts renamed items in their own row, and joins different
            // items that share a name.
            String name = ie.getItem().getHoverName().getString();
            // GroundItemMerger.total gives the number of items one entity stands for, which can be
            // larger than its visible stack when piles have been merged.
            long t = GroundItemMerger.total(ie);
            long[] agg = sums.computeIfAbsent(name, k -> new long[2]);
            agg[0] += t; agg[1] += 1;
            grand += t; entities++;
        }
        // Copied into final locals because the feedback lambdas can only capture effectively final
        // values.
        final long g = grand; final int e = entities;
        src.sendSuccess(() -> Component.literal("§b[Evbeno Core] Objets au sol (rayon 64) : §f"
                + g + " §7en §f" + e + " §7entité(s)"), false);
        for (Map.Entry<String, long[]> en : sums.entrySet()) {
            src.sendSuccess(() -> Component.literal("§8- §f" + en.getKey() + " §7: §e"
                    + en.getValue()[0] + " §7(" + en.getValue()[1] + " pile(s))"), false);
        }
        return 1;
    }

    /** Bascule la fusion des animaux sans redeployer. */
    private static int setMobStack(CommandSourceStack src, boolean on) {
        // The flag is changed in memory and saved right away, so it lasts past a reload.
        ConfigManager.mobStack().enabled = on;
        ConfigManager.saveMobStack();
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Fusion des animaux : §f" + (on ? "ON" : "OFF")), true);
        return 1;
    }

    /** Compte les creatures fusionnees autour du joueur, par espece. */
    private static int countMobStacks(CommandSourceStack src) throws CommandSyntaxException {
        // The search area is the player's box grown by 64 blocks, as for ground items.
        ServerPlayer p = src.getPlayerOrException();
        net.minecraft.world.phys.AABB box = p.getBoundingBox().inflate(64.0);
        Map<String, long[]> sums = new LinkedHashMap<>(); // espece -> [tetes, entites]
        long heads = 0L;
        int entities = 0;
        for (net.minecraft.world.entity.Mob mob
                : p.serverLevel().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, box)) {
            // On ne compte que ce que le mod suit deja, ou ce qu'il pourrait
            // fusionner.
            if (!MobStacker.stacked(mob)
                    && !MobStacker.eligible(mob, ConfigManager.mobStack())) continue;
            // Only mobs already stacked or eligible to stack are counted. Grouping is by the
            // entity type's display name.
            String name = mob.getType().getDescription().getString();
            // MobStacker.count gives the number of animals one entity stands for. For example a
            // merged entity standing for 12 cows adds 12 heads and 1 entity.
            long n = MobStacker.count(mob);
            long[] agg = sums.computeIfAbsent(name, k -> new long[2]);
            agg[0] += n; agg[1] += 1;
            heads += n; entities++;
        }
        final long h = heads; final int e = entities;
        src.sendSuccess(() -> Component.literal("§b[Evbeno Core] Animaux (rayon 64) : §f"
                + h + " §7tete(s) en §f" + e + " §7entité(s)"), false);
        for (Map.Entry<String, long[]> en : sums.entrySet()) {
            src.sendSuccess(() -> Component.literal("§8- §f" + en.getKey() + " §7: §e"
                    + en.getValue()[0] + " §7(" + en.getValue()[1] + " entité(s))"), false);
        }
        return 1;
    }

    /**
     * Dit POURQUOI des creatures voisines ne fusionnent pas : la raison du refus
     * de chacune, puis les differences de NBT de la premiere paire proche.
     */
    private static int whyNoStack(CommandSourceStack src) throws CommandSyntaxException {
        // The search area is smaller here: the player's box grown by 16 blocks.
        ServerPlayer p = src.getPlayerOrException();
        fr.evbeno.core.config.MobStackConfigFile cfg = ConfigManager.mobStack();
        net.minecraft.world.phys.AABB box = p.getBoundingBox().inflate(16.0);
        java.util.List<net.minecraft.world.entity.Mob> near = p.serverLevel()
                .getEntitiesOfClass(net.minecraft.world.entity.Mob.class, box);
        if (near.isEmpty()) {
            src.sendSuccess(() -> Component.literal(
                    "§e[Mobstack] Aucune creature dans 16 blocs."), false);
            return 0;
        }
        // The header shows the stacking switch, the merge radius and effectiveMax so the later
        // reasons can be read against them.
        src.sendSuccess(() -> Component.literal("§b[Mobstack] Fusion §f" + (cfg.enabled ? "ON" : "OFF")
                + "§b, rayon §f" + cfg.mergeRadius + "§b, max §f" + cfg.effectiveMax()), false);
        // Eligibilite de chacun, avec la raison.
        int shown = 0;
        // Mobs with no refusal reason are gathered for the pair search. At most five refused mobs
        // are described, to keep chat short.
        java.util.List<net.minecraft.world.entity.Mob> eligible = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Mob mob : near) {
            String reason = MobStacker.refusal(mob, cfg);
            if (reason == null) { eligible.add(mob); continue; }
            if (shown < 5) {
                shown++;
                String name = mob.getType().getDescription().getString();
                src.sendSuccess(() -> Component.literal("§8- §f" + name + " §7refusee : §c"
                        + reason), false);
            }
        }
        // La paire qui aurait du fusionner, et la vraie difference entre les deux.
        for (int i = 0; i < eligible.size(); i++) {
            // Every pair of eligible mobs is checked in list order. The search stops at the first
            // pair of the same type within the merge radius.
            for (int j = i + 1; j < eligible.size(); j++) {
                net.minecraft.world.entity.Mob a = eligible.get(i);
                net.minecraft.world.entity.Mob b = eligible.get(j);
                if (a.getType() != b.getType()) continue;
                // Squared distances are compared to avoid a square root. For example a radius of 4
                // gives 16, so mobs 3.5 blocks apart (12.25) qualify.
                if (a.distanceToSqr(b) > cfg.mergeRadius * cfg.mergeRadius) continue;
                // An empty difference list means the pair should merge on the next pass, and the
                // result is 1. Otherwise at most 8 differences are printed and the result is their
                // count.
                java.util.List<String> diff = MobStacker.differences(a, b);
                String name = a.getType().getDescription().getString();
                if (diff.isEmpty()) {
                    src.sendSuccess(() -> Component.literal(
                            "§a[Mobstack] Deux §f" + name + "§a identiques et assez proches : "
                                    + "elles doivent fusionner a la prochaine passe."), false);
                    return 1;
                }
                src.sendSuccess(() -> Component.literal("§e[Mobstack] Deux §f" + name
                        + "§e proches, §c" + diff.size() + "§e difference(s) de NBT :"), false);
                for (String line : diff.subList(0, Math.min(8, diff.size()))) {
                    src.sendSuccess(() -> Component.literal("   §7" + line), false);
                }
                return diff.size();
            }
        }
        // Reached when no eligible pair qualifies, including when fewer than two mobs are
        // eligible. The result is 0.
        src.sendSuccess(() -> Component.literal("§e[Mobstack] §f" + eligible.size()
                + "§e eligible(s), mais aucune paire de meme espece a moins de §f"
                + cfg.mergeRadius + "§e blocs."), false);
        return 0;
    }

    /** Rend ramassables les piles bloquees, dans tous les mondes, sans les retirer. */
    private static int unstickGroundItems(CommandSourceStack src) {
        // Every loaded level is visited and the unstuck counts are added up. The result is the
        // total, and a total of 0 gets its own message.
        int freed = 0;
        for (net.minecraft.server.level.ServerLevel lvl : src.getServer().getAllLevels()) {
            freed += GroundItemMerger.unstick(lvl);
        }
        final int n = freed;
        src.sendSuccess(() -> Component.literal(n == 0
                ? "§a[Objets au sol] Aucune pile bloquee."
                : "§a[Objets au sol] §f" + n + "§a pile(s) rendue(s) ramassable(s)."), true);
        return freed;
    }

    // =========================================================================
    //  Serveurs du reseau : administration sans redeploiement
    // =========================================================================

    /** Un argument {@code <id>} resolu contre les serveurs connus, avec la TAB. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> serverId() {
        // Shared <id> argument for the server edit commands. Suggestions are re-read from
        // ServerNetwork.ids() at each completion.
        return Commands.argument("id", StringArgumentType.word())
                .suggests((c, b) ->
                {
                    for (String id : ServerNetwork.ids()) b.suggest(id);
                    return b.buildFuture();
                });
    }

    private static int connectTo(CommandSourceStack src, String id) throws CommandSyntaxException {
        // The typed id is passed through ServerNetwork.normalize before the lookup, so the lookup
        // uses the normalized form.
        ServerPlayer p = src.getPlayerOrException();
        ServersConfigFile.ServerEntry e =
                ConfigManager.servers().byId(fr.evbeno.core.server.ServerNetwork.normalize(id));
        // Deja sur ce serveur : rien a faire.
        if (e != null && ServerNetwork.isCurrent(e.id)) {
            // The "current server" test comes before the enabled test, so a hidden current server
            // still gets the "already here" reply.
            src.sendFailure(Component.literal("§7Tu es deja sur §f" + e.id + "§7."));
            return 0;
        }
        // Seul un serveur connu et visible est rejoint.
        if (e != null && e.enabled) {
            // Only an entry that exists and is enabled leads to a transfer.
            ServerNetwork.send(p, e.id);
            return 1;
        }
        // Unknown and hidden servers get the same reply, which repeats the id as typed.
        src.sendFailure(Component.literal("§cAucun serveur « " + id
                + " ». Tape §f/serveur §cpour la liste."));
        return 0;
    }

    /**
     * Servers with a null or blank address are marked as having none, and hidden ones are tagged.
     * Returns the number of entries.
     */
    private static int serversList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        java.util.List<ServersConfigFile.ServerEntry> list = ConfigManager.servers().servers;
        if (list.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Evbeno Core] Aucun serveur declare."), false);
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§b[Evbeno Core] " + list.size()
                + " serveur(s) :"), false);
        for (ServersConfigFile.ServerEntry e : list) {
            String address = e.address == null || e.address.isBlank()
                    ? "§8(pas d'adresse)" : "§f" + e.address;
            String state = e.enabled ? "" : " §8[masque]";
            src.sendSuccess(() -> Component.literal("  §7" + e.id + " §8-> " + address + state), false);
        }
        return list.size();
    }

    private static int serversAdd(CommandSourceStack src, String id, String address, String display) {
        // ServerNetwork.add returns null for an empty id or one already taken. The success reply
        // reads e.address directly, so add must return a non-null address.
        ServersConfigFile.ServerEntry e = ServerNetwork.add(id, address, display);
        if (e == null) {
            src.sendFailure(Component.literal("§cIdentifiant vide ou deja pris : §f" + id));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Serveur ajoute : §f" + e.id
                + " §7-> §f" + (e.address.isBlank() ? "(pas d'adresse)" : e.address)), true);
        return 1;
    }

    private static int serversRemove(CommandSourceStack src, String id) {
        // remove reports false for an unknown id.
        if (!ServerNetwork.remove(id)) {
            src.sendFailure(Component.literal("§cAucun serveur « " + id + " »."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§e[Evbeno Core] Serveur retire : §f" + id), true);
        return 1;
    }

    private static int serversAddress(CommandSourceStack src, String id, String address) {
        // The bare "adresse <id>" form passes the empty string, and the reply then says the server
        // has no address.
        if (!ServerNetwork.setAddress(id, address)) {
            src.sendFailure(Component.literal("§cAucun serveur « " + id + " »."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal(address.isBlank()
                ? "§e[Evbeno Core] §f" + id + " §7n'a plus d'adresse."
                : "§a[Evbeno Core] §f" + id + " §7-> §f" + address), true);
        return 1;
    }

    private static int serversDisplay(CommandSourceStack src, String id, String display) {
        // Only the reply turns '&' into '§' for display; the name is passed to setDisplay as
        // typed.
        if (!ServerNetwork.setDisplay(id, display)) {
            src.sendFailure(Component.literal("§cAucun serveur « " + id + " »."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Nom de §f" + id + " §7: "
                + display.replace('&', '§')), true);
        return 1;
    }

    private static int serversDescription(CommandSourceStack src, String id, String text) {
        // The description is the greedy rest of the line, stored through setDescription.
        if (!ServerNetwork.setDescription(id, text)) {
            src.sendFailure(Component.literal("§cAucun serveur « " + id + " »."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Description de §f" + id
                + " §7mise a jour."), true);
        return 1;
    }

    private static int serversVisible(CommandSourceStack src, String id, boolean visible) {
        // visible is the value given to setEnabled, the same enabled flag that connectTo checks.
        if (!ServerNetwork.setEnabled(id, visible)) {
            src.sendFailure(Component.literal("§cAucun serveur « " + id + " »."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] §f" + id + " §7: "
                + (visible ? "visible" : "masque")), true);
        return 1;
    }

    // =========================================================================
    //  Marche des ReCoins
    // =========================================================================

    /** Achat lance par un administrateur, pour lui-meme ou pour un autre joueur. */
    private static int marketBuy(CommandSourceStack src, ServerPlayer player, String product) {
        // MarketService.buy reports through the callback rather than a return value, so this
        // handler returns 1 whatever the outcome.
        MarketService.buy(src.getServer(), player, product, message ->
        {
            player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse(message));
            // Quand un administrateur agit pour un autre joueur, il voit aussi le
            // resultat.
            if (src.getEntity() != player) {
                // The comparison is by reference. From the console getEntity() is null, which
                // differs from the player, so the console also gets a copy of each message,
                // prefixed with the player's name.
                src.sendSuccess(() -> fr.evbeno.core.util.LegacyText.parse(
                        "&8[" + player.getGameProfile().getName() + "] " + message), false);
            }
        });
        return 1;
    }

    /** Remise de ReCoins. La cle d'unicite tient au joueur, au motif et a la seconde. */
    private static int marketGrant(CommandSourceStack src, ServerPlayer player, int amount, String reason) {
        // The key is built from the player, the reason and the current epoch second. Two grants
        // with the same reason to the same player within one second produce the same key.
        String key = MarketService.rewardKey(player.getUUID(), reason,
                String.valueOf(System.currentTimeMillis() / 1000));
        // The reason string is passed twice to grant. Results come back through the callback and
        // are shown to the player, and to the caller when it is someone else.
        MarketService.grant(src.getServer(), player, reason, reason, amount, key, message ->
        {
            player.sendSystemMessage(fr.evbeno.core.util.LegacyText.parse(message));
            if (src.getEntity() != player) {
                src.sendSuccess(() -> fr.evbeno.core.util.LegacyText.parse(
                        "&8[" + player.getGameProfile().getName() + "] " + message), false);
            }
        });
        return 1;
    }

    /** Achat demande en boutique, en attente de confirmation jusqu'a {@code deadlineTick}. */
    private record PendingBuy(String product, int quantite, int deadlineTick) {}

    /**
     * Holds at most one pending purchase per player. A new shopAsk replaces the earlier one, and
     * confirm or cancel removes it. Each entry stores the product, the quantity and the server
     * tick by which it must be confirmed.
     */
    private static final Map<UUID, PendingBuy> PENDING_BUYS = new HashMap<>();
    /** Delai de confirmation d'un achat : 30 secondes. */
    private static final int CONFIRM_TICKS = 600;
    /**
     * Legacy '&' colour prefix put before every shop message and parsed through LegacyText.
     */
    private static final String PREFIXE = "&6[Boutique] &r";

    /**
     * The tier word is appended to "box:" to name the page, so "/boite rare" asks PageService for
     * "box:rare".
     */
    private static int openBox(ServerPlayer player, String tier) {
        Net.toClient(player, new ShowPageS2C(PageService.build("box:" + tier, player)));
        return 1;
    }

    /**
     * Builds the "shop" page for this player and sends it in one packet.
     */
    private static int openShop(ServerPlayer player) {
        Net.toClient(player, new ShowPageS2C(PageService.build("shop", player)));
        return 1;
    }

    /**
     * The balance comes back through a callback, and each message is sent with the shop prefix.
     */
    private static int shopBalance(ServerPlayer player) {
        MarketService.balance(player.server, player,
                message -> player.sendSystemMessage(LegacyText.parse(PREFIXE + message)));
        return 1;
    }

    /**
     * The product id goes into the page name "achat:<id>" unchecked; PageService decides what to
     * show for an unknown id.
     */
    private static int shopView(ServerPlayer player, String productId) {
        Net.toClient(player, new ShowPageS2C(PageService.build("achat:" + productId, player)));
        return 1;
    }

    /** Recapitule l'achat et propose de confirmer ou d'annuler ; rien n'est debite ici. */
    private static int shopAsk(ServerPlayer player, String productId, int quantite) {
        // The prompt is refused while MarketService reports the shop unavailable, so no pending
        // entry is stored.
        if (!MarketService.available()) {
            player.sendSystemMessage(LegacyText.parse(PREFIXE + "&cLa boutique est indisponible."));
            return 0;
        }
        // Unknown product ids are refused before any quantity clamping.
        MarketConfigFile.Product product = ConfigManager.market().product(productId);
        if (product == null) {
            player.sendSystemMessage(LegacyText.parse(PREFIXE + "&cCe produit n'est pas en vente ici."));
            return 0;
        }
        // The quantity is clamped to the product's maxPerPurchase and raised to at least 1. Asking
        // for 8 with a maximum of 5 gives 5 and a notice. A maximum of 0 still gives 1.
        int n = Math.max(1, Math.min(product.maxPerPurchase(), quantite));
        if (n < quantite) {
            player.sendSystemMessage(LegacyText.parse(PREFIXE + "&7Ce produit se prend par &f" + n
                    + "&7 au maximum : la quantite a ete ramenee."));
        }
        // The deadline is the current tick plus 600 ticks. A prompt stored at tick 12000 stays
        // valid up to and including tick 12600.
        PENDING_BUYS.put(player.getUUID(),
                new PendingBuy(product.id, n, player.server.getTickCount() + CONFIRM_TICKS));
        // The shown total is rounded to cents. For example 2.5 × 3 = 7.5; it is only displayed,
        // and nothing is charged at this point.
        double total = Math.round(product.effectivePrice() * n * 100.0) / 100.0;
        String prix = MarketService.money(total);
        player.sendSystemMessage(LegacyText.parse(PREFIXE + "&f" + product.label
                + (n > 1 ? " &7x&f" + n : "") + " &7pour &b" + prix + " &7ReCoin."));
        // The two buttons run /boutique confirmer and /boutique annuler when clicked.
        player.sendSystemMessage(Component.empty().append(LegacyText.parse("&7Tu as 30 secondes : "))
                .append(bouton("&a&l[Confirmer]", "/boutique confirmer", "&7Debite ton solde et livre."))
                .append(Component.literal(" "))
                .append(bouton("&c&l[Annuler]", "/boutique annuler", "&7Ne debite rien.")));
        return 1;
    }

    /** Un texte cliquable qui lance {@code commande}, avec une bulle au survol. */
    private static Component bouton(String texte, String commande, String survol) {
        // copy() gives a mutable component whose style can be changed without touching the one
        // returned by parse. RUN_COMMAND runs the command as the player who clicks.
        return LegacyText.parse(texte).copy()
                .withStyle(style -> style
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, commande))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, LegacyText.parse(survol))));
    }

    private static int shopConfirm(ServerPlayer player) {
        // The entry is removed before the checks, so an expired or confirmed prompt cannot be
        // confirmed a second time.
        PendingBuy pending = PENDING_BUYS.remove(player.getUUID());
        if (pending == null) {
            player.sendSystemMessage(LegacyText.parse(PREFIXE + "&7Aucun achat en attente."));
            return 0;
        }
        // Strictly greater than: confirming exactly on the deadline tick is still accepted.
        if (player.server.getTickCount() > pending.deadlineTick()) {
            player.sendSystemMessage(LegacyText.parse(PREFIXE
                    + "&7Ta demande a expire. Reprends-la depuis la boutique."));
            return 0;
        }
        // The purchase is carried out one copy at a time, starting with zero copies done.
        acheterEnSerie(player, pending.product(), pending.quantite(), 0);
        return 1;
    }

    /** Achete les exemplaires un par un ; s'arrete au premier echec. */
    private static void acheterEnSerie(ServerPlayer player, String productId, int restant, int faits) {
        // Base case. A summary is sent only when more than one copy was delivered; a single copy
        // relies on the service's own message.
        if (restant <= 0) {
            if (faits > 1) {
                player.sendSystemMessage(LegacyText.parse(PREFIXE + "&a" + faits + " exemplaires livres."));
            }
            return;
        }
        // Each buy starts only after the previous one reports success in its callback. For example
        // with 3 copies where the second fails, one copy is bought and the player is told the
        // purchase stopped after 1.
        MarketService.buy(player.server, player, productId,
                message -> player.sendSystemMessage(LegacyText.parse(PREFIXE + message)), ok ->
                {
                    if (ok) {
                        acheterEnSerie(player, productId, restant - 1, faits + 1);
                    } else if (faits > 0) {
                        player.sendSystemMessage(LegacyText.parse(PREFIXE + "&7Arrete apres &f" + faits
                                + "&7 exemplaire(s). Le reste n'a pas ete debite."));
                    }
                });
    }

    private static int shopCancel(ServerPlayer player) {
        // Cancelling with nothing pending still returns 1; only the message differs.
        PendingBuy pending = PENDING_BUYS.remove(player.getUUID());
        player.sendSystemMessage(LegacyText.parse(PREFIXE
                + (pending == null ? "&7Aucun achat en attente." : "&7Achat annule. Rien n'a ete debite.")));
        return 1;
    }

    private static int marketBalance(CommandSourceStack src, ServerPlayer player) {
        // Balance lines go to the command source, prefixed with the player's name, so an admin can
        // check another player's balance.
        MarketService.balance(src.getServer(), player, message ->
        {
            src.sendSuccess(() -> fr.evbeno.core.util.LegacyText.parse(
                    "&b[Marche] &f" + player.getGameProfile().getName() + " &7: " + message), false);
        });
        return 1;
    }

    /** Inspection de la boutique chargee, prix reellement facture compris. */
    private static int marketList(CommandSourceStack src) {
        // The header shows the season and whether the site client reports itself ready.
        MarketConfigFile cfg = ConfigManager.market();
        src.sendSuccess(() -> Component.literal("§b[Marche] saison §f" + cfg.season
                + " §7| site §f" + (AzuriomClient.ready() ? "relie" : "non configure")), false);
        for (MarketConfigFile.Shop shop : cfg.shops) {
            // A closed shop keeps its products listed, but each one is tagged as closed.
            String shopState = shop.enabled ? "" : " &c[ferme]";
            src.sendSuccess(() -> fr.evbeno.core.util.LegacyText.parse("&8- " + shop.title
                    + " &7(" + shop.id + ")" + shopState), false);
            for (MarketConfigFile.Product p : shop.products) {
                // The shown price is effectivePrice. When a discount applies, the base price is
                // added in strikethrough with the percent cast to int, so 12.5 shows as -12%.
                String price = MarketService.money(p.effectivePrice());
                String full = p.discountPercent > 0
                        ? " §8(§m" + MarketService.money(p.price) + "§8 -" + (int) p.discountPercent + "%)" : "";
                String state = (shop.enabled && p.enabled) ? "" : " §c[ferme]";
                // Per-season (s:) and per-account (c:) limits are shown only when positive.
                String caps = (p.limitPerSeason > 0 ? " §8s:" + p.limitPerSeason : "")
                        + (p.limitPerAccount > 0 ? " §8c:" + p.limitPerAccount : "");
                src.sendSuccess(() -> Component.literal("   §f" + p.id + " §7: §b" + price + full + caps + state), false);
            }
        }
        return 1;
    }

    /** Les achats encore en attente. */
    private static int marketPending(CommandSourceStack src) {
        // Lists every record MarketStore.pending returns and returns their number, or 0 when there
        // are none.
        java.util.List<fr.evbeno.core.data.MarketStore.Record> pending = fr.evbeno.core.data.MarketStore.pending();
        if (pending.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§a[Marche] Aucun achat en attente."), false);
            return 0;
        }
        src.sendSuccess(() -> Component.literal("§e[Marche] " + pending.size() + " achat(s) en vol :"), false);
        for (fr.evbeno.core.data.MarketStore.Record r : pending) {
            // The note is appended only when it is not empty.
            src.sendSuccess(() -> Component.literal("§8- §f" + r.player + " §7" + r.product
                    + " §8" + MarketService.money(r.amount) + (r.note.isEmpty() ? "" : " §8(" + r.note + ")")), false);
        }
        return pending.size();
    }

    /** État du systeme AFK et, pour chaque joueur, la limite reellement appliquee. */
    private static int afkStatus(CommandSourceStack src) {
        AfkConfigFile cfg = ConfigManager.afk();
        // getPlayerIdleTimeout is the vanilla idle timeout in minutes, and 0 turns it off.
        int vanilla = src.getServer().getPlayerIdleTimeout();
        src.sendSuccess(() -> Component.literal("§b[AFK] §f" + (cfg.enabled ? "actif" : "eteint")
                + " §7| cle §f" + cfg.metaKey + " §7| repli §f" + cfg.defaultMinutes
                + " min §7| preavis §f" + cfg.warnSecondsBefore + " s"), false);

        // Un player-idle-timeout vanilla actif peut couper le joueur avant la
        // limite AFK : on le signale.
        if (vanilla > 0) {
            // A positive vanilla timeout gets a warning, because the vanilla timer can disconnect
            // players before the AFK limit does.
            src.sendSuccess(() -> Component.literal("§c[AFK] player-idle-timeout vaut §f" + vanilla
                    + "§c dans server.properties : le timer vanilla coupera avant. Mettez-le a 0."), false);
        }
        for (ServerPlayer p : src.getServer().getPlayerList().getPlayers()) {
            // Idle time is converted from milliseconds to whole seconds and shown as minutes and
            // seconds, so 125 s shows as 2m5s.
            long idle = AfkService.idleMillis(p) / 1000;
            // A limit of zero or less is shown as "never".
            int limit = AfkService.limitMinutes(p);
            String name = p.getGameProfile().getName();
            src.sendSuccess(() -> Component.literal("§8- §f" + name + " §7inactif depuis §e"
                    + idle / 60 + "m" + idle % 60 + "s §7sur §f"
                    + (limit <= 0 ? "jamais" : limit + " min")), false);
        }
        return 1;
    }

    // =========================================================================
    //  Production : statistiques et auto-diagnostic
    // =========================================================================

    /** Affiche les compteurs d'usage. */
    private static int showStats(CommandSourceStack src) {
        // Works on the snapshot returned by UsageStats, so the lines follow that map's own order.
        Map<String, Long> stats = UsageStats.snapshot();
        src.sendSuccess(() -> Component.literal("§b[Evbeno Core] Statistiques d'usage :"), false);
        if (stats.isEmpty()) {
            src.sendSuccess(() -> Component.literal(
                    "§8- §7aucune donnée pour l'instant."), false);
            return 1;
        }
        stats.forEach((k, v) -> src.sendSuccess(() ->
                Component.literal("§8- §f" + k + " §7: §e" + v), false));
        return 1;
    }

    private static int resetStats(CommandSourceStack src) {
        // Clears the counters through UsageStats.reset and broadcasts the reset to operators.
        UsageStats.reset();
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Statistiques réinitialisées."), true);
        return 1;
    }

    /**
     * Auto-diagnostic : configuration chargee, sources externes, classements
     * lisibles, objets au sol et memoire.
     */
    private static int diagnostics(CommandSourceStack src) {
        // Read-only report sent to the caller alone through line(). Its cost grows with the number
        // of entities in every loaded level.
        net.minecraft.server.MinecraftServer server = src.getServer();
        line(src, "§b[Evbeno Core] Diagnostic");

        // The version text is a fixed string and is not read from the mod metadata.
        line(src, "§7Version : §frecraftcore (NeoForge 1.21.1)");
        // The cosmetics figure adds titles, colours, themes and badges into a single number.
        line(src, "§7Menu : §f" + ConfigManager.menu().buttons.size()
                + " bouton(s) §8| §7Rangs : §f" + ConfigManager.ranks().ranks.size()
                + " §8| §7Cosmétiques : §f" + (ConfigManager.cosmetics().titles.size()
                + ConfigManager.cosmetics().colors.size()
                + ConfigManager.cosmetics().themes.size()
                + ConfigManager.cosmetics().badges.size()));

        // The external files are looked for relative to the NeoForge config directory.
        Path cfgDir = FMLPaths.CONFIGDIR.get();
        line(src, "§7Sources externes :");
        line(src, "  §8- §7servergoal.json : " + present(cfgDir.resolve("servergoal.json")));
        line(src, "  §8- §7chatexpert/rewards.json : "
                + present(cfgDir.resolve("chatexpert/rewards.json")));
        line(src, "  §8- §7rebox/loot/vote.json : "
                + present(cfgDir.resolve("rebox/loot/vote.json")));
        int boards = ConfigManager.dataSources().leaderboards.size();
        // Each declared leaderboard file is read through NbtDatReader, and the ones that return
        // non-null are counted as readable.
        long ok = ConfigManager.dataSources().leaderboards.stream()
                .filter(b -> fr.evbeno.core.data.NbtDatReader.read(server, b.file) != null)
                .count();
        line(src, "§7Classements : §f" + ok + "§7/§f" + boards + " §7lisibles");

        // Objets au sol dans tous les mondes.
        int items = 0, merged = 0;
        // Counts entities and the items they stand for separately. For example one merged entity
        // standing for 300 items adds 1 and 300.
        long groundTotal = 0;
        for (net.minecraft.server.level.ServerLevel lvl : server.getAllLevels()) {
            for (net.minecraft.world.entity.Entity e : lvl.getAllEntities()) {
                if (e instanceof net.minecraft.world.entity.item.ItemEntity ie && ie.isAlive()) {
                    items++;
                    // The RcStack key in an item's persistent data marks it as a merged pile.
                    if (ie.getPersistentData().contains("RcStack")) merged++;
                    // On compte les OBJETS, pas seulement les entites.
                    groundTotal += fr.evbeno.core.server.GroundItemMerger.total(ie);
                }
            }
        }
        line(src, "§7Objets au sol : §f" + items + " entité(s) §8(" + merged
                + " fusionnée(s)) §7= §f" + groundTotal + " §7objet(s) §8| fusion : §f"
                + (ConfigManager.groundItems().enabled ? "ON" : "OFF"));

        Runtime rt = Runtime.getRuntime();
        // Heap figures are divided by 1048576 to get MiB. "Used" is total memory minus free
        // memory.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1048576;
        long max = rt.maxMemory() / 1048576;
        line(src, "§7Mémoire : §f" + used + " §7/ §f" + max + " §7Mo §8| joueurs : §f"
                + server.getPlayerCount());
        return 1;
    }

    /**
     * Only an existing regular file counts as present; a directory with that name reports absent.
     */
    private static String present(Path p) {
        return Files.isRegularFile(p) ? "§aprésent" : "§8absent";
    }

    /**
     * Parses legacy '&' codes and sends to the caller only, since logging is off.
     */
    private static void line(CommandSourceStack src, String legacy) {
        src.sendSuccess(() -> fr.evbeno.core.util.LegacyText.parse(legacy), false);
    }

    /** Active/desactive la fusion des objets au sol sans redeployer. */
    private static int setGroundItems(CommandSourceStack src, boolean on) {
        // Changes the flag in memory and saves it at once, as setMobStack does.
        ConfigManager.groundItems().enabled = on;
        ConfigManager.saveGroundItems();
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Fusion des objets au sol : §f"
                + (on ? "activée" : "désactivée")), true);
        return 1;
    }

    /** Modifie la commande envoyee au clic sur un joueur. */
    private static int setPlayersClickCommand(CommandSourceStack src, String command) {
        // The command is stored without a leading slash; only the reply adds one in front.
        ConfigManager.interaction().playersClickCommand = command;
        ConfigManager.saveInteraction();
        src.sendSuccess(() -> Component.literal(
                "§a[Evbeno Core] Commande au clic (page joueurs) : §f/" + command), true);
        return 1;
    }

    /** Diagnostic du helper : dit au joueur lui-meme s'il est reconnu comme helper. */
    private static int testHelper(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The test reads the caller's own status, so it needs a player source.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        boolean helper = HelperResolver.isHelper(player);
        ctx.getSource().sendSuccess(() -> Component.literal(helper
                ? "§a[Evbeno Core] Tu es detecte comme HELPER."
                : "§e[Evbeno Core] Tu n'es PAS detecte comme helper."), false);
        return 1;
    }

    /**
     * The order matters. The config is loaded first, then the caches are cleared and the market
     * revalidated, so the entity refreshes that follow read the new files and fresh data.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        ConfigManager.load();
        NbtDatReader.clearCache();
        // Revalide la boutique apres rechargement.
        fr.evbeno.core.server.MarketService.validate();
        // Vanilla stat and board period caches are cleared before BoardService.refreshNow, so the
        // boards are recomputed rather than drawn from stale values.
        fr.evbeno.core.data.VanillaStats.clearCache();
        BoardPeriods.clearCache();
        HologramService.refreshNow(ctx.getSource().getServer());
        ArrowService.refreshNow(ctx.getSource().getServer());
        BoardService.refreshNow(ctx.getSource().getServer());
        NpcService.refreshNow(ctx.getSource().getServer());
        // ZoneService is reset after the load so it starts again from the reloaded zones.
        ZoneService.reset();
        // The quest guide and the HUD are pushed again to online players so they see the new
        // config without reconnecting.
        fr.evbeno.core.server.QuestGuideService.broadcast(ctx.getSource().getServer());
        HudService.broadcast(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Evbeno Core] Configuration rechargee."), true);
        return 1;
    }

    /**
     * Ouvre le menu a la liste de joueurs donnee. Admin force : pas de
     * verification de flag ; le joueur peut etre deja OK, ce n'est pas grave.
     */
    private static int openMenuFor(CommandSourceStack src, Collection<ServerPlayer> players) {
        // Players are not filtered, so one who already accepted still gets the menu. The result is
        // the number of targets.
        for (ServerPlayer p : players) {
            MenuService.openMenu(p);
        }
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Menu ouvert pour "
                + players.size() + " joueur(s)."), true);
        return players.size();
    }

    /** Renvoie le reglement a la liste de joueurs donnee (admin force). */
    private static int openRulesFor(CommandSourceStack src, Collection<ServerPlayer> players) {
        // Passes false to openRules, unlike the player-typed /rules, and returns the number of
        // players.
        for (ServerPlayer p : players) {
            MenuService.openRules(p, false);
        }
        src.sendSuccess(() -> Component.literal("§a[Evbeno Core] Reglement envoye a "
                + players.size() + " joueur(s)."), true);
        return players.size();
    }

    /** Retire le flag rules-accepted : les joueurs verront de nouveau le reglement. */
    private static int resetRules(CommandSourceStack src, Collection<ServerPlayer> players) {
        // For each player the accepted flag is cleared first and the rules are opened second, so
        // the page appears as not yet accepted.
        for (ServerPlayer p : players) {
            // The flag is stored in PlayerFlagsData, fetched from the player's own server, and
            // keyed by UUID.
            fr.evbeno.core.data.PlayerFlagsData.get(p.server).setAccepted(p.getUUID(), false);
            // On rouvre la page immediatement, sans attendre la prochaine connexion.
            MenuService.openRules(p, false);
        }
        src.sendSuccess(() -> Component.literal("§e[Evbeno Core] Acceptation reinitialisee pour "
                + players.size() + " joueur(s)."), true);
        return players.size();
    }
}
