/*
 * On every inventory tick where the level's f_46443_ flag is unset and the tool sits in its
 * correct slot, calls LivingEntityUtil.forceRemoveAllNegativeEffects on the holder. There is no
 * cooldown, cost or level scaling, so the removal repeats every qualifying tick for as long as the
 * tool stays in that slot.
 */
package com.zalvibex.Modifier;

import com.zalvibex.util.LivingEntityUtil;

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

public class GenesisPurityModifier extends Modifier implements InventoryTickModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level,
                                @NotNull LivingEntity livingEntity, int itemSlot, boolean isSelected,
                                boolean isCorrectSlot, @NotNull ItemStack stack) {
        // Uses isCorrectSlot rather than isSelected, so the tool does not have to be the selected
        // item.
        if (level.f_46443_ || !isCorrectSlot) {
            return;
        }
        LivingEntityUtil.forceRemoveAllNegativeEffects(livingEntity);
    }
}
