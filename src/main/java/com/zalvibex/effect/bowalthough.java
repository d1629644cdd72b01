/*
 * Mob effect that calls ForceHurtUtil.makeNoDamage when it is added to an entity and
 * ForceHurtUtil.recoverFromNoDamage when it is removed, using the attribute add and remove hooks;
 * it overrides no per-tick action.
 */
package com.zalvibex.effect;

import com.zalvibex.util.ForceHurtUtil;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

import org.jetbrains.annotations.NotNull;

/**
 * 无限弓效果：
 * - 添加时使实体免疫伤害，移除时恢复
 */
public class bowalthough extends MobEffect {
    public static final String ID = "bow_although";

    protected bowalthough() {
        super(MobEffectCategory.BENEFICIAL, 0xF000);
    }

    @Override
    public String m_19481_() {
        return "effect.sweetmagictinker.bow_although";
    }

    // 每tick都执行效果
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    // 实体添加效果
    @Override
    public void m_6385_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        // super runs first, so the base attribute handling still applies before the damage state
        // changes.
        super.m_6385_(entity, attributeMap, amplifier);
        ForceHurtUtil.makeNoDamage(entity);
    }

    // 移除效果
    @Override
    public void m_6386_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        // Recovery runs on every removal of the effect, whether it expired or was removed early.
        super.m_6386_(entity, attributeMap, amplifier);
        ForceHurtUtil.recoverFromNoDamage(entity);
    }
}
