/*
 * Raises melee damage by a per-level fraction, which is larger when the target already has either
 * of two effects, and after a damaging hit applies those same two effects to the target. The hooks
 * therefore feed each other. The first hit applies the effects, and later hits within their
 * duration get the higher multiplier.
 */
package com.zalvibex.Modifier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * 宇宙辉耀：近战伤害提升，对已受辉耀效果影响的目标提升更多；命中后对目标施加效果。
 */
public class CosmicRadianceModifier extends Modifier implements MeleeDamageModifierHook, MeleeHitModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.MELEE_HIT);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                @NotNull ToolAttackContext context, float baseDamage, float damage) {
        // With no living target or with non-positive damage, the value is left unchanged.
        LivingEntity target = context.getLivingTarget();
        if (damage <= 0.0F || target == null) {
            return damage;
        }

        int level = Math.max(1, entry.getLevel());
        // At level 1, a target with f_19619_ or f_19613_ active takes +20 percent (10 becomes 12),
        // and any other target takes +6 percent (10 becomes 10.6). Both bonuses scale linearly
        // with level.
        float bonus = target.m_21023_(MobEffects.f_19619_) || target.m_21023_(MobEffects.f_19613_)
                ? 0.20F * level
                : 0.06F * level;
        return damage * (1.0F + bonus);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                              @NotNull ToolAttackContext context, float damageDealt) {
        LivingEntity target = context.getLivingTarget();
        // Effects are applied only when some damage was dealt and the target's level has f_46443_
        // false.
        if (target == null || damageDealt <= 0.0F || target.m_9236_().f_46443_) {
            return;
        }

        int level = Math.max(1, entry.getLevel());
        // Durations grow with level: at level 2 the first effect lasts 150 ticks at amplifier 0
        // and the second lasts 100 ticks at amplifier 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100 + 25 * level, 0, true, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60 + 20 * level, Math.max(0, level - 1), true, false));
    }
}
