/*
 * Applies the same mob effect as VolticArcModifier's tick, at the modifier level minus one for 40
 * ticks. It checks isCorrectSlot instead of isSelected, so it depends on the slot the hook reports
 * as correct rather than the selected slot, and nothing happens when the level's f_46443_ flag is
 * set.
 */
package com.zalvibex.Modifier;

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

public class VolticGuardModifier extends Modifier implements InventoryTickModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !isCorrectSlot) {
            return;
        }
        // A modifier level of 0 or less is clamped to amplifier 0.
        int amplifier = Math.max(0, entry.getLevel() - 1);
        holder.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 40, amplifier, true, false));
    }
}
