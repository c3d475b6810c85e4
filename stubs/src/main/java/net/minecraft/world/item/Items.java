// Stand-in for the game's Items: the vanilla items the mod names; other minecraft: ids resolve on look-up.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only nine items are declared here, unlike the game's Items, which has a field for every vanilla
 * item.
 */
public final class Items {

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item.Properties().stacksTo(1));
    public static final Item COMPASS = register("compass", new Item.Properties());
    public static final Item PAINTING = register("painting", new Item.Properties());
    public static final Item CHEST = register("chest", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item PLAYER_HEAD = register("player_head", new Item.Properties());

    private Items() {}

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
