/*
 * Melee modifier that boosts damage through the MELEE_DAMAGE hook, but only against targets whose
 * m_6336_() is MobType.f_21641_. Other targets, non-living targets and non-positive damage pass
 * through unchanged.
 */
package com.zalvibex.Modifier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class SacredSmiteModifier extends Modifier implements MeleeDamageModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull ToolAttackContext context, float baseDamage, float damage) {
        LivingEntity target = context.getLivingTarget();
        // Non-positive damage is returned as is, so the multiplier only ever scales a hit that
        // already does damage.
        if (damage <= 0.0F || target == null || target.m_6336_() != MobType.f_21641_) {
            return damage;
        }

        // The bonus is 10% per level, so level 3 turns 20 damage into 26.
        float bonus = 0.10F * Math.max(1, modifier.getLevel());
        return damage * (1.0F + bonus);
    }
}
