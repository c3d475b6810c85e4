// Stand-in for the game's TransferState: cookies carried to a server when transferring (unused here).
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record TransferState(Map<ResourceLocation, byte[]> cookies) {
}
