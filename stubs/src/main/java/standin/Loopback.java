// Stand-in host's loopback connection: the registered payload table, and delivery of payloads between
// the one client and the server through their StreamCodec, as the loader's network layer does.
package standin;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Loopback {

    private static final Logger LOGGER = LoggerFactory.getLogger("Loopback");

    /** One registered payload type: its codec, and its handler on each side (null = may not go that way). */
    public record Registration(CustomPacketPayload.Type<?> type,
            StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> clientHandler,
            IPayloadHandler<?> serverHandler,
            String version,
            boolean optional) {

        public boolean toClient() {
            return clientHandler != null;
        }

        public boolean toServer() {
            return serverHandler != null;
        }
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();

    /** Host: the logged-in player whose client is the one client (null when nobody is logged in). */
    public static ServerPlayer serverPlayer;

    /** The last payload of each type that the one client received, as decoded (tests read what it carried). */
    private static final Map<Class<?>, CustomPacketPayload> RECEIVED = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether client-to-server payloads are printed too (the player sees only what he receives). */
    public static boolean printServerBound = false;

    private Loopback() {}

    /** PayloadRegistrar: records a payload type. A type may be registered once. */
    public static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> clientHandler,
            IPayloadHandler<T> serverHandler, String version, boolean optional) {
        ResourceLocation id = type.id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalArgumentException("Payload " + id + " is already registered");
        }
        PAYLOADS.put(id, new Registration(type, codec, clientHandler, serverHandler, version, optional));
    }

    public static synchronized Registration registration(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    /** The last payload of this type that the one client received, or null. */
    public static <T extends CustomPacketPayload> T received(Class<T> type) {
        return type.cast(RECEIVED.get(type));
    }

    /** Host: forgets every registration (a fresh load). */
    public static synchronized void reset() {
        PAYLOADS.clear();
        serverPlayer = null;
    }

    /**
     * Server to client. The payload always goes through its codec and is printed (with the player's
     * name for a second player); it is handed to the client handler only when the player is the host's
     * logged-in one (the one client).
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration reg = lookup(payload);
        if (!reg.toClient()) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the client!");
        }
        RoundTrip trip;
        try {
            trip = roundTrip(reg, payload);
        } catch (RuntimeException e) {
            fail("client", payload.type().id(), "encoding or decoding", e);
            return;
        }
        if (player == null) {
            return;
        }
        if (player != serverPlayer) {
            // A second player has no client here: what it receives is only shown.
            if (player.connection != null && player.connection.isConnected()) {
                Out.line("[packet] (" + player.getScoreboardName() + ") " + payload.type().id() + " "
                        + shortContent(trip.payload(), trip.bytes()));
            }
            return;
        }
        Out.line("[packet] " + payload.type().id() + " " + shortContent(trip.payload(), trip.bytes()));
        RECEIVED.put(trip.payload().getClass(), trip.payload());
        Minecraft mc = Minecraft.getInstance();
        Player clientPlayer = mc != null ? mc.player : null;
        handle(reg.clientHandler(), trip.payload(), clientPlayer, "client");
    }

    /** The game's respawn packet: the one client follows its player into the dimension it was moved to. */
    public static void respawn(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        if (player != serverPlayer || mc == null || mc.player == null) return;
        mc.player.connection.handleRespawn(player.level().dimension());
    }

    /** Client to server, from the one client: handled with the host's logged-in player as sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration reg = lookup(payload);
        if (!reg.toServer()) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the server!");
        }
        ServerPlayer sender = serverPlayer;
        if (sender == null) {
            throw new IllegalStateException("Cannot send payload " + payload.type().id() + ": not connected to a server");
        }
        RoundTrip trip;
        try {
            trip = roundTrip(reg, payload);
        } catch (RuntimeException e) {
            fail("server", payload.type().id(), "encoding or decoding", e);
            return;
        }
        if (printServerBound) {
            Out.line("[packet->server] " + payload.type().id() + " " + shortContent(trip.payload(), trip.bytes()));
        }
        handle(reg.serverHandler(), trip.payload(), sender, "server");
    }

    private record RoundTrip(CustomPacketPayload payload, int bytes) {}

    private static Registration lookup(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration reg = registration(id);
        if (reg == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered; register it in RegisterPayloadHandlersEvent");
        }
        return reg;
    }

    /** Encodes with the registered codec into a fresh buffer and decodes it back, as the wire would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RoundTrip roundTrip(Registration reg, CustomPacketPayload payload) {
        StreamCodec codec = reg.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        codec.encode(buf, payload);
        int bytes = buf.readableBytes();
        Object decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than expected: "
                    + buf.readableBytes() + " bytes extra whilst reading");
        }
        if (!(decoded instanceof CustomPacketPayload result)) {
            throw new IllegalStateException("Payload " + payload.type().id() + " decoded to " + decoded);
        }
        return new RoundTrip(result, bytes);
    }

    private static RegistryAccess registryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(IPayloadHandler handler, CustomPacketPayload payload, Player player, String side) {
        try {
            handler.handle(payload, new Context(player, payload.type().id(), side));
        } catch (RuntimeException e) {
            fail(side, payload.type().id(), "handling", e);
        }
    }

    /** A failing payload (or its queued work) drops the connection in the game; here it is logged and shown. */
    private static void fail(String side, ResourceLocation id, String stage, RuntimeException e) {
        LOGGER.error("Error {} payload {} on the {}", stage, id, side, e);
        Out.line("[disconnect] Error " + stage + " payload " + id + " on the " + side + ": " + e);
    }

    private static String shortContent(CustomPacketPayload payload, int bytes) {
        String text = payload instanceof Record ? payload.toString() : payload.getClass().getSimpleName();
        if (text.length() > 120) {
            text = text.substring(0, 117) + "...";
        }
        return text + " (" + bytes + " bytes)";
    }

    /** The handler's context: work queued on the main thread runs at once in the host. */
    private record Context(Player player, ResourceLocation payloadId, String side) implements IPayloadContext {

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                fail(side, payloadId, "running the queued work of", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException e) {
                fail(side, payloadId, "running the queued work of", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
