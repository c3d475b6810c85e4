/*
 * Sends a cosmetic identifier from the client to the server. The server equips it for the sender
 * and answers with the rebuilt "cosmetics" page.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.server.CosmeticsService;
import fr.evbeno.core.server.PageService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Équiper un cosmétique, puis rafraîchir la page Cosmétiques. */
public class EquipCosmeticC2S implements CustomPacketPayload {

    public static final Type<EquipCosmeticC2S> TYPE = new Type<>(EvbenoCore.rl("equip_cosmetic"));
    public static final StreamCodec<FriendlyByteBuf, EquipCosmeticC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new EquipCosmeticC2S(buf)
    );

    public final String value;

    /**
     * A null value becomes the empty string, so encode always has a string to write.
     */
    public EquipCosmeticC2S(String value) { this.value = value == null ? "" : value; }
    /**
     * Decode and encode share the same 64-character limit, so a longer identifier cannot travel in
     * this packet.
     */
    public EquipCosmeticC2S(FriendlyByteBuf buf) { this.value = buf.readUtf(64); }

    public void encode(FriendlyByteBuf buf) { buf.writeUtf(value, 64); }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The value is passed to the service exactly as received. The page is built only after the
        // equip call, then sent to that player alone.
        CosmeticsService.equip(player, value);
        Page page = PageService.build("cosmetics", player);
        Net.toClient(player, new ShowPageS2C(page));
    }
}
