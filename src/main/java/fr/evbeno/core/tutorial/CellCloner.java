package fr.evbeno.core.tutorial;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.TutorialConfigFile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

/**
 * Copie les salles du tutoriel depuis la salle maitre, par {@code StructureTemplate}
 * cote serveur.
 */
public final class CellCloner {

    /** Drapeaux de placement des structures : envoi aux clients. */
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    private CellCloner() {
    }

    /** Copie la salle maitre sur la salle demandee, par copie de structure. */
    public static void cloneCell(ServerLevel level, int target) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        // The master cell is the source. The size comes from the config and is shared by all cells.
        copy(level, CellPool.origin(CellPool.MASTER), CellPool.origin(target), new Vec3i(cfg.sizeX, cfg.sizeY, cfg.sizeZ));
        reseed(level, target);
    }

    /**
     * Repose un a un les blocs non vides des volumes de reseed d'une salle, en
     * les retirant puis en les remettant a l'identique.
     */
    private static void reseed(ServerLevel level, int cell) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        if (cfg.reseedVolumes.isEmpty()) {
            return;
        }
        BlockPos origin = CellPool.origin(cell);
        for (TutorialConfigFile.Box box : cfg.reseedVolumes) {
            // Box corners are relative to the cell origin, may be given in either order, and are
            // inclusive. For example, x1=2 and x2=0 cover 0, 1 and 2.
            for (int dx = Math.min(box.x1, box.x2); dx <= Math.max(box.x1, box.x2); dx++) {
                for (int dy = Math.min(box.y1, box.y2); dy <= Math.max(box.y1, box.y2); dy++) {
                    for (int dz = Math.min(box.z1, box.z2); dz <= Math.max(box.z1, box.z2); dz++) {
                        BlockPos pos = origin.offset(dx, dy, dz);
                        BlockState state = level.getBlockState(pos);
                        // Air is skipped, so reseed never adds blocks. It only re-places blocks
                        // that are already there.
                        if (state.isAir()) {
                            continue;
                        }
                        // Retrait sans mise a jour des voisins, puis repose du meme
                        // etat avec mise a jour des voisins et envoi aux clients.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        level.setBlock(pos, state, Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /** Copie la salle maitre sur toutes les salles du pool. */
    public static int cloneAll(ServerLevel level) {
        int count = ConfigManager.tutorial().cellCount;
        // Cells run from 1 to cellCount, so the master cell 0 is never overwritten.
        for (int i = 1; i <= count; i++) {
            cloneCell(level, i);
        }
        return count;
    }

    /**
     * Reinitialise la salle d'un joueur : restaure les volumes de reset depuis la
     * salle maitre, repose les volumes de reseed et vide les entites.
     */
    public static void reset(ServerLevel level, int cell) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        for (TutorialConfigFile.Box box : cfg.resetVolumes) {
            // Each volume is copied from the master cell independently, in list order.
            restore(level, cell, box);
        }
        // Apres la copie des volumes de reset.
        reseed(level, cell);
        // Entities are cleared after all block changes, so the cleared box is the last thing done
        // to the cell.
        vider(level, cell);
    }

    /**
     * Copie dans la salle d'un joueur le volume {@code box} de la salle maitre,
     * exprime en coordonnees relatives au coin de salle.
     */
    public static void restore(ServerLevel level, int cell, TutorialConfigFile.Box box) {
        BlockPos master = CellPool.origin(CellPool.MASTER);
        BlockPos target = CellPool.origin(cell);
        BlockPos from = master.offset(Math.min(box.x1, box.x2), Math.min(box.y1, box.y2), Math.min(box.z1, box.z2));
        BlockPos to = target.offset(Math.min(box.x1, box.x2), Math.min(box.y1, box.y2), Math.min(box.z1, box.z2));
        // Sizes are inclusive. For example, x1=2 and x2=5 give a width of 4.
        Vec3i size = new Vec3i(Math.abs(box.x2 - box.x1) + 1, Math.abs(box.y2 - box.y1) + 1, Math.abs(box.z2 - box.z1) + 1);
        copy(level, from, to, size);
    }

    /**
     * Supprime toutes les entites de la salle sauf les joueurs, avec une marge
     * de 8 blocs en hauteur.
     */
    private static void vider(ServerLevel level, int cell) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        BlockPos origin = CellPool.origin(cell);
        // Spans origin to origin+size on X and Z, from 8 blocks below to 8 blocks above the cell
        // height.
        AABB box = new AABB(origin.getX(), origin.getY() - 8, origin.getZ(),
                origin.getX() + cfg.sizeX, origin.getY() + cfg.sizeY + 8, origin.getZ() + cfg.sizeZ);
        int removed = 0;
        // Players are kept, so the occupant stays in place while mobs and dropped items are
        // removed.
        for (Entity entity : level.getEntities((Entity) null, box, e -> !(e instanceof Player))) {
            entity.discard();
            removed++;
        }
        if (removed > 0) {
            EvbenoCore.LOGGER.debug("[EvbenoCore] Tutoriel : salle {} videe de {} entite(s).", cell, removed);
        }
    }

    /**
     * Copie la zone {@code size} de {@code from} vers {@code to}, apres chargement
     * des chunks concernes.
     */
    private static void copy(ServerLevel level, BlockPos from, BlockPos to, Vec3i size) {
        // A zero or negative size in the config makes every copy a no-op.
        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) {
            return;
        }
        // Both the source and the destination chunks are loaded before the template reads and
        // writes blocks.
        load(level, from, size);
        load(level, to, size);

        StructureTemplate template = new StructureTemplate();
        // false leaves entities out of the template, so a copy never duplicates the master's
        // entities.
        template.fillFromWorld(level, from, size, false, null);
        // Default settings apply no rotation and no mirroring, so the copy has the master's
        // orientation.
        template.placeInWorld(level, to, to, new StructurePlaceSettings(), level.getRandom(), FLAGS);
    }

    /** Charge tous les chunks couverts par la zone. */
    private static void load(ServerLevel level, BlockPos corner, Vec3i size) {
        // >> 4 floors toward negative infinity, so x = -1 falls in chunk -1, not 0.
        int minX = corner.getX() >> 4;
        // Uses the last covered block. A corner at 10 with size 10 ends at 19, which is chunk 1.
        int maxX = (corner.getX() + size.getX() - 1) >> 4;
        int minZ = corner.getZ() >> 4;
        int maxZ = (corner.getZ() + size.getZ() - 1) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                level.getChunk(cx, cz);
            }
        }
        EvbenoCore.LOGGER.debug("[EvbenoCore] Tutoriel : chunks charges de {} a {}", minX + "," + minZ, maxX + "," + maxZ);
    }
}
