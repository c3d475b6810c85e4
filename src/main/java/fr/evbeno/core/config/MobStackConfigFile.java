package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Regroupement des animaux (theme : mobStack).
 *
 * Les animaux identiques proches sont fusionnes en une entite qui affiche "×N".
 */
public class MobStackConfigFile {

    /** Coupe/allume tout le regroupement. */
    public boolean enabled = true;
    /** Rayon de fusion autour d'un animal (blocs). */
    public double mergeRadius = 5.0;
    /** Taille max d'un stack ; <= 0 = illimite. */
    public int maxPerStack = 64;
    /** Frequence de balayage en ticks (40 = 2 s). */
    public int sweepIntervalTicks = 40;
    /** Affiche le compteur a partir de ce nombre. */
    public int displayThreshold = 2;
    /** Libelle du compteur — {count} = total. */
    public String nameFormat = "&e&l×{count}";

    // --- perimetre a couvrir ---
    /** Types regroupes. */
    public List<String> types = new ArrayList<>();
    /** Regrouper tous les animaux. */
    public boolean allAnimals = false;
    /** Types jamais regroupes. */
    public List<String> excludedTypes = new ArrayList<>();

    /** Types de ferme regroupes par defaut. */
    public static final List<String> FARM = List.of(
            "minecraft:cow", "minecraft:mooshroom", "minecraft:sheep", "minecraft:chicken",
            "minecraft:pig", "minecraft:rabbit", "minecraft:goat", "minecraft:bat");

    /** Anciens defauts, sans la chauve-souris. */
    private static final List<String> FARM_V1 = List.of(
            "minecraft:cow", "minecraft:mooshroom", "minecraft:sheep", "minecraft:chicken",
            "minecraft:pig", "minecraft:rabbit", "minecraft:goat");

    /** Remplace les anciens defauts par les actuels ; true si la liste a change. */
    public boolean migrate() {
        // Migrates only a list that holds exactly the seven old entries, in any order. Any list an
        // admin changed is left alone, and a null list returns false.
        if (types != null && types.size() == FARM_V1.size() && types.containsAll(FARM_V1)) {
            // Copied because List.of is immutable and the list must stay editable.
            types = new ArrayList<>(FARM);
            return true;
        }
        return false;
    }

    /** Regrouper aussi les bebes. */
    public boolean stackBabies = false;

    /** Separer un stack lors d'une interaction (clic droit). */
    public boolean splitOnInteract = true;

    public static MobStackConfigFile defaults() {
        MobStackConfigFile c = new MobStackConfigFile();
        // Mutable copy of the immutable FARM list.
        c.types = new ArrayList<>(FARM);
        c.excludedTypes = new ArrayList<>(Arrays.asList(
                "minecraft:horse", "minecraft:donkey", "minecraft:mule",
                "minecraft:llama", "minecraft:trader_llama", "minecraft:camel"));
        return c;
    }

    /** Plafond effectif (illimite -> borne haute). */
    public int effectiveMax() {
        // Zero or negative means unlimited and maps to Integer.MAX_VALUE.
        return maxPerStack <= 0 ? Integer.MAX_VALUE : maxPerStack;
    }
}
