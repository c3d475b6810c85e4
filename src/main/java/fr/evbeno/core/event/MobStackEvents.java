package fr.evbeno.core.event;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.MobStackConfigFile;
import fr.evbeno.core.server.MobStacker;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Cablage de la pile de mobs : balayage periodique, mort et separation a l'interaction. */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class MobStackEvents {

    private MobStackEvents() {
    }

    /** Balayage periodique de chaque monde. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MobStackConfigFile cfg = ConfigManager.mobStack();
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
            MobStacker.sweep(level, cfg);
        }
    }

    /** A la mort d'un mob : delegue a MobStacker, en priorite la plus basse. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority makes this run after other death listeners. Since canceled events are
        // not received by default, a death cancelled elsewhere never reaches MobStacker.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        MobStackConfigFile cfg = ConfigManager.mobStack();
        if (!cfg.enabled) {
            return;
        }
        MobStacker.onDeath(mob, cfg);
    }

    /** Interaction avec une creature : la separe de sa pile si splitOnInteract est actif. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // HIGHEST priority splits the mob off its stack before other interaction listeners see it.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getTarget() instanceof Mob mob)) {
            return;
        }
        MobStackConfigFile cfg = ConfigManager.mobStack();
        // When splitting is off, the interaction reaches the stack entity unchanged.
        if (!cfg.enabled || !cfg.splitOnInteract) {
            return;
        }
        // Pas d'annulation : l'interaction vanilla s'execute ensuite.
        MobStacker.split(mob, cfg);
    }
}
