/*
 * Armor modifier whose MODIFY_DAMAGE hook scales down damage tagged f_268745_ when the slot passes
 * m_254934_. Any other source or slot gets the amount back untouched.
 */
package com.zalvibex.Modifier;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class RedberylGuardModifier extends Modifier implements ModifyDamageModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slotType,
                                   @NotNull DamageSource source, float amount, boolean isDirectDamage) {
        if (!slotType.m_254934_() || !source.m_269533_(DamageTypeTags.f_268745_)) {
            return amount;
        }

        // The reduction is 12% per level, with the level clamped to at least 1. Level 3 keeps 64%
        // of the hit and level 8 keeps 4%. From level 9 the factor goes below zero, so the max
        // with 0 yields no damage.
        float reduction = 0.12F * Math.max(1, modifier.getLevel());
        return Math.max(0.0F, amount * (1.0F - reduction));
    }
}
