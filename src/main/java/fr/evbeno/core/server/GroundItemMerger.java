package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.GroundItemsConfigFile;
import fr.evbeno.core.mixin.ItemEntityAccessor;
import fr.evbeno.core.util.LegacyText;
import fr.evbeno.core.util.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Moteur de fusion des piles au sol. Un index de cellules permet de trouver
 * l'hôte d'une pile au spawn sans parcourir les entités voisines.
 *
 * <p>Le total réel est conservé dans PersistentData (tag "RcStack"), au-delà
 * de la taille maximale de pile visible.
 */
public final class GroundItemMerger {

    /**
     * Stored only in the entity's persistent data. A stack without this tag is taken at its
     * visible count.
     */
    public static final String KEY = "RcStack";
    /**
     * Last total written into the custom name. A missing tag reads as 0, which means nothing is
     * shown.
     */
    public static final String SHOWN = "RcShown";
    /** Hôte de chaque pile (clé de cellule-type → id entité). Un id périmé est
     *  écarté via {@link #liveHost}. */
    private static final Map<String, Integer> HOSTS = new ConcurrentHashMap<>();
    /** Cache mono-entrée du dernier type+cellule : évite de reconstruire la clé
     *  String lors d'une rafale du même butin. */
    private static Item cacheItem;
    /**
     * Used by the fast path only. The cell here omits the dimension, components and target, so
     * liveHost must still confirm the match.
     */
    private static int cacheCx, cacheCy, cacheCz;
    private static int cacheHostId = -1;
    /** Délai de ramassage signifiant « jamais ramassable ». */
    private static final int NEVER_PICKUP = 32767;
    /** Âge signifiant « durée de vie illimitée ». */
    private static final int UNLIMITED_LIFETIME = -32768;

    private GroundItemMerger() {
    }

    // === Total & réconciliation ===

    /**
     * Total logique. Le mirroir ne compte que s'il dépasse la taille maximale
     * de pile ; sinon le visible fait foi.
     */
    public static int total(ItemEntity ie) {
        CompoundTag pd = ie.getPersistentData();
        final int visible = ie.getItem().getCount();
        if (!pd.contains(KEY)) {
            return visible;
        }
        final int mirror = pd.getInt(KEY);
        final int max = ie.getItem().getMaxStackSize();
        // A mirror at or below the max stack size no longer counts. With max 64, a mirror of 200
        // gives 200, but a mirror of 30 gives the visible count.
        return mirror <= max ? visible : mirror; // mirroir mort → visible fait foi
    }

    /**
     * Appelé quand la taille visible de la pile baisse : retire du mirroir la
     * quantité prise sur le visible.
     */
    public static void reconcile(ItemEntity ie) {
        final CompoundTag pd = ie.getPersistentData();
        if (!pd.contains(KEY)) {
            return;
        }
        final ItemStack s = ie.getItem();
        if (s.getItem() == Items.AIR) {
            return;
        }
        final int mirror = pd.getInt(KEY);
        final int max = s.getMaxStackSize();
        if (mirror <= max) {
            return; // registre mort — rien à réconcilier
        }
        // While the mirror exceeds max, this always equals max, because the visible part is
        // expected to sit full.
        final int expected = Math.min(max, mirror);
        final int visible = s.getCount();
        if (visible >= expected) {
            return; // pas de baisse — ne pas intervenir
        }

        // Worked numbers: with max 64, mirror 200 and visible 40, taken is 24 and left is 176.
        final int taken = expected - visible;
        final int left = mirror - taken;
        final GroundItemsConfigFile cfg = ConfigManager.groundItems();
        // If nothing is left, both tags are dropped and the entity falls back to its visible
        // count.
        if (left <= 0) {
            pd.remove(KEY);
            pd.remove(SHOWN);
            return;
        }

        setTotal(ie, left, cfg);
    }

    /** Écrit total + mirroir + nom. */
    public static void setTotal(ItemEntity ie, int totalCount, GroundItemsConfigFile cfg) {
        setTotalQuiet(ie, totalCount);
        refreshName(ie, totalCount, cfg);
    }

    /**
     * Écrit total + mirroir seuls, sans toucher au nom. Le visible est borné
     * à [1, maxStack].
     */
    public static void setTotalQuiet(ItemEntity ie, int totalCount) {
        final int max = ie.getItem().getMaxStackSize();
        // The visible count never goes below 1, so a total of 0 still leaves one item visible. A
        // total of 200 with max 64 shows 64.
        final int visible = Math.max(1, Math.min(max, totalCount));
        final ItemStack s = ie.getItem();
        // The stack is only written back when the count changes, which avoids a needless entity
        // update.
        if (s.getCount() != visible) {
            s.setCount(visible);
            ie.setItem(s);
        }
        ie.getPersistentData().putInt(KEY, totalCount);
    }

    /** Affichage nom+visibilité : visible seulement au-delà du palier ; le nom
     *  n'est réécrit que si le total affiché a changé. */
    public static void refreshName(ItemEntity ie, int totalCount, GroundItemsConfigFile cfg) {
        final CompoundTag pd = ie.getPersistentData();
        final int shown = pd.getInt(SHOWN);
        // At or below the threshold, or with the feature off, any name is cleared. This includes a
        // custom name the stack had before.
        if (cfg.enabled && totalCount > cfg.displayThreshold) {
            if (shown != totalCount) {
                ie.setCustomName(LegacyText.parse(
                        cfg.nameFormat.replace("{count}", NumberFormatter.groupThousands(totalCount))));
                ie.setCustomNameVisible(true);
                pd.putInt(SHOWN, totalCount);
            }
        } else if (shown != 0 || ie.hasCustomName()) {
            ie.setCustomName(null);
            ie.setCustomNameVisible(false);
            pd.putInt(SHOWN, 0);
        }
    }

    // === Condition de fusion ===

    public static boolean canMerge(ItemEntity ie, GroundItemsConfigFile cfg) {
        if (ie == null || !ie.isAlive()) return false;
        ItemStack s = ie.getItem();
        if (s.isEmpty() || !s.isStackable()) return false;
        // Vanilla markers for "never pickable" and "never despawns". Stacks carrying them stay out
        // of every merge.
        if (((ItemEntityAccessor) ie).recraftcore$pickupDelay() == NEVER_PICKUP) return false;
        if (((ItemEntityAccessor) ie).recraftcore$age() == UNLIMITED_LIFETIME) return false;
        if (cfg.skipNoGravity && ie.isNoGravity()) return false;
        return true;
    }

    /** Identité d'amalgame : même cible, même item et mêmes composants. */
    private static boolean sameItem(ItemEntity a, ItemEntity b) {
        if (!Objects.equals(a.getTarget(), b.getTarget())) return false;
        return ItemStack.isSameItemSameComponents(a.getItem(), b.getItem());
    }

    /**
     * Clé de type d'une pile : identifiant de l'item, suivi de ses composants
     * s'il en a.
     */
    private static String itemKey(ItemStack s) {
        final String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
        // Components are part of the key, so stacks that differ only in components never share a
        // cell host.
        return s.getComponents().isEmpty() ? id : id + "#" + s.getComponents();
    }

    /** Même rôle que itemKey mais ajoute l'identité de cible quand présente. */
    private static String entityKey(ItemEntity ie) {
        final UUID t = ie.getTarget();
        // Target-bound stacks get their own key and never merge with untargeted ones.
        return t == null ? itemKey(ie.getItem()) : itemKey(ie.getItem()) + "@" + t;
    }

    private static String cellKey(ServerLevel level, ItemEntity ie, double cell) {
        // floor, not a cast, so negative coordinates land in the right cell. With x = -0.5 and
        // cell 4 this gives cell -1, not 0.
        final int cx = Mth.floor(ie.getX() / cell);
        final int cy = Mth.floor(ie.getY() / cell);
        final int cz = Mth.floor(ie.getZ() / cell);
        // The dimension prefix keeps equal coordinates in different levels apart.
        return level.dimension().location() + "|" + entityKey(ie) + "|" + cx + "," + cy + "," + cz;
    }

    // === Spawn ===

    /**
     * Appelé quand une ItemEntity apparaît. Si la cellule a déjà un hôte
     * compatible avec de la place, la pile y est absorbée ; sinon l'entité
     * devient l'hôte de la cellule.
     *
     * @return true si l'entité a été absorbée par un hôte.
     */
    public static boolean tryMergeOnSpawn(ServerLevel level, ItemEntity ie, GroundItemsConfigFile cfg) {
        if (!canMerge(ie, cfg)) return false;
        final int mine = total(ie);
        if (mine <= 0) return false;

        final int maxCap = cfg.effectiveMax();
        // The lower bound of 1 keeps a zero or tiny radius from dividing by zero or creating huge
        // cell indices.
        final double cell = Math.max(1.0, cfg.mergeRadius); // taille de cellule ~ rayon

        // Chemin rapide : même item et même cellule que le dernier hôte connu.
        final int cx = Mth.floor(ie.getX() / cell);
        final int cy = Mth.floor(ie.getY() / cell);
        final int cz = Mth.floor(ie.getZ() / cell);
        final Item item = ie.getItem().getItem();
        // The fast path compares only the Item, but liveHost re-checks components, target and
        // liveness before anything is absorbed.
        if (item == cacheItem && cx == cacheCx && cy == cacheCy && cz == cacheCz) {
            final ItemEntity host = liveHost(level, cacheHostId, ie);
            if (host != null) {
                // Widened to long so two large totals cannot overflow before the cap check.
                final long combined = (long) total(host) + mine;
                if (combined <= maxCap) {
                    // The quiet write leaves the host's name unchanged until a later setTotal or
                    // sweep refreshes it.
                    setTotalQuiet(host, (int) combined);
                    host.setExtendedLifetime();
                    return true;
                }
            }
        }

        final String key = cellKey(level, ie, cell);
        final ItemEntity host = validHost(level, key, ie);
        if (host != null) {
            final long combined = (long) total(host) + mine;
            if (combined <= maxCap) {
                setTotal(host, (int) combined, cfg);
                host.setExtendedLifetime();
                cache(item, cx, cy, cz, host.getId());
                return true;
            }
        }
        // This replaces any earlier host of the cell, including one that was full.
        HOSTS.put(key, ie.getId());
        // A single item gets no mirror and no name. Larger totals get both, so total() has a tag
        // to read.
        if (mine > 1) {
            setTotal(ie, mine, cfg);
        }
        cache(item, cx, cy, cz, ie.getId());
        return false;
    }

    private static void cache(Item item, int cx, int cy, int cz, int hostId) {
        cacheItem = item;
        cacheCx = cx;
        cacheCy = cy;
        cacheCz = cz;
        cacheHostId = hostId;
    }

    /** L'entité suivie si elle vit encore, est une ItemEntity distincte de
     *  {@code ie} et porte le même item ; sinon null (périmée). */
    @Nullable
    private static ItemEntity liveHost(ServerLevel level, int id, ItemEntity ie) {
        if (id < 0) return null;
        final Entity e = level.getEntity(id);
        // The lookup is by numeric id in this level only. An id from an entity that has since died
        // or been replaced fails one of these checks and yields null.
        return e instanceof ItemEntity host && host != ie && host.isAlive()
                && sameItem(host, ie) ? host : null;
    }

    @Nullable
    private static ItemEntity validHost(ServerLevel level, String key, ItemEntity ie) {
        final Integer id = HOSTS.get(key);
        return id == null ? null : liveHost(level, id.intValue(), ie);
    }

    // === Passage (sweep) ===

    /**
     * Fusionne les piles de même type dont la distance est ≤
     * {@link GroundItemsConfigFile#mergeRadius}, puis reconstruit le registre
     * des hôtes ({@link #HOSTS}).
     */
    public static void sweep(ServerLevel level, GroundItemsConfigFile cfg) {
        final double cell = Math.max(1.0, cfg.mergeRadius);
        // The actual merge test uses true distance. A radius of 0 merges only stacks at identical
        // positions.
        final double r2 = cfg.mergeRadius * cfg.mergeRadius;
        final int max = cfg.effectiveMax();
        int freed = 0;

        final Map<String, List<ItemEntity>> byType = new HashMap<>();
        for (Entity ent : level.getAllEntities()) {
            if (!(ent instanceof ItemEntity ie)) continue;
            // Débloque avant le filtre canMerge, qui écarte les piles non ramassables.
            if (cfg.autoUnstick && freeIfStuck(ie)) freed++;
            // The freeing is done first because canMerge rejects stacks with the never-pickup
            // delay.
            if (!canMerge(ie, cfg) || total(ie) <= 0) continue;
            byType.computeIfAbsent(entityKey(ie), k -> new ArrayList<>()).add(ie);
        }
        if (freed > 0) {
            EvbenoCore.LOGGER.info(
                    "[EvbenoCore] Objets au sol : {} pile(s) rendue(s) ramassable(s) dans {}.",
                    freed, level.dimension().location());
        }

        // This level's entries are cleared only after collection. Every surviving host is
        // re-registered below, under its current cell.
        final String dimPrefix = level.dimension().location() + "|";
        HOSTS.keySet().removeIf(k -> k.startsWith(dimPrefix)); // reconstruction du registre

        for (List<ItemEntity> list : byType.values()) {
            for (int i = 0; i < list.size(); i++) {
                final ItemEntity host = list.get(i);
                if (host == null || !host.isAlive()) continue;
                // Pairwise within one type group, so the cost grows with the square of the stacks
                // per type.
                for (int j = i + 1; j < list.size(); j++) {
                    final ItemEntity o = list.get(j);
                    if (o == null || !o.isAlive()) continue;
                    if (host.distanceToSqr(o) > r2) continue; // hors du rayon configuré
                    final long combined = (long) total(host) + total(o);
                    if (combined <= max) {
                        setTotal(host, (int) combined, cfg);
                        host.setExtendedLifetime();
                        o.discard();
                        // Nulled so later passes of both loops skip the discarded stack.
                        list.set(j, null);
                    } else {
                        // o reçoit le débordement, host garde le cap max.
                        final int overflow = (int) (combined - max);
                        setTotal(host, max, cfg);
                        setTotal(o, overflow, cfg);
                    }
                }
                final int t = total(host);
                // Only totals above 1 get the mirror written. A single item just has its name
                // cleared or updated.
                if (t > 1) {
                    setTotal(host, t, cfg);
                } else {
                    refreshName(host, t, cfg);
                }
                HOSTS.put(cellKey(level, host, cell), host.getId());
            }
        }
    }

    /**
     * Rend ramassable une de nos piles dont le délai de ramassage vaut
     * « jamais ».
     *
     * @return {@code true} si la pile était bloquée et a été rendue ramassable.
     */
    public static boolean freeIfStuck(ItemEntity ie) {
        if (!ie.isAlive()) return false;
        // Stacks without our tag are never touched, even when their delay says never.
        if (!ie.getPersistentData().contains(KEY)) return false; // pas l'un des nôtres
        if (((ItemEntityAccessor) ie).recraftcore$pickupDelay() != NEVER_PICKUP) return false;
        ie.setDefaultPickUpDelay();
        return true;
    }

    /** Balayage complet d'un niveau. @return piles rendues ramassables. */
    public static int unstick(ServerLevel level) {
        int freed = 0;
        for (Entity ent : level.getAllEntities()) {
            if (ent instanceof ItemEntity ie && freeIfStuck(ie)) freed++;
        }
        return freed;
    }

    /** Rafraîchit le nom affiché de nos piles, par exemple après un changement de config. */
    public static void refreshAll(ServerLevel level, GroundItemsConfigFile cfg) {
        for (Entity ent : level.getAllEntities()) {
            if (ent instanceof ItemEntity ie && ie.isAlive() && ie.getPersistentData().contains(KEY)) {
                refreshName(ie, total(ie), cfg);
            }
        }
    }

    /** Purge la table des hôtes et le cache. */
    public static void clearRegistry() { HOSTS.clear(); cacheItem = null; cacheHostId = -1; }

    // === Transfert entonnoir ===

    /**
     * Transfère une pile dépassant la taille maximale dans {@code dest}, par
     * tranches de taille maximale, tant que le conteneur en accepte.
     *
     * @return {@code true} si quelque chose a bougé.
     */
    public static boolean hopperTransfer(Container dest, ItemEntity ie, GroundItemsConfigFile cfg) {
        final ItemStack proto = ie.getItem();
        final int max = proto.getMaxStackSize();
        final int total = total(ie);
        // Returning false leaves normal stacks to the usual hopper insertion.
        if (total <= max) return false; // pile normale : laisse intacte l'insertion vanilla

        int moved = 0;
        // Worked numbers: with a total of 200, max 64 and enough room, the chunks are 64, 64, 64
        // and 8, and the entity is discarded.
        while (total - moved > 0) {
            final int chunk = Math.min(max, total - moved);
            final int inserted = insertChunk(dest, proto, chunk);
            // Stops once the container takes nothing, which also ends the loop on a full or
            // refusing container.
            if (inserted <= 0) break; // conteneur plein ou refus
            moved += inserted;
        }

        if (moved <= 0) return false;
        final int remaining = total - moved;
        if (remaining <= 0) {
            ie.discard();
        } else {
            // A partial transfer writes the rest back. For example, 100 moved out of 200 leaves
            // 100.
            setTotal(ie, remaining, cfg);
        }
        return true;
    }

    /**
     * Insère au plus {@code amount} de {@code proto} dans {@code dest}.
     * D'abord fusionne avec les piles du même type non pleines, puis remplit
     * les cases vides. Retourne le nombre effectivement inséré.
     */
    private static int insertChunk(Container dest, ItemStack proto, int amount) {
        final int size = dest.getContainerSize();
        int remaining = amount;

        // Complète les piles existantes du même type.
        for (int i = 0; i < size && remaining > 0; i++) {
            if (!dest.canPlaceItem(i, proto)) continue;
            ItemStack existing = dest.getItem(i);
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, proto)) continue;
            // The limit is the lower of the item's max and the container's own per-slot max.
            int cap = Math.min(existing.getMaxStackSize(), dest.getMaxStackSize());
            int space = cap - existing.getCount();
            if (space <= 0) continue;
            int add = Math.min(space, remaining);
            existing.grow(add);
            dest.setItem(i, existing);
            remaining -= add;
        }

        // Remplit les cases vides.
        for (int i = 0; i < size && remaining > 0; i++) {
            if (!dest.getItem(i).isEmpty()) continue;
            if (!dest.canPlaceItem(i, proto)) continue;
            int cap = Math.min(proto.getMaxStackSize(), dest.getMaxStackSize());
            int add = Math.min(cap, remaining);
            // A copy, so the container slot never shares the entity's stack.
            ItemStack ns = proto.copy();
            ns.setCount(add);
            dest.setItem(i, ns);
            remaining -= add;
        }

        final int inserted = amount - remaining;
        if (inserted > 0) {
            // Only marked changed when something actually went in.
            dest.setChanged();
        }
        return inserted;
    }
}
