/*
 * Pairs the player with an executor; enqueueWork only passes the work on to that executor.
 */
package fr.evbeno.core.network;

import java.util.concurrent.Executor;

import net.minecraft.world.entity.player.Player;

public record IPayloadContext(Player player, Executor executor) {

    public void enqueueWork(Runnable work) {
        executor.execute(work);
    }
}
