package fr.evbeno.core.platform;

import fr.evbeno.core.platform.event.CommandRegistrationCallback;
import fr.evbeno.core.platform.event.PlayerBlockBreakEvents;
import fr.evbeno.core.platform.event.ServerEntityEvents;
import fr.evbeno.core.platform.event.ServerEntityWorldChangeEvents;
import fr.evbeno.core.platform.event.ServerLifecycleEvents;
import fr.evbeno.core.platform.event.ServerLivingEntityEvents;
import fr.evbeno.core.platform.event.ServerPlayConnectionEvents;
import fr.evbeno.core.platform.event.ServerPlayerEvents;
import fr.evbeno.core.platform.event.ServerTickEvents;
import fr.evbeno.core.platform.event.UseEntityCallback;
import fr.evbeno.core.platform.event.UseItemCallback;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Forwards NeoForge events to the shared {@link fr.evbeno.core.platform.event Platform-Event} callbacks,
 * so mod code registers listeners on one cross-platform API.
 */
@SuppressWarnings("unused")
public final class ForgeBridge {

    private ForgeBridge() {
    }

    /**
     * Each call adds another set of listeners to the NeoForge bus, so calling this twice forwards
     * every event twice.
     */
    public static void register() {
        IEventBus bus = NeoForge.EVENT_BUS;

        // END_SERVER_TICK
        bus.addListener((ServerTickEvent.Post e) -> {
            // NeoForge fires the server tick as Pre and Post. Only Post is forwarded, so
            // END_SERVER_TICK runs once per tick.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // When no current server exists, the tick is dropped.
            if (server != null) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        });

        // Server lifecycle
        bus.addListener((ServerStartingEvent e) -> ServerLifecycleEvents.SERVER_STARTING.invoker().run(e.getServer()));
        bus.addListener((ServerStartedEvent e) -> ServerLifecycleEvents.SERVER_STARTED.invoker().run(e.getServer()));
        bus.addListener((ServerStoppingEvent e) -> ServerLifecycleEvents.SERVER_STOPPING.invoker().run(e.getServer()));

        // Commands
        bus.addListener((RegisterCommandsEvent e) ->
                CommandRegistrationCallback.EVENT.invoker()
                        .register(e.getDispatcher(), e.getBuildContext(), e.getCommandSelection()));
        bus.addListener((CommandEvent e) -> {
            if (!CoreEvents.COMMAND.invoker().allow(e.getParseResults())) e.setCanceled(true);
        });

        // Player connection
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Players whose connection is null are skipped, so JOIN listeners never get a null
            // handler. The sender argument is always null here.
            if (e.getEntity() instanceof ServerPlayer sp && sp.connection != null)
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(sp.connection, null, sp.server);
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // The same null check as on login, so DISCONNECT never gets a null handler.
            if (e.getEntity() instanceof ServerPlayer sp && sp.connection != null)
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(sp.connection, sp.server);
        });
        bus.addListener((PlayerEvent.Clone e) -> {
            // Both the original and the new entity must be ServerPlayer. A death clone becomes
            // alive false.
            if (e.getOriginal() instanceof ServerPlayer old) {
                if (e.getEntity() instanceof ServerPlayer player)
                    ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, !e.isWasDeath());
            }
        });
        bus.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            // One instance is passed as both old and new player. The end-conquered flag fills the
            // alive parameter.
            if (e.getEntity() instanceof ServerPlayer sp)
                ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(sp, sp, e.isEndConquered());
        });
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                ServerLevel from = sp.server.getLevel(e.getFrom());
                ServerLevel to = sp.server.getLevel(e.getTo());
                ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(sp, from, to);
            }
        });

        // Living damage / death
        bus.addListener((LivingIncomingDamageEvent e) -> {
            if (e.getEntity().level().isClientSide()) return;
            // A single false from any listener cancels the NeoForge event for every handler that does
            // not receive canceled events.
            if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(e.getEntity(), e.getSource(), e.getAmount()))
                e.setCanceled(true);
        });
        // This listener runs at LOWEST priority and ignores canceled events, so AFTER_DEATH fires
        // only after every other handler could cancel the death and none did.
        bus.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, e -> {
            if (e.getEntity().level().isClientSide()) return;
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(e.getEntity(), e.getSource());
        });

        // Block break
        bus.addListener((BlockEvent.BreakEvent e) -> {
            // Only breaks in a ServerLevel are forwarded. Other level accessors never reach
            // BEFORE.
            if (e.getLevel() instanceof ServerLevel level) {
                BlockEntity be = level.getBlockEntity(e.getPos());
                if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(
                        level, e.getPlayer(), e.getPos(), e.getState(), be))
                    e.setCanceled(true);
            }
        });

        // Block place
        bus.addListener((BlockEvent.EntityPlaceEvent e) -> {
            // Only placements in a ServerLevel are forwarded, as for breaks.
            if (e.getLevel() instanceof ServerLevel level
                    && !CoreEvents.PLACE.invoker().allow(e.getEntity(), level, e.getPos()))
                e.setCanceled(true);
        });

        // Block destroyed by a living entity
        bus.addListener((LivingDestroyBlockEvent e) -> {
            if (e.getEntity().level().isClientSide()) return;
            if (!CoreEvents.LIVING_DESTROY_BLOCK.invoker().allow(e.getEntity(), e.getPos()))
                e.setCanceled(true);
        });

        // Item pickup
        bus.addListener((ItemEntityPickupEvent.Pre e) -> {
            // A handled pickup refuses the vanilla one, so the item stays where it was unless the
            // listener moved it.
            if (CoreEvents.PICKUP.invoker().handle(e.getItemEntity(), e.getPlayer()))
                e.setCanPickup(TriState.FALSE);
        });

        // Use item / entity
        bus.addListener((PlayerInteractEvent.RightClickItem e) -> {
            InteractionResultHolder<ItemStack> r =
                    UseItemCallback.EVENT.invoker().interact(e.getEntity(), e.getLevel(), e.getHand());
            // PASS leaves the NeoForge event untouched. Any other result becomes the cancellation
            // result, and the stack in the holder is discarded.
            if (r.getResult() != InteractionResult.PASS) {
                e.setCancellationResult(r.getResult());
                e.setCanceled(true);
            }
        });
        bus.addListener((PlayerInteractEvent.EntityInteract e) -> {
            InteractionResult r = UseEntityCallback.EVENT.invoker()
                    .interact(e.getEntity(), e.getLevel(), e.getHand(), e.getTarget(), null);
            if (r != InteractionResult.PASS) {
                e.setCancellationResult(r);
                e.setCanceled(true);
            }
        });

        // Entity joining a level
        // SPAWN is registered first: a denied spawn cancels the join, so ENTITY_LOAD, which
        // ignores canceled events, does not see it.
        bus.addListener((EntityJoinLevelEvent e) -> {
            if (e.getLevel() instanceof ServerLevel serverLevel
                    && !CoreEvents.SPAWN.invoker().allow(serverLevel, e.getEntity()))
                e.setCanceled(true);
        });
        bus.addListener((EntityJoinLevelEvent e) -> {
            // Joins to non-server levels are ignored.
            if (e.getLevel() instanceof ServerLevel serverLevel)
                ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e.getEntity(), serverLevel);
        });
    }
}
