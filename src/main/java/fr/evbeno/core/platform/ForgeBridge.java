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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Forwards Forge events to the shared {@link fr.evbeno.core.platform.event Platform-Event} callbacks,
 * so mod code registers listeners on one cross-platform API.
 */
@SuppressWarnings("unused")
public final class ForgeBridge {

    private ForgeBridge() {
    }

    /**
     * Each call adds another set of listeners to the Forge bus, so calling this twice forwards
     * every event twice.
     */
    public static void register() {
        IEventBus bus = MinecraftForge.EVENT_BUS;

        // END_SERVER_TICK
        bus.addListener((TickEvent.ServerTickEvent e) -> {
            // Forge fires the server tick in both START and END phases. Only END is forwarded, so
            // END_SERVER_TICK runs once per tick.
            if (e.phase != TickEvent.Phase.END) return;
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

        // Player connection
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            Player p = e.getEntity();
            // Players whose f_8906_ is null are skipped, so JOIN listeners never get a null
            // handler. The sender argument is always null here.
            if (p instanceof ServerPlayer sp && sp.f_8906_ != null)
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(sp.f_8906_, null, sp.f_8924_);
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            Player p = e.getEntity();
            // The same null check as on login, so DISCONNECT never gets a null handler.
            if (p instanceof ServerPlayer sp && sp.f_8906_ != null)
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(sp.f_8906_, sp.f_8924_);
        });
        bus.addListener((PlayerEvent.Clone e) -> {
            Player orig = e.getOriginal();
            // Both the original and the new entity must be ServerPlayer. A death clone becomes
            // alive false.
            if (orig instanceof ServerPlayer old) {
                Player nep = e.getEntity();
                if (nep instanceof ServerPlayer player)
                    ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, !e.isWasDeath());
            }
        });
        bus.addListener((net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) -> {
            Player p = e.getEntity();
            // One instance is passed as both old and new player. The end-conquered flag fills the
            // alive parameter.
            if (p instanceof ServerPlayer sp)
                ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(sp, sp, e.isEndConquered());
        });
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            Player p = e.getEntity();
            if (p instanceof ServerPlayer sp) {
                ServerLevel from = sp.f_8924_.m_129880_(e.getFrom());
                ServerLevel to = sp.f_8924_.m_129880_(e.getTo());
                ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(sp, from, to);
            }
        });

        // Living damage / death
        bus.addListener((LivingAttackEvent e) -> {
            if (e.getEntity().m_9236_().m_5776_()) return;
            // A single false from any listener cancels the Forge event for every handler that does
            // not receive canceled events.
            if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(e.getEntity(), e.getSource(), e.getAmount()))
                e.setCanceled(true);
        });
        // This listener runs at LOWEST priority and ignores canceled events, so AFTER_DEATH fires
        // only after every other handler could cancel the death and none did.
        bus.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, e -> {
            if (e.getEntity().m_9236_().m_5776_()) return;
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(e.getEntity(), e.getSource());
        });

        // Block break
        bus.addListener((BlockEvent.BreakEvent e) -> {
            LevelAccessor levelAccessor = e.getLevel();
            // Only breaks in a ServerLevel are forwarded. Other level accessors never reach
            // BEFORE.
            if (levelAccessor instanceof ServerLevel level) {
                BlockEntity be = level.m_7702_(e.getPos());
                if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(
                        level, e.getPlayer(), e.getPos(), e.getState(), be))
                    e.setCanceled(true);
            }
        });

        // Use item / entity
        bus.addListener((PlayerInteractEvent.RightClickItem e) -> {
            InteractionResultHolder<ItemStack> r =
                    UseItemCallback.EVENT.invoker().interact(e.getEntity(), e.getLevel(), e.getHand());
            // PASS leaves the Forge event untouched. Any other result becomes the cancellation
            // result, and the stack in the holder is discarded.
            if (r.m_19089_() != InteractionResult.PASS) {
                e.setCancellationResult(r.m_19089_());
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
        bus.addListener((EntityJoinLevelEvent e) -> {
            Level level = e.getLevel();
            // Joins to non-server levels are ignored.
            if (level instanceof ServerLevel serverLevel)
                ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e.getEntity(), serverLevel);
        });
    }
}
