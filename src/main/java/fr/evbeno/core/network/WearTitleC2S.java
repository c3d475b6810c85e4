/*
 * Client-to-server request to change the sender's worn title, where an empty id means take the
 * current one off. On the server the handler calls TitleService.unwear or wear with the player's
 * UUID and profile name, then sends the refreshed wardrobe back through sendWardrobe.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S: wear a title, or take it off when the id is empty. */
public class WearTitleC2S implements CustomPacketPayload {

    public static final Type<WearTitleC2S> TYPE = new Type<>(EvbenoCore.rl("wear_title"));
    public static final StreamCodec<FriendlyByteBuf, WearTitleC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new WearTitleC2S(buf));

    public final String titleId;

    public WearTitleC2S(String titleId) {
        // Null is mapped to empty, which the handler treats as a request to unwear.
        this.titleId = titleId == null ? "" : titleId;
    }

    public WearTitleC2S(FriendlyByteBuf buf) {
        this.titleId = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(titleId, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer player) {
            net.minecraft.server.MinecraftServer server = player.getServer();
            // Without a server there is nothing to update, so the handler returns before touching
            // titles or sending a reply.
            if (server == null) return;
            String name = player.getGameProfile().getName();
            if (titleId.isEmpty()) {
                fr.evbeno.core.server.TitleService.unwear(server, player.getUUID(), name);
            } else {
                fr.evbeno.core.server.TitleService.wear(server, player.getUUID(), name, titleId);
            }
            // Send the updated title list back to the player.
            fr.evbeno.core.server.TitleService.sendWardrobe(player);
        }
    }
}
