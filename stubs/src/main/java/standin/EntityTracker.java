// Stand-in for the game's entity tracking (its chunk map's tracked entities): the server's entities near the
// host's player get a client copy in the client level, made from their type, placed where they stand and
// given their synced data (every value encoded with its serializer and decoded, as the wire would); after
// that, changed values, position and name follow each tick; an entity removed or out of range is removed.
// Another player gets a client copy (the game's remote player, with its profile) while the server's chunk
// tracking has the host's player seeing it, and loses it when that ends or it logs out.
package standin;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class EntityTracker {
    /** Server entity id -> its client copy. */
    private final Map<Integer, Entity> copies = new HashMap<>();

    void tick(ServerPlayer player) {
        ClientLevel level = Minecraft.getInstance().level;
        if (player == null || level == null) return;
        Map<Integer, Entity> seen = new HashMap<>();
        for (Entity e : player.serverLevel().getAllEntities()) {
            if (e == player || e.isRemoved()) continue;
            boolean inView = e instanceof ServerPlayer other
                    ? player.serverLevel().getChunkSource().trackers(other).contains(player)
                    : !(e instanceof Player) && e.distanceTo(player) <= e.getType().clientTrackingRange() * 16.0;
            if (!inView) continue;
            Entity copy = copies.get(e.getId());
            List<SynchedEntityData.DataValue<?>> values;
            // A copy made for a level the client has since left is made again in the new one.
            if (copy == null || copy.level() != level) {
                copy = e instanceof ServerPlayer other ? new RemotePlayer(level, other.getGameProfile()) : e.getType().create(level);
                if (copy == null) continue;
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                level.addEntity(copy);
                e.getEntityData().packDirty();
                values = e.getEntityData().getNonDefaultValues();
            } else {
                values = e.getEntityData().packDirty();
            }
            if (values != null) copy.getEntityData().assignValues(wire(player, values));
            copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
            if (e instanceof LivingEntity l && copy instanceof LivingEntity c) {
                c.setYBodyRot(l.yBodyRot);
                c.setYHeadRot(l.getYHeadRot());
            }
            copy.setCustomName(e.getCustomName());
            copy.setCustomNameVisible(e.isCustomNameVisible());
            seen.put(e.getId(), copy);
        }
        for (Integer id : copies.keySet()) {
            if (!seen.containsKey(id)) level.removeEntity(id, Entity.RemovalReason.DISCARDED);
        }
        copies.clear();
        copies.putAll(seen);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<SynchedEntityData.DataValue<?>> wire(ServerPlayer player, List<SynchedEntityData.DataValue<?>> values) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        for (SynchedEntityData.DataValue<?> v : values) ((StreamCodec) v.serializer().codec()).encode(buf, v.value());
        List<SynchedEntityData.DataValue<?>> out = new ArrayList<>();
        for (SynchedEntityData.DataValue<?> v : values) {
            out.add(new SynchedEntityData.DataValue(v.id(), v.serializer(), ((StreamCodec) v.serializer().codec()).decode(buf)));
        }
        return out;
    }
}
