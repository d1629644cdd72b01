// Stand-in for Minecraft's MobEffect: category, colour, description key, the per-tick hook and the
// add/remove hooks that LivingEntity calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class MobEffect {
    private final MobEffectCategory f_19447_;
    private final int f_19448_;
    private String f_19449_;

    protected MobEffect(MobEffectCategory category, int color) {
        this.f_19447_ = category;
        this.f_19448_ = color;
    }

    /** Called every tick that m_6584_ allows while the effect lasts. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    public String m_19481_() {
        if (f_19449_ == null) {
            f_19449_ = "effect." + getClass().getSimpleName().toLowerCase();
        }
        return f_19449_;
    }

    public MobEffectCategory m_19483_() {
        return f_19447_;
    }

    /** Adds this effect's attribute modifiers; the plain effects of this stand-in carry none. */
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
    }

    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
    }

    @Override
    public String toString() {
        return m_19481_();
    }
}
