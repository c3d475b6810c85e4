// Stand-in for the game's PacketSendListener: told when a packet was sent.
package net.minecraft.network;

import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;

public interface PacketSendListener {

    static PacketSendListener thenRun(Runnable action) {
        return new PacketSendListener() {
            @Override
            public void onSuccess() {
                action.run();
            }
        };
    }

    static PacketSendListener exceptionallySend(Supplier<Packet<?>> fallback) {
        return new PacketSendListener() {
            @Override
            public Packet<?> onFailure() {
                return fallback.get();
            }
        };
    }

    default void onSuccess() {
    }

    default Packet<?> onFailure() {
        return null;
    }
}
