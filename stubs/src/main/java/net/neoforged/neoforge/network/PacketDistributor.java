// Stand-in for NeoForge's PacketDistributor: sends payloads through the stand-in host's loopback connection.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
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

    /**
     * The entity's own player and the players tracking it: the stand-in has no chunk tracking, so
     * these are the other players in the entity's level.
     */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        if (entity instanceof ServerPlayer self) {
            targets.add(self);
        }
        targets.addAll(trackers(entity));
        for (ServerPlayer player : targets) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static List<ServerPlayer> trackers(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (player != entity && player.level() == entity.level()) {
                out.add(player);
            }
        }
        return out;
    }

    private static List<ServerPlayer> players() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Cannot send to players: no server is running");
        }
        return new ArrayList<>(server.getPlayerList().getPlayers());
    }
}
