package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Lecture SEULE des configs de recompenses (ChatExpert, Rebox) depuis le
 * dossier config/ du serveur. AUCUNE recompense n'est codee en dur ici.
 *
 * Deux formats :
 *  - ChatExpert : tableau JSON de reward { label, percent, command }.
 *    Si la somme des pourcentages < 100 => on peut ajouter une ligne « Rien ».
 *  - Rebox : objet { entries: [ {item, weight, min, max}, ... ] }.
 *    La chance d'une entree = weight / somme(weights) * 100.
 */
public final class RewardsReader {

    private static final Gson GSON = new Gson();

    private RewardsReader() {}

    /** Une ligne prete a afficher : icone (item id), libelle (avec code couleur), chance. */
    public record Line(String icon, String label, String chance) {}

    private static Path configFile(String relative) {
        return FMLPaths.CONFIGDIR.get().resolve(relative);
    }

    /**
     * Recompenses ChatExpert.
     * @param relFile chemin relatif a config/
     * @param showNothingChance ajoute une ligne "Rien" si la somme des % < 100
     */
    public static List<Line> chatExpert(String relFile, boolean showNothingChance) {
        List<Line> out = new ArrayList<>();
        Path path = configFile(relFile);
        // A missing file returns an empty list without logging.
        if (!Files.isRegularFile(path)) return out;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            if (!root.isJsonArray()) return out;
            double sum = 0.0;
            for (JsonElement el : root.getAsJsonArray()) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                // An entry whose label is absent, null or blank still counts toward the sum but is
                // not shown.
                String label = o.has("label") && !o.get("label").isJsonNull()
                        ? o.get("label").getAsString() : null;
                double percent = o.has("percent") ? o.get("percent").getAsDouble() : 0.0;
                // Negative percentages count as 0, so they cannot lower the total.
                if (percent < 0) percent = 0;
                sum += percent;
                if (label == null || label.isBlank()) continue;
                String icon = itemFromCommand(o.has("command") ? o.get("command").getAsString() : null);
                out.add(new Line(icon, "&f" + label, fmtPercent(percent)));
            }
            // Shown only when at least one labelled reward exists. For example, 30 and 45 give a
            // "Rien" line at 25%.
            if (showNothingChance && sum < 100.0 && !out.isEmpty()) {
                out.add(new Line("minecraft:barrier", "&8Rien", fmtPercent(100.0 - sum)));
            }
        } catch (Exception e) {
            // On a parse or type error the lines gathered so far are still returned, without the
            // "Rien" line.
            EvbenoCore.LOGGER.debug("[EvbenoCore] Lecture rewards ChatExpert impossible : {}", e.toString());
        }
        return out;
    }

    /** Tente d'extraire un item id depuis une commande, repli sur du papier. */
    private static String itemFromCommand(String command) {
        if (command == null) return "minecraft:paper";
        // Premier jeton "namespace:path" qui correspond a un item enregistre.
        for (String token : command.trim().split("\\s+")) {
            int colon = token.indexOf(':');
            // colon > 0 skips tokens that start with ':'.
            if (colon > 0) {
                // Anything after '{' is cut before parsing, so "minecraft:diamond{...}" is read as
                // "minecraft:diamond".
                ResourceLocation rl = ResourceLocation.tryParse(token.split("\\{")[0]);
                // The first registered item wins. Other tokens, such as targets or counts, fall
                // through.
                if (rl != null && BuiltInRegistries.ITEM.containsKey(rl)) return rl.toString();
            }
        }
        return "minecraft:paper";
    }

    /**
     * Butin d'un Rebox : les {@code top} entrees les plus probables (toutes si
     * {@code top <= 0}), chance = weight/totalWeight.
     */
    public static List<Line> reboxLoot(String relFile, int top) {
        List<Line> out = new ArrayList<>();
        Path path = configFile(relFile);
        if (!Files.isRegularFile(path)) return out;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("entries") || !root.get("entries").isJsonArray()) return out;
            JsonArray arr = root.getAsJsonArray("entries");
            // long so that summing many int weights cannot overflow.
            long totalWeight = 0;
            List<JsonObject> objs = new ArrayList<>();
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                int w = o.has("weight") ? o.get("weight").getAsInt() : 0;
                // Missing, zero or negative weights are skipped and do not count toward the total.
                if (w <= 0) continue;
                totalWeight += w;
                objs.add(o);
            }
            if (totalWeight <= 0) return out;
            // Heaviest first, so top keeps the most likely entries. The sort is stable, so equal
            // weights keep file order.
            objs.sort(Comparator.comparingInt((JsonObject o) -> o.get("weight").getAsInt()).reversed());
            int limit = top > 0 ? Math.min(top, objs.size()) : objs.size();
            for (int i = 0; i < limit; i++) {
                JsonObject o = objs.get(i);
                String itemId = o.has("item") ? o.get("item").getAsString() : "";
                int weight = o.get("weight").getAsInt();
                int min = o.has("min") ? o.get("min").getAsInt() : 1;
                // max defaults to min, so an entry with neither shows "x1".
                int max = o.has("max") ? o.get("max").getAsInt() : min;
                // For example, weights 3 and 1 give 75% and 25%.
                double pct = 100.0 * weight / totalWeight;
                String qty = (min == max) ? "x" + min : "x" + min + "-" + max;
                out.add(new Line(itemId.isEmpty() ? "minecraft:paper" : itemId,
                        "&f" + qty + " " + itemName(itemId), fmtPercent(pct)));
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.debug("[EvbenoCore] Lecture loot Rebox impossible : {}", e.toString());
        }
        return out;
    }

    /** Nom d'affichage d'un item (via le registre), repli sur l'id. */
    private static String itemName(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return id;
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The item registry returns air for unknown ids, so air falls back to showing the raw id.
        if (item == Items.AIR) return id;
        return new ItemStack(item).getHoverName().getString();
    }

    /**
     * Fewer decimals for larger values: 37.4 gives "37%", 2.46 gives "2.5%", 0.5 gives "0.50%".
     * Locale.US keeps a dot as the decimal separator.
     */
    private static String fmtPercent(double p) {
        if (p >= 10) return String.format(Locale.US, "%.0f%%", p);
        if (p >= 1)  return String.format(Locale.US, "%.1f%%", p);
        return String.format(Locale.US, "%.2f%%", p);
    }
}
