/*
 * Applies status effects to the holder while the tool sits in its correct slot, and scales down
 * one tagged kind of damage. On every inventory tick where level.f_46443_ is false, it grants two
 * effects whose amplifier follows the modifier level. It adds a third short effect when m_20096_
 * is false and the holder is moving downward. The damage hook cuts damage tagged f_268549_ in
 * slots passing m_254934_. The two hooks share no state; each reads only the level from its entry.
 */
package com.zalvibex.Modifier;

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
 * 以太之帷：被动获得两种增益效果，下落时获得短暂缓降救援，并减免对应类型的伤害。
 */
public class AetherVeilModifier extends Modifier implements InventoryTickModifierHook, ModifyDamageModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level,
                                @NotNull LivingEntity holder, int itemSlot, boolean isSelected,
                                boolean isCorrectSlot, @NotNull ItemStack stack) {
        // Nothing is applied when f_46443_ is set or when the stack is not in the slot the tool
        // counts as correct.
        if (level.f_46443_ || !isCorrectSlot) {
            return;
        }
        // Level 1 maps to amplifier 0 and level 3 to amplifier 2; a level of 0 or below is clamped
        // to 0 instead of going negative.
        int amplifier = Math.max(0, entry.getLevel() - 1);
        // Both effects last 40 ticks but are reapplied every tick, so they stay active without
        // gaps while the slot condition holds.
        holder.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, amplifier, true, false));
        holder.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, amplifier, true, false));
        // The f_82480_ component of m_20184_ must be below -0.10, so small downward values are
        // ignored; this effect lasts 25 ticks at amplifier 0 at every level.
        if (!holder.m_20096_() && holder.m_20184_().f_82480_ < -0.10D) {
            holder.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 25, 0, true, false));
        }
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slot,
                                   @NotNull DamageSource source, float damage, boolean isDirectDamage) {
        if (!slot.m_254934_() || !source.m_269533_(DamageTypeTags.f_268549_)) {
            return damage;
        }
        // Each level takes away 25 percent, and the level counts as at least 1. Level 1 gives
        // 0.25, so 8 damage becomes 6; level 4 gives 1.0 and leaves 0.
        float reduction = 0.25F * Math.max(1, entry.getLevel());
        // From level 5 on, the factor turns negative (1 - 1.25), and Math.max keeps the result at
        // 0 rather than negative damage.
        return Math.max(0.0F, damage * (1.0F - reduction));
    }
}
