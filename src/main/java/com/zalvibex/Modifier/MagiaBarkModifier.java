/*
 * On the side where level.f_46443_ is false, every 20th value of holder.f_19797_ while the tool is
 * in its correct slot, adds 180 MF and calls repairItem with 2, each multiplied by the level. If
 * holder.m_21223_() is at most half of holder.m_21233_(), it also applies a 60-tick
 * MobEffects.f_19605_ effect.
 */
package com.zalvibex.Modifier;

import com.zalvibex.util.BIANmodifierutil;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class MagiaBarkModifier extends Modifier implements InventoryTickModifierHook {
    private static final int MF_RESTORE = 180;
    private static final int REPAIR_AMOUNT = 2;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level,
                                @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot,
                                @NotNull ItemStack stack) {
        // Exits early unless all three conditions hold, so the work runs at most once per 20
        // values of f_19797_.
        if (level.f_46443_ || holder.f_19797_ % 20 != 0 || !isCorrectSlot) {
            return;
        }
        // Levels below 1 count as 1. Example: level 3 adds 540 MF and a repair amount of 6.
        int modifierLevel = Math.max(1, modifier.getLevel());
        MagiaFluxModifier.insertMF(tool, stack, MF_RESTORE * modifierLevel);
        BIANmodifierutil.repairItem(stack, REPAIR_AMOUNT * modifierLevel);
        // Example: when m_21233_() returns 20, the effect applies once m_21223_() is 10 or less.
        if (holder.m_21223_() <= holder.m_21233_() * 0.50F) {
            // The amplifier is min(1, level - 1): 0 at level 1 and 1 at level 2 or higher.
            holder.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, Math.min(1, modifierLevel - 1), true, false));
        }
    }
}
