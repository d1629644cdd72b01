/*
 * On each inventory tick, calls holder.m_5634_ with holder.m_21233_() as its argument, but only
 * when holder.f_19797_ is a multiple of 20 and holder.m_6060_() is false.
 */
package com.zalvibex.Modifier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class Heart extends NoLevelsModifier implements InventoryTickModifierHook {
    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level world, LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
    // Only f_19797_ values such as 0, 20 and 40 pass the modulo test, so the call runs at most
    // once in every 20 values.
    if (!holder.m_6060_()&&holder.f_19797_%20==0){
        holder.m_5634_(holder.m_21233_());
    }
    }

    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }
}
