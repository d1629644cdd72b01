/*
 * Once every 20 steps of the holder's f_19797_ counter, and only while the tool is the selected
 * stack, restores MF and repairs the stack, both scaled by modifier level. MF goes through
 * MagiaFluxModifier.insertMF, so it is capped at the pool's maximum and goes onto the stack itself
 * when its item is an IMFTool.
 */
package com.zalvibex.Modifier;

import com.zalvibex.util.BIANmodifierutil;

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

public class MagiaGroveModifier extends Modifier implements InventoryTickModifierHook {
    private static final int MF_RESTORE = 240;
    private static final int REPAIR_AMOUNT = 2;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool,
                                @NotNull ModifierEntry entry,
                                @NotNull Level level,
                                @NotNull LivingEntity holder,
                                int itemSlot,
                                boolean isSelected,
                                boolean isCorrectSlot,
                                @NotNull ItemStack stack) {
        // Returns early when level.f_46443_ is set, off the 20-step beat, or when the stack is not
        // selected.
        if (level.f_46443_ || holder.f_19797_ % 20 != 0 || !isSelected) {
            return;
        }

        // Level 3 gives 720 MF and 6 repair per pulse; level 0 counts as 1.
        int modifierLevel = Math.max(1, entry.getLevel());
        MagiaFluxModifier.insertMF(tool, stack, MF_RESTORE * modifierLevel);
        BIANmodifierutil.repairItem(stack, REPAIR_AMOUNT * modifierLevel);
    }
}
