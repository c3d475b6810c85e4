package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.menu.RulesContent;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le serveur demande au client d'ouvrir l'écran du règlement, avec son contenu. */
public class OpenRulesS2C implements CustomPacketPayload {

    public static final Type<OpenRulesS2C> TYPE = new Type<>(EvbenoCore.rl("open_rules"));
    public static final StreamCodec<FriendlyByteBuf, OpenRulesS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), OpenRulesS2C::new);

    public final RulesContent content;

    public OpenRulesS2C(RulesContent content) {
        this.content = content;
    }

    public OpenRulesS2C(FriendlyByteBuf buf) {
        this.content = RulesContent.decode(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        content.encode(buf);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(final IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHooks.openRules(this));
    }
}
