/*
 * Sends the list of skin sources to the client and opens the Skins screen there; both steps run on
 * the client main thread in that order, so the screen opens with the new sources already stored.
 * On the wire each source is a count-prefixed entry of three strings.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.client.skin.SkinClientHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Clientbound — transmet au client la liste des sources de skin puis ouvre
 * l’écran Skins.
 */
public class OpenSkinS2C implements CustomPacketPayload {

    public static final Type<OpenSkinS2C> TYPE = new Type<>(EvbenoCore.rl("open_skin"));

    public static final StreamCodec<FriendlyByteBuf, OpenSkinS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            OpenSkinS2C::new
    );

    /** Chaque entrée : un tableau de trois chaînes. */
    public final List<String[]> sources;

    public OpenSkinS2C(List<String[]> sources) {
        // A null list becomes an empty one, so encode writes a count of 0.
        this.sources = sources == null ? List.of() : sources;
    }

    public OpenSkinS2C(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<String[]> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Every decoded entry has exactly three strings, capped at 16, 128 and 128 characters
            // to match encode.
            out.add(new String[]{buf.readUtf(16), buf.readUtf(128), buf.readUtf(128)});
        }
        this.sources = out;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(sources.size());
        for (String[] s : sources) {
            // Short or null entries are padded: the first string defaults to "skin" and the others
            // to "", so {"emote"} is sent as "emote", "", "".
            buf.writeUtf(s.length > 0 && s[0] != null ? s[0] : "skin", 16);
            buf.writeUtf(s.length > 1 && s[1] != null ? s[1] : "", 128);
            buf.writeUtf(s.length > 2 && s[2] != null ? s[2] : "", 128);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientSkinTracker.setSources(sources);
            SkinClientHooks.openSkinScreen();
        });
    }
}
