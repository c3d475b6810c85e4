/*
 * Client request to equip an item in a named cosmetic slot: the slot key (up to 32 characters) and
 * item id (up to 64) are sent, and the server resolves the key to a SkinSlot before handing the
 * change to SkinService. A key that matches no slot changes nothing and gets no reply.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.skin.SkinService;
import fr.evbeno.core.skin.SkinSlot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serverbound — le joueur choisit l’élément équipé pour un slot.
 * Un slot inconnu est ignoré.
 */
public class EquipSkinC2S implements CustomPacketPayload {

    public static final Type<EquipSkinC2S> TYPE = new Type<>(EvbenoCore.rl("equip_skin"));

    public static final StreamCodec<FriendlyByteBuf, EquipSkinC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            EquipSkinC2S::new
    );

    public final String slot;
    public final String id;

    public EquipSkinC2S(String slot, String id) {
        this.slot = slot == null ? "" : slot;
        this.id = id == null ? "" : id;
    }

    public EquipSkinC2S(FriendlyByteBuf buf) {
        this.slot = buf.readUtf(32);
        this.id = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(slot, 32);
        buf.writeUtf(id, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // Only a server-side player may equip; any other context is dropped.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        SkinSlot s = SkinSlot.byKey(slot);
        // Unmatched key: stop here so equip is never called with a null slot.
        if (s == null) return;
        SkinService.equip(player, s, id);
    }
}
