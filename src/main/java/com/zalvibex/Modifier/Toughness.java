/*
 * Once every 20 values of the player's f_19797_ counter, passes a repair amount of 20 per modifier
 * level to BIANmodifierutil.repairItem for the ticking stack, provided the stack passes the
 * m_41619_ and m_41768_ checks; holders that are not players are ignored.
 */
package com.zalvibex.Modifier;

import com.zalvibex.util.BIANmodifierutil;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class Toughness extends Modifier implements InventoryTickModifierHook {
    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level world, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack){
        if (holder instanceof Player player) {
            // Example: level 3 passes 60 each time the repair runs.
            int fixValue = 20 * entry.getLevel();
            // Runs whatever slot the tool is in, because isSelected and isCorrectSlot are not
            // checked.
            if (player.f_19797_ % 20 != 0) return;
            if (!stack.m_41619_() && stack.m_41768_()) {
            BIANmodifierutil.repairItem(stack,fixValue);}
        }
    }

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this,ModifierHooks.INVENTORY_TICK);
    }
}
