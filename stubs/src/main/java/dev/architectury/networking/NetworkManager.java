// Stand-in for Architectury's NetworkManager: payload receivers by type id, delivered over the stand-in's loopback.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class NetworkManager {
    private NetworkManager() {}

    public enum Side {
        S2C,
        C2S
    }

    /** What a receiver learns about the packet it handles. */
    public interface PacketContext {
        /** C2S: the sending server player; S2C: the client's local player. */
        Player getPlayer();

        /** Runs the work on the game thread (at once in the stand-in). */
        void queue(Runnable runnable);
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {}

    private static final Map<ResourceLocation, Registration<?>> C2S = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> S2C = new HashMap<>();

    public static synchronized <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        (side == Side.C2S ? C2S : S2C).put(type.id(), new Registration<>(codec, receiver));
    }

    /** Sends from the client to the server player of the same UUID. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> reg;
        synchronized (NetworkManager.class) {
            reg = C2S.get(payload.type().id());
        }
        if (reg == null) {
            throw new IllegalStateException("Unregistered C2S payload " + payload.type().id());
        }
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (mc.player == null || server == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sender == null) {
            throw new IllegalStateException("No server player for " + mc.player.getUUID());
        }
        deliver(reg, payload, sender, Side.C2S);
    }

    /** Sends from the server to the client of {@code player}; prints it as every S2C payload is shown. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> reg;
        synchronized (NetworkManager.class) {
            reg = S2C.get(payload.type().id());
        }
        if (reg == null) {
            throw new IllegalStateException("Unregistered S2C payload " + payload.type().id());
        }
        standin.Out.line("[packet] " + payload.type().id() + " " + shortText(payload));
        Minecraft mc = Minecraft.getInstance();
        // Only the local client exists in the stand-in: a payload for another player reaches no one.
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        deliver(reg, payload, mc.player, Side.S2C);
    }

    /** Encodes the payload with its codec and decodes a fresh copy, as the wire would, then runs the receiver. */
    @SuppressWarnings("unchecked")
    private static <T> void deliver(Registration<T> reg, CustomPacketPayload payload, Player player, Side side) {
        T value = (T) payload;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (reg.codec() != null && server != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            reg.codec().encode(buf, value);
            value = reg.codec().decode(buf);
        }
        reg.receiver().receive(value, new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable runnable) {
                runnable.run();
            }
        });
    }

    private static String shortText(Object payload) {
        String s = String.valueOf(payload);
        return s.length() > 120 ? s.substring(0, 117) + "..." : s;
    }
}
