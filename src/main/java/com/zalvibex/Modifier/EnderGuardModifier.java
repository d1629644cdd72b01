/*
 * Cuts damage tagged f_268524_ by 12 percent per level when the tool is in a slot passing
 * m_254934_.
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

/**
 * 寂星护体：被动减少特定类型的伤害。
 */
public class EnderGuardModifier extends Modifier implements ModifyDamageModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slot,
                                   @NotNull DamageSource source, float damage, boolean isDirectDamage) {
        // Any other source, or a slot failing m_254934_, returns damage unchanged. Non-positive
        // damage is not filtered here, but the clamp turns a negative result into 0.
        if (!slot.m_254934_() || !source.m_269533_(DamageTypeTags.f_268524_)) {
            return damage;
        }
        // Level 1 turns 10 damage into 8.8; from level 9 the factor is negative and the clamp
        // returns 0.
        float reduction = 0.12F * Math.max(1, entry.getLevel());
        return Math.max(0.0F, damage * (1.0F - reduction));
    }
}
