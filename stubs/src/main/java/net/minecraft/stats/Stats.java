// Stand-in for the game's Stats: the stat families and the custom stats the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Stats {

    public static final StatType<Block> BLOCK_MINED = new StatType<>("mined");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<Item> ITEM_BROKEN = new StatType<>("broken");
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");
    public static final StatType<Item> ITEM_DROPPED = new StatType<>("dropped");
    public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>("killed");
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = new StatType<>("killed_by");
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");

    public static final ResourceLocation LEAVE_GAME = custom("leave_game");
    public static final ResourceLocation PLAY_TIME = custom("play_time");
    public static final ResourceLocation TOTAL_WORLD_TIME = custom("total_world_time");
    public static final ResourceLocation TIME_SINCE_DEATH = custom("time_since_death");
    public static final ResourceLocation WALK_ONE_CM = custom("walk_one_cm");
    public static final ResourceLocation SPRINT_ONE_CM = custom("sprint_one_cm");
    public static final ResourceLocation FLY_ONE_CM = custom("fly_one_cm");
    public static final ResourceLocation JUMP = custom("jump");
    public static final ResourceLocation DAMAGE_DEALT = custom("damage_dealt");
    public static final ResourceLocation DAMAGE_TAKEN = custom("damage_taken");
    public static final ResourceLocation DEATHS = custom("deaths");
    public static final ResourceLocation MOB_KILLS = custom("mob_kills");
    public static final ResourceLocation PLAYER_KILLS = custom("player_kills");
    public static final ResourceLocation ANIMALS_BRED = custom("animals_bred");

    private Stats() {
    }

    /**
     * This only builds the id; the game's version also registers each custom stat id and creates
     * its stat in CUSTOM with a display formatter.
     */
    private static ResourceLocation custom(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
