/*
 * Server-to-client snapshot of a player's cosmetic inventory: three sets of owned ids (skins,
 * emotes, auras), the skin-box tier list with per-tier odds, a shard balance and an array of
 * unlock costs. The buffer constructor reads the fields in exactly the order encode writes them,
 * each collection preceded by its VarInt length, so a change to one method must be mirrored in the
 * other. The handler queues ClientSkinTracker.applyInventory with all six values on the client's
 * main thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.skin.SkinBoxTier;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: full skin-inventory snapshot — owned skins, emotes and auras, shards,
 * unlock costs and the skin-box tier catalogue (with odds).
 */
public class SkinInventoryS2C implements CustomPacketPayload {

    public static final Type<SkinInventoryS2C> TYPE = new Type<>(EvbenoCore.rl("skin_inventory"));
    public static final StreamCodec<FriendlyByteBuf, SkinInventoryS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new SkinInventoryS2C(buf));

    /**
     * Owned skin ids; decoded into a LinkedHashSet so the wire order is kept.
     */
    public final Set<String> owned;
    /** Emotes owned (by id). */
    public final Set<String> ownedEmotes;
    /** Auras owned (by id). */
    public final Set<String> ownedAuras;
    /**
     * Tier catalogue; each tier goes on the wire as id, display name, colour, count and a
     * length-prefixed odds array.
     */
    public final List<SkinBoxTier> tiers;
    public final int shards;
    /** Unlock costs, in order. */
    public final int[] unlockCosts;

    public SkinInventoryS2C(Set<String> owned, Set<String> ownedEmotes, Set<String> ownedAuras, List<SkinBoxTier> tiers, int shards, int[] unlockCosts) {
        this.owned = owned;
        this.ownedEmotes = ownedEmotes;
        this.ownedAuras = ownedAuras;
        this.tiers = tiers;
        this.shards = shards;
        this.unlockCosts = unlockCosts;
    }

    public SkinInventoryS2C(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // LinkedHashSet keeps the order the server wrote; a repeated id on the wire collapses into
        // one entry, so the set can end up smaller than n.
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) set.add(buf.readUtf(64));
        this.owned = set;
        int ne = buf.readVarInt();
        Set<String> emotes = new LinkedHashSet<>();
        for (int i = 0; i < ne; i++) emotes.add(buf.readUtf(64));
        this.ownedEmotes = emotes;
        int na = buf.readVarInt();
        Set<String> auras = new LinkedHashSet<>();
        for (int i = 0; i < na; i++) auras.add(buf.readUtf(64));
        this.ownedAuras = auras;
        int t = buf.readVarInt();
        List<SkinBoxTier> read = new ArrayList<>(t);
        for (int i = 0; i < t; i++) {
            String id = buf.readUtf(32);
            String display = buf.readUtf(32);
            String colour = buf.readUtf(8);
            int count = buf.readVarInt();
            // The odds length comes first on the wire and sizes the array before its values are
            // read.
            int[] odds = new int[buf.readVarInt()];
            for (int o = 0; o < odds.length; o++) odds[o] = buf.readVarInt();
            read.add(new SkinBoxTier(id, display, colour, count, odds));
        }
        this.tiers = read;
        this.shards = buf.readVarInt();
        int c = buf.readVarInt();
        this.unlockCosts = new int[c];
        for (int i = 0; i < c; i++) unlockCosts[i] = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(owned.size());
        for (String id : owned) buf.writeUtf(id, 64);
        buf.writeVarInt(ownedEmotes.size());
        for (String id : ownedEmotes) buf.writeUtf(id, 64);
        buf.writeVarInt(ownedAuras.size());
        for (String id : ownedAuras) buf.writeUtf(id, 64);
        buf.writeVarInt(tiers.size());
        for (SkinBoxTier t : tiers) {
            buf.writeUtf(t.id(), 32);
            buf.writeUtf(t.display(), 32);
            buf.writeUtf(t.colour(), 8);
            // Negative counts and odds are sent as 0, so the client never decodes a negative value
            // for them; for example odds {50, -5, 10} arrive as {50, 0, 10}.
            buf.writeVarInt(Math.max(0, t.count()));
            // A tier with null odds is written as an empty odds array, so the decoded tier has
            // length-0 odds rather than null.
            int[] odds = t.odds() == null ? new int[0] : t.odds();
            buf.writeVarInt(odds.length);
            for (int o : odds) buf.writeVarInt(Math.max(0, o));
        }
        buf.writeVarInt(shards);
        buf.writeVarInt(unlockCosts.length);
        for (int cost : unlockCosts) buf.writeVarInt(cost);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> fr.evbeno.core.client.skin.ClientSkinTracker.applyInventory(owned, ownedEmotes, ownedAuras, tiers, shards, unlockCosts));
    }
}
