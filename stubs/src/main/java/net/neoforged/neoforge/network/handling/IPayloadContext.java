// Stand-in for NeoForge's IPayloadContext: what a payload handler gets besides the payload (the player, the main thread).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {

    /** Server side: the sending ServerPlayer. Client side: the local player. */
    Player player();

    /** Runs the work on the main thread (in the stand-in host: at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
