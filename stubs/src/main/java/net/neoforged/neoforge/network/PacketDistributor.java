// Stand-in for NeoForge's PacketDistributor: sends payloads through the stand-in host's loopback connection.
package net.neoforged.neoforge.network;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Loopback;

public final class PacketDistributor {

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Loopback.sendToServer(payload);
        for (CustomPacketPayload p : payloads) {
            Loopback.sendToServer(p);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Loopback.sendToPlayer(player, payload);
        for (CustomPacketPayload p : payloads) {
            Loopback.sendToPlayer(player, p);
        }
    }

    /** The entity's own player and the players tracking it (those its level's chunk cache says see it). */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) {
            targets.add(self);
        }
        // An entity outside a ServerLevel reaches nobody here and raises no error, whereas
        // NeoForge throws IllegalStateException when the entity's chunk source is not a server
        // one.
        if (entity.level() instanceof ServerLevel level) {
            targets.addAll(level.getChunkSource().trackers(entity));
        }
        for (ServerPlayer player : targets) {
            sendToPlayer(player, payload, payloads);
        }
    }
}
