package fr.evbeno.core.client.skin;

import fr.evbeno.core.skin.SkinBoxTier;
import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinRarity;
import fr.evbeno.core.skin.SkinSlot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Client mirror of the server state an open skin screen needs. Everything here is fed by packets and
 * read on the render thread.
 */
public final class ClientSkinTracker {

    /**
     * Per-player map of slot to id. A player with nothing worn has no entry at all.
     */
    private static final Map<UUID, Map<SkinSlot, String>> EQUIPPED = new ConcurrentHashMap<>();

    /** One {@link WornSkin} per equipped (player, slot), so its state persists between frames. */
    private static final Map<String, fr.evbeno.core.client.skin.WornSkin> ANIMATABLES = new ConcurrentHashMap<>();

    /**
     * These are snapshots that are replaced whole and never edited, so a reader holding one sees a
     * consistent set.
     */
    private static volatile Set<String> localOwned = Set.of();
    private static volatile Set<String> localEmotes = Set.of();
    private static volatile Set<String> localAuras = Set.of();
    private static volatile List<SkinBoxTier> localTiers = List.of();
    private static volatile int localShards;

    /** Shard unlock cost per rarity, indexed by rarity ordinal. */
    private static volatile int[] localCosts = new int[0];

    private ClientSkinTracker() {
    }

    // ------------------------------------------------------------------ reveal preview

    private static volatile UUID previewPlayer;
    private static volatile SkinSlot previewSlot;
    private static volatile String previewId;

    /** Force a display on {@code player}'s slot, a {@code null} id shows nothing on it. */
    public static void setPreview(UUID player, SkinSlot slot, String id) {
        previewPlayer = player;
        previewSlot = slot;
        // A null id is stored as "", which keeps the preview active and hiding the slot.
        // clearPreview's null ends the preview.
        previewId = id == null ? "" : id;
    }

    /** Drop any reveal preview. */
    public static void clearPreview() {
        previewPlayer = null;
        previewSlot = null;
        previewId = null;
    }

    /**
     * Replaces the player's whole slot map. A null or all-empty map removes the player.
     */
    public static void apply(UUID player, Map<String, String> slotToId) {
        Map<SkinSlot, String> parsed = new HashMap<>();
        if (slotToId != null) {
            for (var entry : slotToId.entrySet()) {
                SkinSlot slot = SkinSlot.byKey(entry.getKey());
                // Unknown slots and empty ids are dropped.
                if (slot != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    parsed.put(slot, entry.getValue());
                }
            }
        }
        if (parsed.isEmpty()) {
            EQUIPPED.remove(player);
        } else {
            EQUIPPED.put(player, parsed);
        }
    }

    /** The skin id {@code player} wears on {@code slot}, or {@code null}. */
    public static String equipped(UUID player, SkinSlot slot) {
        // A preview on this slot overrides what is worn.
        if (player.equals(previewPlayer) && slot == previewSlot) {
            // While a preview targets this slot, what the player actually wears is hidden,
            // including when the preview is empty.
            return previewId == null || previewId.isEmpty() ? null : previewId;
        }
        Map<SkinSlot, String> map = EQUIPPED.get(player);
        return map == null ? null : map.get(slot);
    }

    /** Local-player convenience, {@code slot -> id}, empty when nothing is worn. */
    public static Map<SkinSlot, String> localEquipped() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return Map.of();
        Map<SkinSlot, String> map = EQUIPPED.get(mc.player.getUUID());
        // Returns the stored map itself. apply replaces it rather than editing it.
        return map == null ? Map.of() : map;
    }

    public static void applyInventory(Set<String> owned, Set<String> ownedEmotes, Set<String> ownedAuras, List<SkinBoxTier> tiers, int shards, int[] unlockCosts) {
        localOwned = owned == null ? Set.of() : new HashSet<>(owned);
        localEmotes = ownedEmotes == null ? Set.of() : new HashSet<>(ownedEmotes);
        localAuras = ownedAuras == null ? Set.of() : new HashSet<>(ownedAuras);
        localTiers = tiers == null ? List.of() : List.copyOf(tiers);
        localShards = shards;
        localCosts = unlockCosts == null ? new int[0] : unlockCosts;
    }

    /** Shards an unlock of {@code rarity} costs, 0 when no cost is known for it. */
    public static int unlockCost(SkinRarity rarity) {
        int[] costs = localCosts;
        int i = rarity.ordinal();
        // A rarity beyond the received cost array reports 0.
        return i < costs.length ? costs[i] : 0;
    }

    /** True if the local player owns the emote. */
    public static boolean ownsEmote(String id) {
        return id != null && localEmotes.contains(id);
    }

    /** True if the local player owns the aura. */
    public static boolean ownsAura(String id) {
        return id != null && localAuras.contains(id);
    }

    public static boolean isOwned(String skinId) {
        return skinId != null && localOwned.contains(skinId);
    }

    public static List<SkinBoxTier> boxTiers() {
        return localTiers;
    }

    public static int boxes() {
        int n = 0;
        // Negative tier counts add nothing to the total.
        for (SkinBoxTier b : localTiers) n += Math.max(0, b.count());
        return n;
    }

    public static int shards() {
        return localShards;
    }

    /** Source lines of the skin shown on the preview. */
    private static java.util.List<String[]> sources = java.util.List.of();

    /** Replace the preview's source lines. */
    public static void setSources(java.util.List<String[]> lines) {
        sources = lines == null ? java.util.List.of() : java.util.List.copyOf(lines);
    }

    /** The shown skin's sources, possibly empty. */
    public static java.util.List<String[]> sources() {
        return sources;
    }

    public static fr.evbeno.core.client.skin.WornSkin animatableFor(UUID player, SkinSlot slot, SkinEntry entry) {
        // Keyed by "uuid/slotKey", so one instance lives per player and slot. The entry is reset
        // on every call, so a skin change reaches the same instance.
        fr.evbeno.core.client.skin.WornSkin worn = ANIMATABLES.computeIfAbsent(player + "/" + slot.key,
            k -> new fr.evbeno.core.client.skin.WornSkin(player, slot));
        worn.setEntry(entry);
        return worn;
    }

    /**
     * Only slots that already have an instance from animatableFor play the emote.
     */
    public static void triggerEmote(UUID player) {
        for (SkinSlot slot : SkinSlot.values()) {
            var worn = ANIMATABLES.get(player + "/" + slot.key);
            if (worn != null) worn.triggerEmote();
        }
    }

    /**
     * Returns everything to the empty state, preview included.
     */
    public static void clear() {
        EQUIPPED.clear();
        ANIMATABLES.clear();
        localOwned = Set.of();
        localEmotes = Set.of();
        localAuras = Set.of();
        localTiers = List.of();
        localShards = 0;
        localCosts = new int[0];
        clearPreview();
    }
}
