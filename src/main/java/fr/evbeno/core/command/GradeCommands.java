/*
 * Registers the chat commands for player homes, teleport requests, /back, /rtp, grade perks, kits
 * and two admin grade commands. register binds each command to a private handler here or to a
 * TpaService, KitService or FlyService method, always passing the calling player. Handlers gate
 * perks with require, reply through TeleportService.send and return 1 on success or 0 on refusal
 * as the command result. Homes, the back point and the last /rtp time live in the player's
 * GradeStore entry, and each change is followed by markDirty. Moves go through
 * TeleportService.request with a callback that does the teleport and reports whether it worked.
 */
package fr.evbeno.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.GradesConfigFile;
import fr.evbeno.core.config.KitsConfigFile;
import fr.evbeno.core.data.GradeStore;
import fr.evbeno.core.server.FlyService;
import fr.evbeno.core.server.KitService;
import fr.evbeno.core.server.Perms;
import fr.evbeno.core.server.TeleportService;
import fr.evbeno.core.server.TpaService;
import fr.evbeno.core.tutorial.TutorialService;
import fr.evbeno.core.util.Da;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Grade-related player commands (homes, teleport requests, perks, kits) and the admin grade commands. */
public final class GradeCommands {

    /**
     * Checked after lowercasing, so "Base_1" becomes "base_1" and passes, while "my-home" fails on
     * the hyphen and a 17-character name fails on length.
     */
    private static final Pattern HOME_NAME = Pattern.compile("[a-z0-9_]{1,16}");
    /** Home name used when none is given. */
    private static final String DEFAULT_HOME = "home";

    /**
     * Static members only; never instantiated.
     */
    private GradeCommands() {}

    /**
     * Suggests the caller's own home names; a source that is not a player gets no suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> HOMES = (ctx, builder) -> {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null) {
            // Keys are stored lowercase by setHome, so suggestions match what home and delHome
            // look up.
            for (String name : GradeStore.get(player.getUUID()).homes.keySet()) builder.suggest(name);
        }
        return builder.buildFuture();
    };

    /** Kit names for tab completion. */
    private static final SuggestionProvider<CommandSourceStack> KITS = (ctx, builder) -> {
        // Skips null entries and kits without an id, the same filter showGrade uses.
        for (KitsConfigFile.Kit k : ConfigManager.kits().kits) {
            if (k != null && k.id != null) builder.suggest(k.id);
        }
        return builder.buildFuture();
    };

    /**
     * Every player command gets its player through player(ctx), so running one from a source that
     * is not a player fails with a command error before the handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {

        // —— homes ——

        // without a name, the home is called "home"
        d.register(Commands.literal("sethome")
                .executes(ctx -> setHome(player(ctx), DEFAULT_HOME))
                .then(Commands.argument("nom", StringArgumentType.word())
                        .executes(ctx -> setHome(player(ctx), StringArgumentType.getString(ctx, "nom")))));

        // with no name: your only home, else the one called "home"
        d.register(Commands.literal("home")
                .executes(ctx -> home(player(ctx), null))
                .then(Commands.argument("nom", StringArgumentType.word()).suggests(HOMES)
                        .executes(ctx -> home(player(ctx), StringArgumentType.getString(ctx, "nom")))));

        // Unlike sethome and home, delhome has no form without a name, so the default home is
        // never deleted implicitly.
        d.register(Commands.literal("delhome")
                .then(Commands.argument("nom", StringArgumentType.word()).suggests(HOMES)
                        .executes(ctx -> delHome(player(ctx), StringArgumentType.getString(ctx, "nom")))));

        // clickable list
        d.register(Commands.literal("homes")
                .executes(ctx -> listHomes(player(ctx))));

        // —— teleport requests (/tpa, /tpahere) ——

        d.register(Commands.literal("tpa")
                .then(Commands.argument("joueur", EntityArgument.player())
                        .executes(ctx -> TpaService.ask(player(ctx), EntityArgument.getPlayer(ctx, "joueur"), false))));

        // Same as /tpa except for passing true as the last argument to TpaService.ask.
        d.register(Commands.literal("tpahere")
                .then(Commands.argument("joueur", EntityArgument.player())
                        .executes(ctx -> TpaService.ask(player(ctx), EntityArgument.getPlayer(ctx, "joueur"), true))));

        // With no player given, null is passed and TpaService decides which pending request is
        // meant.
        d.register(Commands.literal("tpaccept")
                .executes(ctx -> TpaService.accept(player(ctx), null))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .executes(ctx -> TpaService.accept(player(ctx), EntityArgument.getPlayer(ctx, "joueur")))));

        d.register(Commands.literal("tpdeny")
                .executes(ctx -> TpaService.deny(player(ctx), null))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .executes(ctx -> TpaService.deny(player(ctx), EntityArgument.getPlayer(ctx, "joueur")))));

        // Takes no argument; cancellation is handled entirely by TpaService.cancel.
        d.register(Commands.literal("tpacancel")
                .executes(ctx -> TpaService.cancel(player(ctx))));

        // —— back, rtp ——

        d.register(Commands.literal("back")
                .executes(ctx -> back(player(ctx))));

        // Grade, cooldown and destination checks all happen in rtp.
        d.register(Commands.literal("rtp")
                .executes(ctx -> rtp(player(ctx))));

        // —— grade perks ——

        d.register(Commands.literal("craft")
                .executes(ctx -> craft(player(ctx))));

        // Gated in hat by the evbeno.cmd.hat node.
        d.register(Commands.literal("hat")
                .executes(ctx -> hat(player(ctx))));

        d.register(Commands.literal("anvil")
                .executes(ctx -> anvil(player(ctx))));

        // both names open the same inventory
        d.register(Commands.literal("ec")
                .executes(ctx -> enderChest(player(ctx))));
        d.register(Commands.literal("enderchest")
                .executes(ctx -> enderChest(player(ctx))));

        // from the VIP+ grade; turning it off needs no grade
        d.register(Commands.literal("fly")
                .executes(ctx -> fly(player(ctx))));

        // With no name, null is passed and KitService.claim decides what to do.
        d.register(Commands.literal("kit")
                .executes(ctx -> KitService.claim(player(ctx), null))
                .then(Commands.argument("nom", StringArgumentType.word()).suggests(KITS)
                        .executes(ctx -> KitService.claim(player(ctx), StringArgumentType.getString(ctx, "nom")))));

        // Listing is handled entirely by KitService.list.
        d.register(Commands.literal("kits")
                .executes(ctx -> KitService.list(player(ctx))));

        // —— admin ——

        d.register(Commands.literal("recraftcore")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("grades")
                        // pushes the grade grants into LuckPerms now
                        .then(Commands.literal("apply")
                                .executes(ctx -> applyGrades(ctx.getSource())))
                        // shows a player's limits and grade nodes
                        .then(Commands.literal("voir")
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .executes(ctx -> showGrade(ctx.getSource(), EntityArgument.getPlayer(ctx, "joueur")))))));
    }

    // —— helpers ——

    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, for example the server
        // console.
        return ctx.getSource().getPlayerOrException();
    }

    /** Permission gate, with a short feedback message. */
    private static boolean require(ServerPlayer player, String node, String grade) {
        // Returns true as soon as the node is held; otherwise tells the player which grade the
        // perk belongs to and returns false, and every caller then returns 0.
        if (Perms.has(player, node)) return true;
        TeleportService.send(player, "§cReserve au grade §f" + grade + "§c.");
        return false;
    }

    // —— homes ——

    private static int setHome(ServerPlayer player, String raw) {
        // Lowercasing first makes names case-insensitive: "Maison" and "maison" are the same home.
        String name = raw.toLowerCase(Locale.ROOT);
        if (!HOME_NAME.matcher(name).matches()) {
            TeleportService.send(player, "§cNom invalide. Lettres, chiffres et _ uniquement, 16 au plus.");
            return 0;
        }
        // Refused during the tutorial before any limit check or store change.
        if (TutorialService.inTutorial(player)) {
            TeleportService.send(player, "§cPas de home pendant le tutoriel.");
            return 0;
        }
        Map<String, GradeStore.Location> homes = GradeStore.get(player.getUUID()).homes;
        int limit = Perms.homes(player);
        // Overwriting an existing name is allowed even at the limit: with a limit of 3 and homes
        // a, b, c, /sethome a moves home a, while /sethome d is refused. If the limit drops below
        // the current count, existing homes stay but no new name can be added.
        if (!homes.containsKey(name) && homes.size() >= limit) {
            TeleportService.send(player, "§cTu as déjà " + homes.size() + " home(s) sur " + limit
                    + ". Supprime en un avec §f/delhome§c.");
            return 0;
        }
        // The entry's map is changed in place; markDirty flags the store so the change is saved.
        homes.put(name, GradeStore.Location.of(player));
        GradeStore.markDirty();
        TeleportService.send(player, "§aHome §f" + name + "§a pose (" + homes.size() + "/" + limit + ").");
        return 1;
    }

    /**
     * Resolves a home name, then hands the move to TeleportService.request.
     */
    private static int home(ServerPlayer player, String raw) {
        Map<String, GradeStore.Location> homes = GradeStore.get(player.getUUID()).homes;
        if (homes.isEmpty()) {
            TeleportService.send(player, "§7Tu n'as aucun home. Pose en un avec §f/sethome§7.");
            return 0;
        }
        // no name given: the only home, else the default one
        String name = raw != null ? raw.toLowerCase(Locale.ROOT)
                : homes.size() == 1 ? homes.keySet().iterator().next() : DEFAULT_HOME;
        // Lookup uses the lowercased name, matching how setHome stored it.
        GradeStore.Location where = homes.get(name);
        if (where == null) {
            TeleportService.send(player, "§cHome §f" + name + "§c introuvable. Tape §f/homes§c.");
            return 0;
        }
        // The callback receives the player being moved and returns false when the stored world no
        // longer exists; request's boolean result becomes the 1 or 0 command result.
        return TeleportService.request(player, "ton home " + name, true, target -> {
            if (where.teleport(target)) {
                return true;
            }
            TeleportService.send(target, "§cLe monde de ce home n'existe plus sur ce serveur.");
            return false;
        }) ? 1 : 0;
    }

    private static int delHome(ServerPlayer player, String raw) {
        String name = raw.toLowerCase(Locale.ROOT);
        // remove returns null when the name is absent, so one call both checks and deletes.
        if (GradeStore.get(player.getUUID()).homes.remove(name) == null) {
            TeleportService.send(player, "§cHome §f" + name + "§c introuvable.");
            return 0;
        }
        GradeStore.markDirty();
        TeleportService.send(player, "§7Home §f" + name + "§7 supprime.");
        return 1;
    }

    /**
     * Builds one chat line with a clickable entry per home.
     */
    private static int listHomes(ServerPlayer player) {
        Map<String, GradeStore.Location> homes = GradeStore.get(player.getUUID()).homes;
        int limit = Perms.homes(player);
        // Shows count over limit even when the count is above a lowered limit, for example
        // "(4/3)".
        MutableComponent line = Component.literal("§7[Evbeno Core] §fHomes §7(" + homes.size() + "/" + limit + ") ");
        if (homes.isEmpty()) {
            line.append(Component.literal("§7aucun, pose en un avec §f/sethome"));
        }
        // Clicking an entry runs "/home <name>", so it follows the same warmup and checks as
        // typing it.
        for (String name : homes.keySet()) {
            line.append(Component.literal("§a[" + name + "] ").withStyle(Style.EMPTY.withClickEvent(
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/home " + name))));
        }
        player.sendSystemMessage(Da.info(line));
        return 1;
    }

    // —— back, rtp ——

    private static int back(ServerPlayer player) {
        // /back needs the VIP node before the stored point is even read.
        if (!require(player, "evbeno.cmd.back", "VIP")) return 0;
        // Null when no back point has been recorded for this player yet.
        GradeStore.Location where = GradeStore.get(player.getUUID()).back;
        if (where == null) {
            TeleportService.send(player, "§7Aucun point de retour pour l'instant.");
            return 0;
        }
        // Same callback pattern as home: false when the saved world is gone.
        return TeleportService.request(player, "ton dernier point", true, target -> {
            if (where.teleport(target)) {
                return true;
            }
            TeleportService.send(target, "§cCe monde n'existe plus sur ce serveur.");
            return false;
        }) ? 1 : 0;
    }

    private static int rtp(ServerPlayer player) {
        // /rtp needs the MVP node before the cooldown is checked.
        if (!require(player, "evbeno.cmd.rtp", "MVP")) return 0;

        boolean bypass = Perms.bypass(player);
        GradeStore.Entry entry = GradeStore.get(player.getUUID());
        // Milliseconds left on the cooldown. With a 300 s cooldown and the last rtp 120 s ago,
        // left is 180000. The 1000L keeps the product in long arithmetic.
        long left = entry.lastRtp + Perms.rtpCooldownSeconds(player) * 1000L - System.currentTimeMillis();
        // The bypass permission skips only the cooldown; the grade check above still applies.
        if (!bypass && left > 0) {
            // Adding 999 rounds up to whole seconds: 1500 ms shows as 2 s, so a waiting player
            // never sees 0.
            TeleportService.send(player, "§c/rtp disponible dans §f" + TeleportService.human((left + 999) / 1000) + "§c.");
            return 0;
        }

        GradesConfigFile cfg = ConfigManager.grades();
        // tryParse gives null for a malformed id, and getLevel gives null for an unloaded
        // dimension; both end in the same message.
        ResourceLocation dimId = ResourceLocation.tryParse(cfg.rtpDimension);
        ServerLevel level = dimId == null ? null
                : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
        if (level == null) {
            TeleportService.send(player, "§cLe monde de /rtp est introuvable.");
            return 0;
        }

        // Unlike home and back, false is passed as the third argument to TeleportService.request.
        return TeleportService.request(player, "un endroit au hasard", false, target -> {
            // The spot is searched inside the callback, at the moment the move happens; if none is
            // found, false is returned and no cooldown is recorded.
            BlockPos spot = findSpot(level, cfg);
            if (spot == null) {
                TeleportService.send(target, "§cAucun endroit sur trouve, réessaie.");
                return false;
            }
            // Adding 0.5 centers the player on the block; the current facing is kept.
            target.teleportTo(level, spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D,
                    target.getYRot(), target.getXRot());
            // The cooldown is stamped on the moved player's entry only after a successful
            // teleport.
            GradeStore.get(target.getUUID()).lastRtp = System.currentTimeMillis();
            GradeStore.markDirty();
            return true;
        }) ? 1 : 0;
    }

    /** Random open surface spot between the min and max radius around the world spawn, or null. */
    private static BlockPos findSpot(ServerLevel level, GradesConfigFile cfg) {
        // Samples points in a ring around the world spawn and returns the first that passes every
        // surface test.
        BlockPos center = level.getSharedSpawnPos();
        // The ring is kept at least 16 blocks wide. Radius 5000 with min 6000 gives min 4984.
        // Radius 10 gives max 16 and min 0.
        int max = Math.max(16, cfg.rtpRadius);
        int min = Math.max(0, Math.min(cfg.rtpMinRadius, max - 16));
        RandomSource random = level.getRandom();

        // At least one attempt is made even when rtpAttempts is zero or negative.
        for (int i = 0; i < Math.max(1, cfg.rtpAttempts); i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // Distance is uniform along the radius, not over the ring's area, so points fall more
            // densely near the inner edge.
            double dist = min + random.nextDouble() * (max - min);
            int x = center.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = center.getZ() + (int) Math.round(Math.sin(angle) * dist);

            // outside the world border: skip
            if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, 0, z))) continue;
            // Loads the chunk (block coordinate shifted right by 4) so the heightmap and block
            // reads below use real terrain.
            level.getChunk(x >> 4, z >> 4);

            // The heightmap gives the first free y above the top motion-blocking, non-leaf block,
            // so the feet go at y and the ground is the block below.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Rejects columns with nothing above the floor of the world and tops too close to the
            // build limit to fit a player.
            if (y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 2) continue;

            BlockPos feet = new BlockPos(x, y, z);
            BlockState ground = level.getBlockState(feet.below());
            if (!ground.isSolidRender(level, feet.below())) continue;          // nothing to stand on
            if (!ground.getFluidState().isEmpty()) continue;                    // ground holds a fluid
            if (level.getFluidState(feet).is(FluidTags.LAVA)) continue; // lava
            if (!level.getFluidState(feet).isEmpty()) continue;                  // fluid at the feet
            if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) continue;            // feet cramped
            if (!level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) continue; // no headroom
            return feet;
        }
        return null;
    }

    // —— craft, anvil, hat, fly ——

    private static int craft(ServerPlayer player) {
        // Crafting needs the VIP node.
        if (!require(player, "evbeno.cmd.craft", "VIP")) return 0;
        // the menu always stays valid, so no crafting table is needed
        ContainerLevelAccess access = ContainerLevelAccess.create(player.level(), player.blockPosition());
        // The title uses the vanilla translation key, so the client shows its own localized
        // crafting title.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory,
                        viewer) -> new CraftingMenu(containerId, inventory, access) {
                            @Override
                            public boolean stillValid(Player who) {
                                return true;
                            }
                        },
                Component.translatable("container.crafting")));
        return 1;
    }

    private static int anvil(ServerPlayer player) {
        // The anvil needs the VIP+ node.
        if (!require(player, "evbeno.cmd.anvil", "VIP+")) return 0;
        // the menu is bound to a spot above the build height, where no real anvil stands
        BlockPos sky = new BlockPos(player.getBlockX(), player.level().getMaxBuildHeight() + 8, player.getBlockZ());
        ContainerLevelAccess access = ContainerLevelAccess.create(player.level(), sky);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory,
                        viewer) -> new AnvilMenu(containerId, inventory, access) {
                            @Override
                            public boolean stillValid(Player who) {
                                return true;
                            }
                        },
                        Component.translatable("container.repair")));
        return 1;
    }

    private static int enderChest(ServerPlayer player) {
        // The ender chest needs the VIP+ node.
        if (!require(player, "evbeno.cmd.ec", "VIP+")) return 0;
        // no ender chest block is attached to this opening
        player.getEnderChestInventory().setActiveChest(null);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory,
                        viewer) -> ChestMenu.threeRows(containerId, inventory, viewer.getEnderChestInventory()),
                Component.translatable("container.enderchest")));
        return 1;
    }

    private static int hat(ServerPlayer player) {
        // /hat needs the VIP node.
        if (!require(player, "evbeno.cmd.hat", "VIP")) return 0;
        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty()) {
            TeleportService.send(player, "§7Prends en main l'objet a mettre sur ta tete.");
            return 0;
        }
        // the binding test comes before taking the item out of the hand, the hat stays if it fails
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        // A helmet with the binding effect blocks the swap outside creative mode.
        if (!head.isEmpty() && EnchantmentHelper.has(head, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE) && !player.isCreative()) {
            TeleportService.send(player, "§cTon casque est maudit, il ne s'enleve pas.");
            return 0;
        }
        // split(1) takes exactly one item: a stack of 16 leaves 15 in hand and puts 1 on the head.
        ItemStack worn = hand.split(1);
        player.setItemSlot(EquipmentSlot.HEAD, worn);
        // The old head item goes back to the hand if the hand is now empty. Otherwise it goes to
        // the inventory. Any part that add cannot store is dropped, since add shrinks the stack it
        // stores.
        if (!head.isEmpty()) {
            if (hand.isEmpty()) {
                player.setItemInHand(InteractionHand.MAIN_HAND, head);
            } else if (!player.getInventory().add(head) || !head.isEmpty()) {
                player.drop(head, false);
            }
        }
        TeleportService.send(player, "§aJoli chapeau.");
        return 1;
    }

    private static int fly(ServerPlayer player) {
        // If the current game mode already flies, the toggle is refused and the player's flight
        // state is left alone.
        if (FlyService.modeFlies(player)) {
            TeleportService.send(player, "§7Tu voles déjà dans ce mode de jeu.");
            return 0;
        }
        // flying is switched off and there is no grade to switch it on: show that it is a VIP+ thing
        if (!FlyService.flying(player) && !require(player, "evbeno.cmd.fly", "VIP+")) return 0;
        // toggle returns the new state, which picks the message.
        boolean on = FlyService.toggle(player);
        TeleportService.send(player, on ? "§aVol active. §7Double saut pour decoller, /fly pour arreter." : "§7Vol desactive.");
        return 1;
    }

    // —— admin ——

    /** Writes the grade grants into LuckPerms and reports each resulting line. */
    private static int applyGrades(CommandSourceStack src) {
        // The acknowledgement goes out at once, before the asynchronous LuckPerms work.
        src.sendSuccess(() -> Da.info(Component.literal("§7[Evbeno Core] Ecriture des grades dans LuckPerms...")), false);
        // The completion may run off the server thread, so server.execute moves the replies back
        // onto it.
        Perms.applyGrants().whenComplete((lines, error) -> src.getServer().execute(() -> {
            // On failure only the error message is reported and no grant lines are shown.
            if (error != null) {
                src.sendFailure(Da.info(Component.literal("§7[Evbeno Core] §cLuckPerms indisponible ("
                        + error.getMessage() + ").")));
                return;
            }
            for (String line : lines) {
                // Passing true also relays each line to other operators.
                src.sendSuccess(() -> Da.info(Component.literal("§7[Evbeno Core] " + line)), true);
            }
        }));
        return 1;
    }

    private static int showGrade(CommandSourceStack src, ServerPlayer target) {
        // Fixed list of perk nodes reported as yes or no; kits are added after it.
        String[] nodes = {
                "evbeno.cmd.back", "evbeno.cmd.craft", "evbeno.cmd.hat", "evbeno.cmd.anvil",
                "evbeno.cmd.ec", "evbeno.cmd.rtp", "evbeno.cmd.fly", "evbeno.tp.bypass"
        };
        // The header line shows the player's home limit, teleport warmup, teleport cooldown and
        // rtp cooldown, all in seconds.
        StringBuilder sb = new StringBuilder("§7[Evbeno Core] ").append("§f").append(target.getGameProfile().getName())
                .append("§7 homes ").append(Perms.homes(target))
                .append(", warmup ").append(Perms.warmupSeconds(target)).append(" s")
                .append(", cooldown ").append(Perms.cooldownSeconds(target)).append(" s")
                .append(", rtp ").append(Perms.rtpCooldownSeconds(target)).append(" s.");
        for (String node : nodes) {
            sb.append("\n§8 • §7").append(node).append(Perms.has(target, node) ? " §aoui" : " §cnon");
        }
        for (KitsConfigFile.Kit kit : ConfigManager.kits().kits) {
            if (kit == null || kit.id == null) continue;
            // A kit is marked yes when KitService.allowed accepts it for this player.
            sb.append("\n§8 • §7kit ").append(kit.id).append(KitService.allowed(target, kit) ? " §aoui" : " §cnon");
        }
        // Built once into a local so the message lambda captures the finished text.
        String text = sb.toString();
        src.sendSuccess(() -> Da.info(Component.literal(text)), false);
        return 1;
    }
}
