/*
 * Contract for a payload: it reports its Type, whose only field is a ResourceLocation id, and can
 * write itself to a buffer.
 */
package fr.evbeno.core.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    void encode(FriendlyByteBuf buf);

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
