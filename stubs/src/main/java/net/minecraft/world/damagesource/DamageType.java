// Stand-in for the game's DamageType: the id used in death messages and the hunger cost.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {

    public DamageType(String msgId) {
        this(msgId, 0.1f);
    }
}
