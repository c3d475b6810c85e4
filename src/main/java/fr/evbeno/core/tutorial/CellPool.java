package fr.evbeno.core.tutorial;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.TutorialConfigFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Repartition des salles de tutoriel entre les joueurs. L'affectation n'est
 * gardee qu'en memoire.
 */
public final class CellPool {

    /** Index de la salle maitre, source des clonages. Jamais attribuee. */
    public static final int MASTER = 0;

    /** uuid -> index de salle (1..cellCount). */
    private static final Map<UUID, Integer> OCCUPANTS = new LinkedHashMap<>();

    private CellPool() {
    }

    /** Index de la salle du joueur, ou -1 s'il n'en occupe aucune. */
    public static int cellOf(UUID player) {
        Integer cell = OCCUPANTS.get(player);
        return cell == null ? -1 : cell;
    }

    /** Attribue la premiere salle libre ; renvoie -1 si le pool est sature. */
    public static synchronized int allocate(UUID player) {
        // Calling allocate again for the same player returns the same cell.
        Integer already = OCCUPANTS.get(player);
        if (already != null) {
            return already;
        }
        TutorialConfigFile cfg = ConfigManager.tutorial();
        // Gives the lowest free index. containsValue scans every occupant for each candidate cell.
        for (int cell = 1; cell <= cfg.cellCount; cell++) {
            if (!OCCUPANTS.containsValue(cell)) {
                OCCUPANTS.put(player, cell);
                return cell;
            }
        }
        // Lowering cellCount does not evict players who already hold a higher cell.
        return -1;
    }

    /** Libere la salle du joueur. */
    public static synchronized void release(UUID player) {
        OCCUPANTS.remove(player);
    }

    /** Copie des occupants. */
    public static synchronized Map<UUID, Integer> occupants() {
        return new LinkedHashMap<>(OCCUPANTS);
    }

    public static int used() {
        // Unlike allocate and release, this read is not synchronized.
        return OCCUPANTS.size();
    }

    /** Coin d'origine de la salle {@code cell}. */
    public static BlockPos origin(int cell) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        // Cells are laid out along X only. With originX=1000 and spacing 64, cell 2 starts at
        // 1128. A spacing smaller than sizeX makes neighbouring cells overlap.
        return new BlockPos(cfg.originX + cell * cfg.cellSpacing, cfg.originY, cfg.originZ);
    }

    /** Coordonnee monde d'un point relatif a la salle. */
    public static double x(int cell, double relative) {
        return origin(cell).getX() + relative;
    }

    public static double y(int cell, double relative) {
        return origin(cell).getY() + relative;
    }

    public static double z(int cell, double relative) {
        return origin(cell).getZ() + relative;
    }
}
