/*
 * Reads the season goal state. The collective score and this player's contribution come from an
 * NBT compound read through NbtDatReader. The objective name, the order count and the milestone
 * thresholds come from a JSON file in the config directory. read merges the two sources into one
 * Live record, and every key and file name comes from SeasonGoalConfigFile. If either source is
 * missing, its defaults stay in place: available false, a score of 0, or no milestones.
 */
package fr.evbeno.core.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.SeasonGoalConfigFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Lecture seule de l'etat "Objectif de saison" : score collectif et
 * contribution du joueur lus depuis le .dat, paliers et commandes lus depuis
 * la config du serveur.
 */
public final class SeasonGoalLive {

    private SeasonGoalLive() {}

    /** Resultat a afficher. nextThreshold = -1 si tous les paliers sont atteints. */
    public record Live(
            boolean available, String objectiveName,
            long globalScore, long prevThreshold, long nextThreshold,
            int reached, int total,
            long playerPoints, int playerRank,
            int ordersDone, int ordersTotal) {
        /** true si la config definit au moins un palier. */
        public boolean hasMilestones() { return total > 0; }

        /** Avancement des commandes entre 0 et 1, -1 si aucune commande. */
        public double orderProgress() {
            // Zero or fewer orders gives -1, so callers can tell "no orders" apart from zero
            // progress. The clamp keeps, for example, 12 done out of 10 at 1.0.
            if (ordersTotal <= 0) return -1.0;
            return Math.max(0.0, Math.min(1.0, (double) ordersDone / ordersTotal));
        }
    }

    /** Lit le score collectif, la contribution et le rang du joueur, puis situe le score entre les paliers. */
    public static Live read(MinecraftServer server, SeasonGoalConfigFile cfg, UUID player) {
        // These defaults stay when the .dat cannot be read: available is false, the score is 0 and
        // the rank is -1.
        long global = 0L, playerPoints = 0L;
        int rank = -1, ordersDone = 0;
        boolean available = false;
        CompoundTag data = NbtDatReader.read(server, cfg.liveFile);
        if (data != null) {
            available = true;
            ordersDone = data.getInt("CompletedOrders");
            long bucket = data.getLong(cfg.liveBucketKey);
            // A list of any other type reads as empty.
            ListTag contributions = data.getList(cfg.liveListKey, Tag.TAG_COMPOUND);
            long sum = 0L;
            List<Long> all = new ArrayList<>();
            for (int i = 0; i < contributions.size(); i++) {
                CompoundTag c = contributions.getCompound(i);
                long pts = c.getLong(cfg.liveValueKey);
                sum += pts;
                all.add(pts);
                try {
                    // The UUID lookup is guarded, so one malformed id entry does not stop the
                    // loop. If several entries match the player, the last one wins.
                    if (c.hasUUID(cfg.liveIdKey) && player.equals(c.getUUID(cfg.liveIdKey))) playerPoints = pts;
                } catch (Exception ignored) {}
            }
            // Contributions 300, 200 and 50 with a bucket of 100 give a global score of 650.
            global = sum + bucket; // somme des contributions + bucket
            // The rank is 1 plus the number of strictly higher contributions, so ties share a
            // rank. Values 300, 200 and 200 give 2 to a player with 200. A player with 0 points
            // keeps -1.
            if (playerPoints > 0L) {
                rank = 1;
                for (long v : all) if (v > playerPoints) rank++;
            }
        }

        // Nom, commandes et paliers depuis la vraie config.
        String objectiveName = "Objectif de saison";
        int ordersTotal = 0;
        List<Long> thresholds = new ArrayList<>();
        JsonObject root = readJson(cfg.serverGoalConfigFile);
        if (root != null) {
            if (root.has("orders") && root.get("orders").isJsonArray()) ordersTotal = root.getAsJsonArray("orders").size();
            if (root.has("objectiveName") && !root.get("objectiveName").isJsonNull()) objectiveName = root.get("objectiveName").getAsString();
            if (root.has("milestones") && root.get("milestones").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("milestones");
                for (JsonElement el : arr) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("threshold")) {
                        try {
                            thresholds.add(el.getAsJsonObject().get("threshold").getAsLong());
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
        // Sorting lets the walk stop at the first threshold above the score. With thresholds 100,
        // 500 and 1000 and a score of 650, reached is 2, prev is 500 and next is 1000. A score at
        // or above every threshold leaves next at -1.
        Collections.sort(thresholds);
        int reached = 0;
        long prev = 0L;
        long next = -1L;
        for (long th : thresholds) {
            if (global < th) {
                next = th;
                break;
            }
            reached++;
            prev = th;
        }

        return new Live(available, objectiveName, global, prev, next, reached, thresholds.size(),
                playerPoints, rank, ordersDone, ordersTotal);
    }

    private static JsonObject readJson(String relFile) {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve(relFile);
            if (!Files.isRegularFile(path)) return null;
            JsonElement el = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            // A JSON root that is not an object is treated like a missing config, so read keeps
            // its default name and empty milestones.
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (Exception e) {
            EvbenoCore.LOGGER.debug("[EvbenoCore] Lecture {} impossible : {}", relFile, e.toString());
            return null;
        }
    }
}
