// Stand-in for the game's DamageSource: what dealt damage, and which entities caused it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {

    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type().msgId();
    }

    /** The entity responsible (the shooter of an arrow, the attacker). */
    public Entity getEntity() {
        return causingEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
