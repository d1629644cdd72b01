/*
 * Armor modifier with two hooks. On each inventory tick in the correct slot, when world.f_46443_
 * is false, it removes three effects from the holder and calls m_20095_ on it. Those effects are
 * therefore stripped again on every tick while the condition holds. Its damage hook reduces
 * incoming damage that carries any of four tags. No reduction applies when the source also carries
 * f_268738_, which takes precedence over the four.
 */
package com.zalvibex.Modifier;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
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

public class SacredWardModifier extends Modifier implements InventoryTickModifierHook, ModifyDamageModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull Level world, @NotNull LivingEntity holder,
                                int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        // isCorrectSlot limits the clearing to ticks where the framework reports the tool in its
        // proper slot, not merely somewhere in the inventory.
        if (world.f_46443_ || !isCorrectSlot) {
            return;
        }

        holder.m_21195_(MobEffects.f_19614_);
        holder.m_21195_(MobEffects.f_19615_);
        holder.m_21195_(MobEffects.f_19604_);
        holder.m_20095_();
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slotType,
                                   @NotNull DamageSource source, float amount, boolean isDirectDamage) {
        // The f_268738_ check comes first, so a source with that tag gets no reduction even if it
        // also carries one of the four tags below.
        if (!slotType.m_254934_() || source.m_269533_(DamageTypeTags.f_268738_)) {
            return amount;
        }

        if (!source.m_269533_(DamageTypeTags.f_268745_)
                && !source.m_269533_(DamageTypeTags.f_268524_)
                && !source.m_269533_(DamageTypeTags.f_268731_)
                && !source.m_269533_(DamageTypeTags.f_268490_)) {
            return amount;
        }

        // The reduction is 15% per level, so level 2 leaves 70% of the damage and level 6 leaves
        // 10%. From level 7 up the result clamps to 0.
        float reduction = 0.15F * Math.max(1, modifier.getLevel());
        return Math.max(0.0F, amount * (1.0F - reduction));
    }
}
