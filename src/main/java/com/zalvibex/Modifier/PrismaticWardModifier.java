/*
 * Armor modifier that uses the MODIFY_DAMAGE hook to cut damage tagged f_268731_, but only while
 * the armor is worn in a slot passing m_254934_. When the wearer's m_9236_().f_46443_ is false, it
 * also gives the wearer effect f_19606_ for 100 ticks. In the same case it gives a living attacker
 * other than the wearer effect f_19619_ for 120 ticks. The damage reduction applies whether or not
 * the effects were given.
 */
package com.zalvibex.Modifier;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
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

public class PrismaticWardModifier extends Modifier implements ModifyDamageModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slotType,
                                   @NotNull DamageSource source, float amount, boolean isDirectDamage) {
        if (!slotType.m_254934_() || !source.m_269533_(DamageTypeTags.f_268731_)) {
            return amount;
        }

        int level = Math.max(1, modifier.getLevel());
        LivingEntity entity = context.getEntity();
        if (!entity.m_9236_().f_46443_) {
            // The amplifier is the level itself, so level 1 gives amplifier 1. The effect is
            // marked ambient, with particles turned off.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, level, true, false));
            Entity attacker = source.m_7639_();
            // The living != entity check stops the wearer from receiving the attacker's effect
            // when the damage is self-caused.
            if (attacker instanceof LivingEntity living && living != entity) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, true, false));
            }
        }

        // The reduction is 18% per level, so level 2 leaves 64% of the damage. From level 6 the
        // factor would go below zero, and the max with 0 turns that into no damage.
        float reduction = 0.18F * level;
        return Math.max(0.0F, amount * (1.0F - reduction));
    }
}
