/*
 * Reduces damage in slots passing m_254934_ by a fraction that grows with the share of health the
 * wearer is missing, computed from m_21223_ against m_21233_ when the hit arrives.
 */
package com.zalvibex.Modifier;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * 创世守誓：生命越低，受到的伤害减免越多。
 */
public class DeusGuardModifier extends Modifier implements ModifyDamageModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slot,
                                   @NotNull DamageSource source, float damage, boolean isDirectDamage) {
        // Non-positive damage and sources tagged f_268738_ pass through unchanged.
        if (!slot.m_254934_() || damage <= 0.0F || source.m_269533_(DamageTypeTags.f_268738_)) {
            return damage;
        }
        LivingEntity entity = context.getEntity();
        // Guards the division below against an m_21233_ of zero or less.
        if (entity.m_21233_() <= 0.0F) {
            return damage;
        }
        // m_21223_ is clamped at 0, so the missing share stays between 0 and 1 as long as m_21223_
        // does not exceed m_21233_.
        float missingHealth = 1.0F - Math.max(0.0F, entity.m_21223_()) / entity.m_21233_();
        // Level 1 at full health cuts 10 percent; at half health the cut is 0.10 + 0.30 = 0.40, so
        // 10 damage becomes 6. Level 2 near zero health reaches 1.4, and the clamp below returns
        // 0.
        float reduction = (0.10F + 0.60F * missingHealth) * Math.max(1, entry.getLevel());
        return Math.max(0.0F, damage * (1.0F - reduction));
    }
}
