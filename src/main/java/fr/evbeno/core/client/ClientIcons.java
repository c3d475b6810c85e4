package fr.evbeno.core.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Résout un id d'item ("minecraft:diamond") en ItemStack pour l'icône d'un bouton (cache). */
public final class ClientIcons {

    private ClientIcons() {}

    /**
     * Keyed by the raw id string. Bad ids are cached as paper too, so resolve() runs once per
     * distinct id.
     */
    private static final Map<String, ItemStack> CACHE = new HashMap<>();

    public static ItemStack stack(String id) {
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        // copy() à chaque appel : la pile mise en cache ne doit jamais être mutée par le rendu.
        return CACHE.computeIfAbsent(id, ClientIcons::resolve).copy();
    }

    private static ItemStack resolve(String id) {
        // Mieux vaut papier qu'un crash de rendu si l'id est mal formé.
        try {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            // tryParse gives null for a malformed id. An unknown but well-formed id resolves to
            // air in the item registry, which also falls back to paper.
            if (rl == null) return new ItemStack(Items.PAPER);
            Item item = BuiltInRegistries.ITEM.get(rl);
            return item == Items.AIR ? new ItemStack(Items.PAPER) : new ItemStack(item);
        } catch (Exception e) {
            return new ItemStack(Items.PAPER);
        }
    }
}
