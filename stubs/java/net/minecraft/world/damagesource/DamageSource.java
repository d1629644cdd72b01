// Stand-in for Minecraft's DamageSource: a damage type with the entity that dealt the hit directly
// and the entity behind it; tag checks read the damage type tags.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType f_268462_;
    private final Entity f_268457_;
    private final Entity f_268511_;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.f_268462_ = type;
        this.f_268457_ = directEntity;
        this.f_268511_ = causingEntity;
    }

    public String m_19385_() {
        return f_268462_.f_268677_();
    }

    public Entity m_7640_() {
        return f_268457_;
    }

    public Entity m_7639_() {
        return f_268511_;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.members().contains(f_268462_.id());
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
