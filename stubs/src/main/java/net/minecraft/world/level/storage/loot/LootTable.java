// Stand-in for the game's LootTable: only named by key here (chests remember which table they roll).
package net.minecraft.world.level.storage.loot;

public class LootTable {

    public static final LootTable EMPTY = new LootTable();
}
