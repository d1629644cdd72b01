/*
 * Mob effect that restores an entity to maximum health on each tick while it is active, whenever
 * health is below maximum or the entity is in the dead state. The tick handler sets health, then
 * loads a small NBT tag holding health, a false dead flag and zero death time, then checks the
 * death state again. If any step throws, the handler falls back to setting health directly.
 */
package com.zalvibex.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * 生命锁定效果：
 * - 每tick检测生命值，低于最大值或死亡时恢复到最大值
 */
public class HealthLockEffect extends MobEffect {
    public static final String ID = "health_lock";

    public HealthLockEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x00FF00);
    }

    @Override
    public @NotNull String m_19481_() {
        return "effect.sweetmagictinker.health_lock";
    }

    /**
     * Returning true for every duration and amplifier makes the game call m_6742_ on every tick.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public void m_6742_(@NotNull LivingEntity entity, int amplifier) {
        float maxHealth = entity.m_21233_();

        try {
            // With max 20 and current 7 the condition holds and health goes back to 20; at full
            // health and alive nothing runs.
            if (entity.m_21223_() < maxHealth || entity.m_21224_()) {
                entity.m_21153_(maxHealth);
                // 尝试最小化加载
                tryMinimalLoad(entity, maxHealth);
                resetDeathState(entity);
            }
        } catch (Exception e) {
            // 异常仅作为fallback，不影响主要逻辑
            tryMinimalLoad(entity, maxHealth);
            resetDeathState(entity);
        }
    }

    private void tryMinimalLoad(LivingEntity entity, float maxHealth) {
        // 最小化NBT：只保留血量和死亡状态
        try {
            CompoundTag minimalTag = new CompoundTag();
            minimalTag.m_128350_("Health", maxHealth);
            minimalTag.m_128379_("Dead", false);
            minimalTag.m_128376_("DeathTime", (short) 0);
            entity.m_20258_(minimalTag);
        } catch (Exception e2) {
            // 最小化加载失败不影响主要逻辑，只设置血量即可
            entity.m_21153_(maxHealth);
        }
    }

    private void resetDeathState(LivingEntity entity) {
        if (entity.m_21224_()) {
            entity.m_21153_(entity.m_21233_());
        }
    }
}
