package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.api.HudVisibility;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le serveur donne au client la liste des elements du HUD a masquer (remplace la precedente). */
public class HudS2C implements CustomPacketPayload {

    public static final Type<HudS2C> TYPE = new Type<>(EvbenoCore.rl("hud"));
    public static final StreamCodec<FriendlyByteBuf, HudS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), HudS2C::new);

    public final List<String> hide;

    public HudS2C(List<String> hide) {
        this.hide = hide;
    }

    public HudS2C(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        this.hide = new ArrayList<>(n);
        for (int i = 0; i < n; i++) hide.add(buf.readUtf());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(hide.size());
        for (String s : hide) buf.writeUtf(s == null ? "" : s);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(final IPayloadContext ctx) {
        ctx.enqueueWork(() -> HudVisibility.set(hide));
    }
}
