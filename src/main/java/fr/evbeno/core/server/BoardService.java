/*
 * Shows configured leaderboards in the world as a text display panel plus up to three podium head
 * item displays per board, all tagged with TAG and an id tag. tick throttles passes using server
 * ticks. Each pass samples placeholders, then scans every level for tagged entities, discarding
 * orphans and duplicates. For each enabled board, it fetches rows from a vanilla stat or a
 * configured data source, filtered by period, and reconciles the panel and heads. LAST_STATE keeps
 * the last applied NBT spec per entity key so that unchanged entities are not rewritten;
 * refreshNow and removeAll clear it.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.BoardsConfigFile;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.DataSourcesConfigFile;
import fr.evbeno.core.data.BoardPeriods;
import fr.evbeno.core.data.ExternalData;
import fr.evbeno.core.data.VanillaStats;
import fr.evbeno.core.util.LegacyText;
import fr.evbeno.core.util.NumberFormatter;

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

/** Tableaux de classement affichés en entités d'affichage : un panneau de texte et les têtes du podium. */
public final class BoardService {

    /**
     * Marker shared by every board entity; both removeAll and pass find entities through it.
     */
    public static final String TAG = "recraftcore_board";
    private static final String PANEL_PREFIX = "rcboard_";
    /**
     * Head keys have the form boardId_rank, e.g. "top_1", and boardOf splits the board id back
     * out.
     */
    private static final String HEAD_PREFIX = "rcboardhead_";
    /** Décalage des têtes autour de l'ancrage, multiplié par headSpacing, pour les rangs 1 à 3. */
    private static final double[] HEAD_OFFSETS = {0.0, -1.0, 1.0};

    /** Signature du dernier état poussé, par entité (panneau ou tête). */
    private static final Map<String, String> LAST_STATE = new HashMap<>();
    /**
     * Measured in server ticks; zero means the next tick runs a pass.
     */
    private static int nextPassTick = 0;

    private BoardService() {
    }

    /** Passe périodique, toutes les refreshSeconds secondes. */
    public static void tick(MinecraftServer server) {
        BoardsConfigFile cfg = ConfigManager.boards();
        if (!cfg.enabled) {
            return;
        }
        int now = server.getTickCount();
        if (now < nextPassTick) {
            return;
        }
        // Example: refreshSeconds 10 schedules the next pass 200 ticks later; zero or negative
        // values are raised to 1 second (20 ticks).
        nextPassTick = now + Math.max(1, cfg.refreshSeconds) * 20;
        pass(server);
    }

    /** Rafraîchissement à la demande : vide le cache d'état et repasse immédiatement, ou retire tout si désactivé. */
    public static void refreshNow(MinecraftServer server) {
        // Clearing the signatures forces every entity to be rewritten, and resetting nextPassTick
        // lets the following tick run a pass too.
        LAST_STATE.clear();
        nextPassTick = 0;
        if (ConfigManager.boards().enabled) {
            pass(server);
        } else {
            removeAll(server);
        }
    }

    /** Retire immédiatement toutes les entités d'affichage des tableaux ; renvoie le nombre retiré. */
    public static int removeAll(MinecraftServer server) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (Display entity : DisplayEntities.ours(level, Display.class, TAG)) {
                entity.discard();
                removed++;
            }
        }
        // The signatures would be stale once their entities are gone.
        LAST_STATE.clear();
        return removed;
    }

    private static void pass(MinecraftServer server) {
        // Instantané des placeholders pour cette passe.
        Placeholders.sample(server);
        BoardsConfigFile cfg = ConfigManager.boards();
        // Board ids are lowercased here and in step 2, so tag ids must match in lower case.
        Set<String> wanted = new HashSet<>();
        for (BoardsConfigFile.Board board : cfg.boards) {
            if (board.enabled && board.id != null && !board.id.isBlank()) {
                wanted.add(board.id.toLowerCase(Locale.ROOT));
            }
        }

        // 1. Inventaire des entités existantes ; orphelins et doublons sont retirés.
        Map<String, Display.TextDisplay> panels = new HashMap<>();
        Map<String, Display.ItemDisplay> heads = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Display.TextDisplay entity : DisplayEntities.ours(level, Display.TextDisplay.class, TAG)) {
                String id = DisplayEntities.idOf(entity, PANEL_PREFIX);
                // putIfAbsent returns the entity already kept, so any second entity with the same
                // id is discarded and the first one found survives.
                if (id == null || !wanted.contains(id) || panels.putIfAbsent(id, entity) != null) {
                    entity.discard();
                }
            }
            for (Display.ItemDisplay entity : DisplayEntities.ours(level, Display.ItemDisplay.class, TAG)) {
                String key = DisplayEntities.idOf(entity, HEAD_PREFIX);
                // A head is kept only if its board part, taken before the last underscore, is a
                // wanted board.
                if (key == null || !wanted.contains(boardOf(key)) || heads.putIfAbsent(key, entity) != null) {
                    entity.discard();
                }
            }
        }

        // 2. Réconciliation par leaderboard.
        for (BoardsConfigFile.Board board : cfg.boards) {
            if (!board.enabled || board.id == null || board.id.isBlank()) {
                continue;
            }
            String id = board.id.toLowerCase(Locale.ROOT);
            ServerLevel level = level(server, board.dimension);
            if (level == null) {
                continue; // dimension inconnue : classement ignoré
            }
            Display.TextDisplay panel = panels.get(id);
            // Pas de création de panneau dans un chunk non chargé.
            if (panel == null && !level.isLoaded(BlockPos.containing(board.x, board.y, board.z))) {
                continue;
            }
            List<ExternalData.Entry> rows = rows(server, board);
            applyPanel(server, level, board, id, panel, rows);
            applyHeads(level, board, id, heads, rows);
        }
    }

    private static List<ExternalData.Entry> rows(MinecraftServer server, BoardsConfigFile.Board board) {
        String source = board.source == null ? "" : board.source.trim();
        // The prefix is matched case-insensitively, and substring(5) drops it, e.g. "stat:
        // minecraft:play_time" becomes "minecraft:play_time".
        boolean stat = source.toLowerCase(Locale.ROOT).startsWith("stat:");
        List<ExternalData.Entry> entries;
        if (stat) {
            entries = VanillaStats.leaderboard(server, source.substring(5).trim());
        } else {
            DataSourcesConfigFile.Leaderboard cfg = null;
            // Takes the first configured leaderboard whose id matches case-insensitively; with no
            // match, the rows are empty.
            for (DataSourcesConfigFile.Leaderboard candidate : ConfigManager.dataSources().leaderboards) {
                if (source.equalsIgnoreCase(candidate.id)) {
                    cfg = candidate;
                    break;
                }
            }
            entries = cfg == null ? List.of() : ExternalData.leaderboardSorted(server, cfg);
        }
        // The period filter runs on both stat and data-source rows and receives the board id as
        // configured, not lowercased.
        return BoardPeriods.apply(server, board.id, board.period, entries);
    }

    private static void applyPanel(MinecraftServer server, ServerLevel level, BoardsConfigFile.Board board,
                                   String id, Display.TextDisplay panel, List<ExternalData.Entry> rows) {
        MutableComponent text = Component.empty();
        text.append(LegacyText.parse(Placeholders.apply(server, board.title)));
        if (!board.subtitle.isBlank()) {
            text.append(Component.literal("\n"));
            text.append(LegacyText.parse(Placeholders.apply(server, board.subtitle)));
        }
        // Always writes exactly max(0, rows) lines, padding with emptyRow when there are fewer
        // entries.
        for (int i = 0; i < Math.max(0, board.rows); i++) {
            text.append(Component.literal("\n"));
            text.append(LegacyText.parse(row(board, rows, i)));
        }
        CompoundTag spec = DisplayEntities.base(board.x, board.y, board.z, board.yaw,
                List.of(TAG, DisplayEntities.idTag(PANEL_PREFIX, id)));
        DisplayEntities.text(spec, DisplayEntities.json(server, text), board.lineWidth, board.alignment,
                board.seeThrough, board.shadow, board.background);
        DisplayEntities.common(spec, board.billboard, board.viewRangeBlocks, board.brightness, board.scale);

        // The full NBT spec as a string acts as the change signature for this panel.
        String signature = spec.toString();
        // The skip applies only when a panel exists, so a missing panel is always recreated.
        if (panel != null && signature.equals(LAST_STATE.get(id))) {
            return; // rien n'a changé depuis la dernière passe
        }
        // The signature is stored only when apply returns an entity, so a failed apply is retried
        // on the next pass.
        if (DisplayEntities.apply(level, EntityType.TEXT_DISPLAY,
                spec, panel, board.x, board.y, board.z, board.yaw) != null) {
            LAST_STATE.put(id, signature);
        }
    }

    /** Têtes du podium pour les trois premiers rangs, alignées selon headAxis. */
    private static void applyHeads(ServerLevel level, BoardsConfigFile.Board board, String id,
                                   Map<String, Display.ItemDisplay> heads, List<ExternalData.Entry> rows) {
        for (int rank = 0; rank < HEAD_OFFSETS.length; rank++) {
            String key = id + "_" + (rank + 1);
            Display.ItemDisplay current = heads.get(key);
            // A head is wanted only when heads are enabled, the rank has a row, and the row name
            // passes isPlayerName.
            boolean wanted = board.podiumHeads && rows.size() > rank
                    && DisplayEntities.isPlayerName(rows.get(rank).name());
            if (!wanted) {
                // Ne pas laisser une tête résiduelle quand la ligne n'existe plus ou ne correspond plus à un joueur.
                if (current != null) {
                    current.discard();
                }
                // Dropping the signature keeps the map free of keys for heads that no longer
                // exist.
                LAST_STATE.remove(key);
                continue;
            }
            double offset = HEAD_OFFSETS[rank] * board.headSpacing;
            double x = board.x + ("z".equalsIgnoreCase(board.headAxis) ? 0.0 : offset);
            double y = board.y + board.headOffsetY;
            // Example: headSpacing 1.5 on the x axis puts rank 1 at x, rank 2 at x - 1.5 and rank
            // 3 at x + 1.5; headAxis "z" shifts along z instead.
            double z = board.z + ("z".equalsIgnoreCase(board.headAxis) ? offset : 0.0);
            CompoundTag spec = DisplayEntities.base(x, y, z, board.yaw, List.of(TAG, DisplayEntities.idTag(HEAD_PREFIX, key)));
            DisplayEntities.head(spec, rows.get(rank).name(), "fixed");
            DisplayEntities.common(spec, board.billboard, board.viewRangeBlocks, board.brightness, board.headScale);
            String signature = spec.toString();
            if (current != null && signature.equals(LAST_STATE.get(key))) {
                continue;
            }
            if (DisplayEntities.apply(level, EntityType.ITEM_DISPLAY,
                    spec, current, x, y, z, board.yaw) != null) {
                LAST_STATE.put(key, signature);
            }
        }
    }

    /** Ligne formatée : {@code %icon% %rank% %name% %value%}, ou emptyRow au-delà des entrées. */
    private static String row(BoardsConfigFile.Board board, List<ExternalData.Entry> rows, int index) {
        if (index >= rows.size()) {
            return board.emptyRow;
        }
        ExternalData.Entry entry = rows.get(index);
        // The icon comes from rankIcons by position when one is configured, otherwise it is empty.
        String icon = board.rankIcons != null && index < board.rankIcons.size() ? board.rankIcons.get(index) : "";
        return board.rowFormat
                .replace("%icon%", icon)
                .replace("%rank%", String.valueOf(index + 1))
                .replace("%name%", entry.name())
                .replace("%value%", value(board, entry.value()));
    }

    private static String value(BoardsConfigFile.Board board, long value) {
        if ("DURATION".equalsIgnoreCase(board.valueFormat)) {
            // The value is read as ticks at 20 per second: 90000 ticks give 75 minutes, shown as
            // "1 h 15"; 36000 ticks give "30 min".
            long minutes = value / 20 / 60;
            long hours = minutes / 60;
            return hours > 0 ? hours + " h " + (minutes % 60) : minutes + " min";
        }
        // Non-duration values go through NumberFormatter, abbreviated if asked, followed by
        // valueSuffix.
        return NumberFormatter.format(value, board.abbreviate) + board.valueSuffix;
    }

    /** Format suggéré pour une source : durée pour les statistiques de temps, nombre sinon. */
    public static String inferFormat(String source) {
        String s = source == null ? "" : source.toLowerCase(Locale.ROOT);
        // Example: "stat:minecraft:play_time" gives DURATION, while "stat:minecraft:jump" or any
        // data-source id gives NUMBER.
        return s.startsWith("stat:") && s.contains("time") ? "DURATION" : "NUMBER";
    }

    private static String boardOf(String headKey) {
        int cut = headKey.lastIndexOf('_');
        // Cuts at the last underscore, so "my_board_2" gives "my_board"; a key with no underscore,
        // or only a leading one, is returned whole.
        return cut <= 0 ? headKey : headKey.substring(0, cut);
    }

    public static ServerLevel level(MinecraftServer server, String dimension) {
        ResourceLocation id = ResourceLocation.tryParse(dimension == null ? "" : dimension.trim());
        // A null, blank or malformed dimension yields null, as does a well-formed id for a level
        // the server does not have.
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    public static List<String> sources() {
        List<String> out = new ArrayList<>();
        // Lists only configured data-source ids, skipping null or blank ones; "stat:" sources are
        // not included.
        for (DataSourcesConfigFile.Leaderboard board : ConfigManager.dataSources().leaderboards) {
            if (board.id != null && !board.id.isBlank()) {
                out.add(board.id);
            }
        }
        return out;
    }
}
