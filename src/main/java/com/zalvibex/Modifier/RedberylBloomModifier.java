/*
 * Melee modifier that ties fire to hits through three combat hooks plus a trait hook.
 * getMeleeDamage raises damage by level, and by more when target.m_6060_() is true. beforeMeleeHit
 * calls m_7311_(1) on a target for which both m_6060_ and m_5825_ are false. failedMeleeHit undoes
 * that with m_20095_ when m_20094_ reads exactly 1. afterMeleeHit calls m_20254_ for 2 plus level
 * seconds once damage lands. Traits come from SweetMagicSynergyTraits.addBloodflameHex.
 */
package com.zalvibex.Modifier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.build.ModifierTraitHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class RedberylBloomModifier extends Modifier implements MeleeDamageModifierHook, MeleeHitModifierHook, ModifierTraitHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.MELEE_HIT, ModifierHooks.MODIFIER_TRAITS);
    }

    @Override
    public void addTraits(@NotNull IToolContext context, @NotNull ModifierEntry modifier,
                          TraitBuilder builder, boolean firstEncounter) {
        SweetMagicSynergyTraits.addBloodflameHex(context, builder, firstEncounter);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context,
                                float baseDamage, float damage) {
        LivingEntity target = context.getLivingTarget();
        // Non-positive damage and non-living targets are returned unchanged.
        if (damage <= 0.0F || target == null) {
            return damage;
        }

        // Example: level 2 gives 12% extra damage, or 32% when m_6060_ is true, so 10 damage
        // becomes 11.2 or 13.2.
        int level = Math.max(1, entry.getLevel());
        float bonus = 0.06F * level;
        if (target.m_6060_()) {
            bonus += 0.10F * level;
        }
        return damage * (1.0F + bonus);
    }

    @Override
    public float beforeMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context,
                                float damage, float baseKnockback, float knockback) {
        LivingEntity target = context.getLivingTarget();
        // briefly ignite the target so the hit counts as a fire attack; cleared again if the hit fails
        if (target != null && !target.m_6060_() && !target.m_5825_()) {
            target.m_7311_(1);
        }
        return knockback;
    }

    @Override
    public void failedMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context,
                               float damageAttempted) {
        LivingEntity target = context.getLivingTarget();
        // m_20095_ runs only when m_20094_ reads exactly 1, the value beforeMeleeHit passes to
        // m_7311_. Any other reading is left alone.
        if (target != null && target.m_20094_() == 1) {
            target.m_20095_();
        }
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context,
                              float damageDealt) {
        if (damageDealt > 0.0F) {
            // This uses getTarget rather than getLivingTarget, so non-living targets also reach
            // setFire. Level 1 gives 3 seconds and level 3 gives 5.
            setFire(context.getTarget(), 2 + Math.max(1, entry.getLevel()));
        }
    }

    private void setFire(Entity target, int seconds) {
        // Skips null targets and targets for which m_5825_ is true, the same check that
        // beforeMeleeHit makes.
        if (target == null || target.m_5825_()) {
            return;
        }
        target.m_20254_(seconds);
    }
}
