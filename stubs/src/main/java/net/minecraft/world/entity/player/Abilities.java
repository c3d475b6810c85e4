// Stand-in for the game's player Abilities: flight, invulnerability, creative building.
package net.minecraft.world.entity.player;

public class Abilities {

    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
