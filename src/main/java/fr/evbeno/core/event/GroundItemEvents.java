package fr.evbeno.core.event;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.GroundItemsConfigFile;
import fr.evbeno.core.server.GroundItemMerger;
import fr.evbeno.core.util.LegacyText;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Cablage des 5 features "drops / items au sol" (GroundItemMerger) : fusion a l'apparition,
 * pickup par paquets, limite de contenu a la rupture, avertissement de drop rapide, balayage
 * periodique. Toggles/formats : {@link GroundItemsConfigFile}.
 */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class GroundItemEvents {

    private GroundItemEvents() {
    }

    /** Fusion a l'apparition : un drop identique tout juste spawne est absorbe dans le stack voisin. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ItemEntity ie)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!cfg.enabled) {
            return;
        }

        // Tout drop deja suivi rafraichit son affichage, qu'on le fusionne ou non.
        // mergeOnSpawn tente ensuite la fusion dans un identique voisin.
        if (ie.getPersistentData().contains("RcStack")) {
            GroundItemMerger.refreshName(ie, GroundItemMerger.total(ie), cfg);
        }
        if (cfg.mergeOnSpawn && GroundItemMerger.tryMergeOnSpawn(level, ie, cfg)) {
            // Cancelling the join keeps the absorbed entity out of the world; its items now live
            // in the neighbouring stack.
            event.setCanceled(true);
        }
    }

    /**
     * Ramassage d'une pile suivie depassant la taille max : le pickup vanilla est refuse et le
     * total est distribue dans l'inventaire par paquets de la taille max. Ce qui ne rentre pas
     * reste au sol. Une pile de taille <= max est laissee au pickup vanilla.
     */
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!cfg.enabled) {
            return;
        }
        ItemEntity ie = event.getItemEntity();
        if (ie.hasPickUpDelay() || ie.getTarget() != null && !ie.getTarget().equals(event.getPlayer().getUUID())) {
            return; // delai de ramassage en cours ou pile destinee a un autre : vanilla refuse aussi le pickup
        }
        ItemStack proto = ie.getItem();
        int max = proto.getMaxStackSize();

        int total = GroundItemMerger.total(ie);
        // The total can be far above the stack limit (for example 200 with max 64). Totals up to
        // max pick up as one normal vanilla stack.
        if (total <= max) {
            return; // paquet final : reprise naturelle, le joueur emporte toute la pile
        }

        event.setCanPickup(TriState.FALSE);   // refuse le pickup vanilla
        // inv.add complete les stacks partiels et cree autant de stacks pleins que possible
        // (jusqu'a remplir l'inventaire) ; le reste reste au sol. Le suivi ne decremente que le donne.
        Player p = event.getPlayer();
        int remaining = total;
        int given = 0;
        // Worked example: total 200, max 64, room for 100. The loop gives 64, then 36 of the next
        // 64, then 0, and stops. That leaves given = 100 and remaining = 100.
        while (remaining > 0) {
            ItemStack give = proto.copy();
            give.setCount(Math.min(max, remaining));
            int before = give.getCount();
            p.getInventory().add(give);
            int taken = before - give.getCount();   // 0 = inventaire plein pour ce type
            // A zero take means the inventory accepts no more of this item. Without this break,
            // the loop would never end.
            if (taken <= 0) {
                break;
            }
            remaining -= taken;
            given += taken;
        }
        if (given > 0) {
            ie.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS,
                    0.2F, (p.getRandom().nextFloat() - p.getRandom().nextFloat()) * 1.4F + 2.0F);
        }
        if (remaining <= 0) {
            if (given > 0) {
                // take runs only when the pile is fully collected. A partial pickup plays the
                // sound but fires no pickup trigger.
                p.take(ie, given);   // declenche le trigger "a ramasse un objet"
            }
            ie.discard();            // tout distribue : detruire l'entite
        } else {
            // The unclaimed part stays on the ground as the new tracked total.
            GroundItemMerger.setTotal(ie, remaining, cfg);   // reste au sol
        }
    }

    // --- Stockage : limite de contenu a la rupture ---

    /** Casse d'un conteneur : bloquee si le contenu depasse le seuil. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!breakLimitOn(cfg)) {
            return;
        }
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }
        // The player can be null here, for example for non-player breaks; those still get the
        // limit but no message.
        if (event.getPlayer() != null && event.getPlayer().isCreative()) {
            return; // le mode creatif contourne la limite
        }
        if (!overLimit(level, event.getPos(), cfg.blockBreakItemLimit)) {
            return;
        }
        event.setCanceled(true);   // conteneur trop plein : la casse est annulee
        if (event.getPlayer() != null) {
            // countItems stops as soon as the limit is passed, so the count is redone without a
            // cap to show the exact total.
            long total = countItems(level, event.getPos(), Long.MAX_VALUE);   // valeur exacte a afficher
            event.getPlayer().sendSystemMessage(LegacyText.parse(cfg.blockBreakMessage
                    .replace("{count}", NUM.format(total))
                    .replace("{limit}", NUM.format(cfg.blockBreakItemLimit))));
        }
    }

    /** Explosion : retire les blocs conteneurs depassant le seuil de la liste des dommages. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!breakLimitOn(cfg)) {
            return;
        }
        Level level = event.getLevel();
        if (level.isClientSide()) {
            return;
        }
        long limit = cfg.blockBreakItemLimit;
        // Positions removed from this list survive the explosion, so their contents are neither
        // dropped nor destroyed.
        event.getAffectedBlocks().removeIf(pos -> overLimit(level, pos, limit));
    }

    /** Destruction de bloc par une entite vivante : annulee si le conteneur depasse le seuil. */
    @SubscribeEvent
    public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!breakLimitOn(cfg)) {
            return;
        }
        Level level = event.getEntity().level();
        if (level.isClientSide()) {
            return;
        }
        if (overLimit(level, event.getPos(), cfg.blockBreakItemLimit)) {
            event.setCanceled(true);
        }
    }

    // --- Helpers item-handler capability ---

    private static boolean breakLimitOn(GroundItemsConfigFile cfg) {
        // A limit of 0 or less turns the feature off even when it is enabled.
        return cfg.blockBreakLimitEnabled && cfg.blockBreakItemLimit > 0L;
    }

    /** Vrai si le bloc a une capacite item-handler dont le total (sommes des counts) depasse {@code limit}. */
    private static boolean overLimit(Level level,
                                     BlockPos pos, long limit) {
        // The test is strictly greater, so a container holding exactly the limit can still be
        // broken.
        return countItems(level, pos, limit) > limit;
    }

    /**
     * French grouping, so 12345 is shown with a space between thousands and units.
     */
    private static final NumberFormat NUM =
            NumberFormat.getIntegerInstance(Locale.FRANCE);

    /**
     * Total d'items du conteneur, en s'arretant des que {@code limit} est depasse (le retour peut
     * donc etre une valeur partielle > limit, suffisante pour le test mais pas a afficher ; utiliser
     * {@link #countItems(Level, BlockPos, long)} avec Long.MAX_VALUE pour la valeur exacte).
     */
    private static long countItems(Level level, BlockPos pos, long limit) {
        // Ne compte que les blocs ayant une BlockEntity.
        if (level.getBlockEntity(pos) == null) {
            // Blocks without a block entity count as empty and skip the capability lookup.
            return 0L;
        }
        IItemHandler handler =
                level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) {
            return 0L;
        }
        long total = 0L;
        for (int i = 0; i < handler.getSlots(); i++) {
            total += handler.getStackInSlot(i).getCount();
            // This early exit is why callers get a partial total; it is only meaningful as ">
            // limit".
            if (total > limit) {
                return total;
            }
        }
        return total;
    }

    // --- Drop en masse : warn creatif ---

    private static final Map<UUID, int[]> DROP_RATE = new ConcurrentHashMap<>();

    /** Creatif qui jette trop vite dans le monde : avertissement (rafale suspecte), jamais de kick. */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!cfg.warnFastDrop) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer p) || !p.isCreative()) {
            return;
        }
        int now = p.server.getTickCount();
        // Array layout: [0] start tick of the current window, [1] tosses in that window, [2] tick
        // of the last warning. The -1000 lets the first warning through at once.
        int[] r = DROP_RATE.computeIfAbsent(p.getUUID(), k -> new int[]{now, 0, -1000});
        // A window lasts 20 ticks, about one second. The first toss after that starts a new one.
        if (now - r[0] > 20) {   // nouvelle seconde
            r[0] = now;
            r[1] = 0;
        }
        r[1]++;
        // With fastDropPerSecond 10, the 11th toss in a window warns, then nothing more for 60
        // ticks. Values below 1 act as 1.
        if (r[1] > Math.max(1, cfg.fastDropPerSecond) && now - r[2] > 60) {   // avertir au plus une fois toutes les 3 s
            r[2] = now;
            p.sendSystemMessage(LegacyText.parse(cfg.fastDropMessage));
        }
    }

    // --- Balayage periodique ---

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        if (!cfg.enabled) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // Math.max guards against a zero or negative interval in the config.
        if (server.getTickCount() % Math.max(1, cfg.sweepIntervalTicks) != 0) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            GroundItemMerger.sweep(level, cfg);
        }
    }
}
