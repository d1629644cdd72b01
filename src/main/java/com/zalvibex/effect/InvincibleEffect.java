/*
 * Visible mob effect that works with InvincibleState but holds no timer of its own. It only calls
 * InvincibleJavaAgent.protect or unprotect for players, and each call is gated on
 * InvincibleState.isActive, so the persistent state, not the effect instance, decides protection.
 */
package com.zalvibex.effect;

import com.zalvibex.agent.InvincibleJavaAgent;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;

public class InvincibleEffect extends MobEffect {
    public static final String ID = "invincible";

    protected InvincibleEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFE6F6);
    }

    @Override
    public String m_19481_() {
        return "effect.sweetmagictinker.invincible";
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public void m_6742_(@NotNull LivingEntity entity, int amplifier) {
        // Entities that are not players get no protection from this effect.
        if (entity instanceof Player player && InvincibleState.isActive(player)) {
            InvincibleJavaAgent.protect(player);
        }
    }

    @Override
    public void m_6385_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        super.m_6385_(entity, attributeMap, amplifier);
        if (entity instanceof Player player && InvincibleState.isActive(player)) {
            InvincibleJavaAgent.protect(player);
        }
    }

    @Override
    public void m_6386_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        super.m_6386_(entity, attributeMap, amplifier);
        // Unprotect runs only once the state has ended. InvincibleState removes and re-adds this
        // effect while still active, and those removals must not drop protection.
        if (entity instanceof Player player && !InvincibleState.isActive(player)) {
            InvincibleJavaAgent.unprotect(player);
        }
    }
}
