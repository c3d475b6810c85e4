/*
 * Mod entry point: the constructor hooks common setup and packet registration onto the mod bus and
 * registers entities, the NeoForge event relays, entity data, particle types and grade events
 * right away. Once setup fires, the quest guide service, config and cosmetic catalogues load on
 * the main thread.
 */
package fr.evbeno.core;

import com.mojang.logging.LogUtils;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.entity.EvbenoEntities;
import fr.evbeno.core.event.GradeEvents;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.particle.SkinParticleTypes;
import fr.evbeno.core.platform.EntityData;
import fr.evbeno.core.platform.ForgeBridge;
import fr.evbeno.core.server.QuestGuideService;
import fr.evbeno.core.skin.AuraRegistry;
import fr.evbeno.core.skin.SkinRegistry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(EvbenoCore.MOD_ID)
public class EvbenoCore {

    public static final String MOD_ID = "recraftcore";
    public static final Logger LOGGER = LogUtils.getLogger();

    public EvbenoCore(IEventBus modBus) {
        // The loader fires this setup event only after the constructor returns, so every
        // registration below happens before the loads in commonSetup.
        modBus.addListener(this::commonSetup);
        modBus.addListener(Net::register);
        // Le PNJ, enregistré sur le bus mod.
        EvbenoEntities.register(modBus);
        // Les evenements NeoForge relayes vers les callbacks platform.event, une seule fois.
        ForgeBridge.register();
        EntityData.register();
        SkinParticleTypes.register(modBus);
        GradeEvents.register();
        LOGGER.info("[EvbenoCore] Initialisation.");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the block on the main thread rather than the parallel setup threads.
        event.enqueueWork(() -> {
            QuestGuideService.init();
            ConfigManager.load();
            // Catalogues des cosmetiques, lus dans les JSON embarques du mod.
            SkinRegistry.load();
            AuraRegistry.load();
            EmoteRegistry.load();
        });
    }

    /**
     * For example, rl("skin_adjust") gives recraftcore:skin_adjust, the id ClientBootstrap uses
     * for its HUD layer.
     */
    public static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
