// Stand-in for Minecraft's LivingEntity: health kept in synched data and clamped to the max health,
// the dead flag, absorption and healing.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public static final EntityDataAccessor<Float> f_20961_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    public boolean f_20890_;
    private float f_20950_;
    private final float maxHealth = 20.0F;

    protected LivingEntity(Level level) {
        super(level);
        m_21153_(m_21233_());
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(f_20961_, 1.0F);
    }

    public float m_21223_() {
        return f_19804_.m_135370_(f_20961_);
    }

    public void m_21153_(float health) {
        f_19804_.m_135381_(f_20961_, Math.max(0.0F, Math.min(health, m_21233_())));
    }

    public float m_21233_() {
        return maxHealth;
    }

    public void m_5634_(float amount) {
        float health = m_21223_();
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    public float m_6103_() {
        return f_20950_;
    }

    public void m_7911_(float amount) {
        f_20950_ = Math.max(0.0F, amount);
    }
}
