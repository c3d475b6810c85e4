/*
 * Empty client request for the title wardrobe; the server answers by sending the wardrobe through
 * TitleService.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.server.TitleService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serverbound — le joueur demande l’ouverture de la penderie de titres ;
 * le serveur la lui renvoie.
 */
public class OpenTitlesC2S implements CustomPacketPayload {

    public static final Type<OpenTitlesC2S> TYPE = new Type<>(EvbenoCore.rl("open_titles"));

    /**
     * Nothing is written, and decoding just builds a new instance, since the request has no
     * fields.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenTitlesC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new OpenTitlesC2S()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The player check runs inside the queued work on the server thread, and any
            // non-server player is ignored.
            if (ctx.player() instanceof ServerPlayer player) TitleService.sendWardrobe(player);
        });
    }
}
