// Stand-in for NeoForge's PayloadRegistrar: records each payload type's codec and handler in the host's loopback.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Loopback;

/**
 * Play calls give Loopback the codec, version, optional flag and handler, with null in the other
 * direction's slot; optional() returns a new registrar.
 */
public class PayloadRegistrar {

    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Loopback.register(type, codec, handler, null, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Loopback.register(type, codec, null, handler, version, optional);
        return this;
    }

    /** A registrar whose payloads the other side may lack. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }
}
