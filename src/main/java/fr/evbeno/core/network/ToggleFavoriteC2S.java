/*
 * Asks the server to toggle a favourite identified by a string key. The key is written and read
 * with the same 256-character cap. On receipt, MenuService.toggleFavorite is called only when the
 * sender is a ServerPlayer, so the payload does nothing if it has no server-side player.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.server.MenuService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → serveur : épingler/retirer un favori. */
public class ToggleFavoriteC2S implements CustomPacketPayload {

    public static final Type<ToggleFavoriteC2S> TYPE = new Type<>(EvbenoCore.rl("toggle_favorite"));
    public static final StreamCodec<FriendlyByteBuf, ToggleFavoriteC2S> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), ToggleFavoriteC2S::new);

    public final String key;

    public ToggleFavoriteC2S(String key) {
        // Null becomes an empty string so that encode never writes null.
        this.key = key == null ? "" : key;
    }

    public ToggleFavoriteC2S(FriendlyByteBuf buf) {
        this.key = buf.readUtf(256);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(key, 256);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            MenuService.toggleFavorite(player, key);
        }
    }
}
