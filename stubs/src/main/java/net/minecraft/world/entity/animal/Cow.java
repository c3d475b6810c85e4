// Stand-in for the game's Cow: a farm animal (minecraft:cow), nothing of its own beyond Animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cow extends Animal {

    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
