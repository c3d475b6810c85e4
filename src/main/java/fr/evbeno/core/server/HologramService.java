package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.HologramsConfigFile;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Moteur des hologrammes : affiche chaque
 * {@link HologramsConfigFile.Hologram} comme une {@link Display.TextDisplay}
 * côté serveur (entité marquée {@link #TAG}), synchronisée avec la config.
 *
 * <p>Une entité n'est créée que si le chunk est déjà chargé, et n'est
 * réappliquée que si son contenu a changé depuis le dernier passage.
 */
public final class HologramService {

    /** Marqueur d'entité : filtre du balayage et de la destruction. */
    public static final String TAG = "recraftcore_holo";
    /** Préfixe de l'étiquette d'identité posée sur chaque entité d'hologramme. */
    private static final String ID_TAG_PREFIX = "rcholo_";

    /** Dernier état appliqué par identifiant d'hologramme. */
    private static final Map<String, String> LAST_STATE = new HashMap<>();
    /** Prochain passage sur l'horloge de jeu du serveur. */
    private static int nextPassTick = 0;

    private HologramService() {}

    /** Appelé à chaque tick serveur ; lance un passage toutes les
     *  {@code refreshSeconds} secondes de jeu. */
    public static void tick(MinecraftServer server) {
        final HologramsConfigFile cfg = ConfigManager.holograms();
        if (!cfg.enabled) return;
        // The setting is in seconds, converted at 20 ticks per second, and floored at one second.
        // For example, 5 gives 100 ticks.
        final int period = Math.max(1, cfg.refreshSeconds) * 20;
        final int now = server.getTickCount();
        if (now < nextPassTick) return;
        nextPassTick = now + period;
        pass(server);
    }

    public static void refreshNow(MinecraftServer server) {
        LAST_STATE.clear();
        // Resetting both forces every hologram to be reapplied and lets the next tick run a pass
        // at once.
        nextPassTick = 0;
        if (ConfigManager.holograms().enabled) {
            pass(server);
        } else {
            removeAll(server);
        }
    }

    /** Retire tous nos hologrammes. @return nombre d'entités retirées. */
    public static int removeAll(MinecraftServer server) {
        int n = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (var e : DisplayEntities.ours(level, Display.TextDisplay.class, TAG)) {
                e.discard();
                n++;
            }
        }
        LAST_STATE.clear();
        return n;
    }

    private static void pass(MinecraftServer server) {
        // Sampled once per pass, so all holograms in this pass use the same placeholder values.
        Placeholders.sample(server);
        final HologramsConfigFile cfg = ConfigManager.holograms();
        final Set<String> wanted = new HashSet<>();
        for (HologramsConfigFile.Hologram h : cfg.holograms) {
            // Ids are lowercased here and at matching, so config ids compare without regard to
            // case.
            if (h.enabled && h.id != null && !h.id.isBlank()) wanted.add(h.id.toLowerCase(Locale.ROOT));
        }

        // Index des entités existantes par identifiant ; les orphelines sont retirées.
        final Map<String, List<Display.TextDisplay>> existing = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (var e : DisplayEntities.ours(level, Display.TextDisplay.class, TAG)) {
                final String id = DisplayEntities.idOf(e, ID_TAG_PREFIX);
                // Entities with no readable id, or one no longer wanted, are removed in every
                // level.
                if (id == null || !wanted.contains(id)) {
                    e.discard(); // hologramme retiré ou désactivé
                } else {
                    existing.computeIfAbsent(id, k -> new ArrayList<>()).add(e);
                }
            }
        }

        for (HologramsConfigFile.Hologram h : cfg.holograms) {
            if (!h.enabled || h.id == null || h.id.isBlank()) continue;
            final String id = h.id.toLowerCase(Locale.ROOT);
            final ServerLevel level = level(server, h.dimension);
            if (level == null) continue;

            final List<Display.TextDisplay> found = existing.getOrDefault(id, List.of());
            // Only the first entity per id is kept. Extra copies are discarded.
            for (int i = 1; i < found.size(); i++) found.get(i).discard(); // doublons
            Display.TextDisplay entity = found.isEmpty() ? null : found.get(0);

            // Ne crée pas l'hologramme si son chunk n'est pas chargé ;
            // s'il existe déjà, on continue de le mettre à jour.
            if (entity == null && !level.isLoaded(BlockPos.containing(h.x, h.y, h.z))) continue;
            // An entity found in another level is removed, not moved. It is recreated on a later
            // pass once the target chunk is loaded.
            if (entity != null && entity.level() != level) {
                entity.discard();
                LAST_STATE.remove(id);
                continue;
            }

            final CompoundTag tag = toNbt(server, h, id);
            final String signature = tag.toString();
            // The signature is the full NBT text, so changed placeholder output or config forces a
            // reapply.
            if (entity != null && signature.equals(LAST_STATE.get(id))) continue;
            if (DisplayEntities.apply(level, EntityType.TEXT_DISPLAY, tag, entity,
                    h.x, h.y, h.z, 0f) != null) {
                // Recorded only when apply returns an entity, so a failed apply is retried on the
                // next pass.
                LAST_STATE.put(id, signature);
            }
        }
    }

    /** Construit le NBT de l'hologramme, placeholders appliqués. */
    private static CompoundTag toNbt(MinecraftServer server, HologramsConfigFile.Hologram h, String id) {
        final MutableComponent text = Component.empty();
        final List<String> lines = h.lines == null ? List.of() : h.lines;
        for (int i = 0; i < lines.size(); i++) {
            // Lines are joined with newline components into a single text display.
            if (i > 0) text.append(Component.literal("\n"));
            text.append(LegacyText.parse(Placeholders.apply(server, lines.get(i))));
        }
        final CompoundTag tag = DisplayEntities.base(h.x, h.y, h.z, 0f,
                List.of(TAG, DisplayEntities.idTag(ID_TAG_PREFIX, id)));
        DisplayEntities.text(tag, DisplayEntities.json(server, text), h.lineWidth,
                h.alignment, h.seeThrough, h.shadow, h.background);
        DisplayEntities.common(tag, h.billboard, h.viewRangeBlocks, h.brightness, h.scale);
        return tag;
    }

    public static ServerLevel level(MinecraftServer server, String dimension) {
        final ResourceLocation id = ResourceLocation.tryParse(dimension == null ? "" : dimension.trim());
        // Returns null when the name does not parse or no level is loaded for that dimension.
        if (id == null) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    public static String dimensionOf(Level level) {
        return level.dimension().location().toString();
    }
}
