/*
 * Combines a periodic effect and a damage reduction, both tied to m_45527_ at the entity's block
 * position and to the isNight window. Every 100 holder ticks, in the correct slot and with
 * f_46443_ false, it grants one effect whose amplifier rises by one at night. Damage in a
 * m_254934_ slot is cut by a per-level base, plus a larger per-level share when m_45527_ holds,
 * and larger still at night.
 */
package com.zalvibex.Modifier;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * 辉空庇护：露天时周期获得增益效果；受特定类型伤害时减免，露天与夜间减免更多。
 */
public class CosmicWardModifier extends Modifier implements InventoryTickModifierHook, ModifyDamageModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level,
                                @NotNull LivingEntity holder, int itemSlot, boolean isSelected,
                                boolean isCorrectSlot, @NotNull ItemStack stack) {
        // f_19797_ % 100 allows one application per 100 holder ticks; the 140-tick duration
        // outlasts that interval, so each renewal lands before the effect runs out.
        if (level.f_46443_ || !isCorrectSlot || holder.f_19797_ % 100 != 0) {
            return;
        }
        BlockPos pos = holder.m_20183_();
        if (!level.m_45527_(pos)) {
            return;
        }

        int modifierLevel = Math.max(1, entry.getLevel());
        // Level 1 gives amplifier 0 by day and 1 at night; level 3 gives 2 and 3.
        int amplifier = Math.max(0, modifierLevel - 1 + (isNight(level) ? 1 : 0));
        holder.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 140, amplifier, true, false));
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slot,
                                   @NotNull DamageSource source, float damage, boolean isDirectDamage) {
        // Non-positive damage and sources tagged f_268738_ are left alone, even if they also carry
        // one of the accepted tags below.
        if (!slot.m_254934_() || damage <= 0.0F || source.m_269533_(DamageTypeTags.f_268738_)) {
            return damage;
        }
        // Only sources tagged f_268731_ or f_268415_ are reduced, and either tag is enough.
        if (!source.m_269533_(DamageTypeTags.f_268731_) && !source.m_269533_(DamageTypeTags.f_268415_)) {
            return damage;
        }

        LivingEntity entity = context.getEntity();
        int level = Math.max(1, entry.getLevel());
        // At level 1 the reduction is 0.14, rising to 0.19 by day or 0.24 at night under m_45527_;
        // 10 damage at night becomes 7.6.
        float reduction = 0.14F * level;
        BlockPos pos = entity.m_20183_();
        if (entity.m_9236_().m_45527_(pos)) {
            reduction += (isNight(entity.m_9236_()) ? 0.10F : 0.05F) * level;
        }
        // High levels push the reduction past 1, for example 1.2 at level 5 at night, and the
        // clamp then returns 0.
        return Math.max(0.0F, damage * (1.0F - reduction));
    }

    private boolean isNight(Level level) {
        // Uses the same window as the tick hook: 13000 to 23000 inclusive on a 24000-tick cycle.
        long dayTime = level.m_46468_() % 24000L;
        return dayTime >= 13000L && dayTime <= 23000L;
    }
}
