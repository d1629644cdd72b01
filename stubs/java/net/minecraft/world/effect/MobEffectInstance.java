// Stand-in for Minecraft's MobEffectInstance: an effect with duration, amplifier and display flags,
// counting down each tick and calling the effect's tick hook when the effect asks for it.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect f_19502_;
    private int f_19503_;
    private int f_19504_;
    private boolean f_19506_;
    private boolean f_19508_;
    private boolean f_19509_;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.f_19502_ = effect;
        this.f_19503_ = duration;
        this.f_19504_ = amplifier;
        this.f_19506_ = ambient;
        this.f_19508_ = visible;
        this.f_19509_ = showIcon;
    }

    public MobEffect m_19544_() {
        return f_19502_;
    }

    public int m_19557_() {
        return f_19503_;
    }

    public int m_19564_() {
        return f_19504_;
    }

    public boolean m_19571_() {
        return f_19506_;
    }

    public boolean m_267577_() {
        return f_19503_ == -1;
    }

    /** Takes over a stronger or longer instance of the same effect; true when anything changed. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        if (other.f_19504_ > f_19504_) {
            f_19504_ = other.f_19504_;
            f_19503_ = other.f_19503_;
            changed = true;
        } else if (other.f_19504_ == f_19504_ && (other.m_267577_() || (!m_267577_() && other.f_19503_ > f_19503_))) {
            f_19503_ = other.f_19503_;
            changed = true;
        }
        if (other.f_19506_ != f_19506_ || other.f_19508_ != f_19508_ || other.f_19509_ != f_19509_) {
            f_19506_ = other.f_19506_;
            f_19508_ = other.f_19508_;
            f_19509_ = other.f_19509_;
            changed = true;
        }
        return changed;
    }

    /** One tick: runs the effect's hook when due and counts down; false once the effect has run out. */
    public boolean m_19552_(LivingEntity entity) {
        if (m_267577_() || f_19503_ > 0) {
            if (f_19502_.m_6584_(f_19503_, f_19504_)) {
                f_19502_.m_6742_(entity, f_19504_);
            }
            if (!m_267577_()) {
                --f_19503_;
            }
        }
        return m_267577_() || f_19503_ > 0;
    }

    public String m_19576_() {
        return f_19502_.m_19481_();
    }

    @Override
    public String toString() {
        return m_19576_() + " x " + (f_19504_ + 1) + ", Duration: " + f_19503_;
    }
}
