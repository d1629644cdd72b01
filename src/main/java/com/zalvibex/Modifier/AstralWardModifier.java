/*
 * Restores MF to a tool carrying the modifier checked by MagiaFluxModifier.hasModifier whenever it
 * sits in its correct slot, pulsing once per 40 holder ticks with f_46443_ false. The base amount
 * always applies. The SKY_RESTORE amount is added when m_45527_ holds at the holder's block
 * position, and the night amount is added on top of that.
 */
package com.zalvibex.Modifier;

import net.minecraft.core.BlockPos;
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

/**
 * 星穹庇护：随身存在时缓慢恢复 MF，露天与夜间获得更高效。
 */
public class AstralWardModifier extends Modifier implements InventoryTickModifierHook {
    /**
     * The three constants are multiplied by the level and summed: 300 alone, 1000 with m_45527_,
     * and 2000 with m_45527_ at night, all at level 1.
     */
    private static final int BASE_RESTORE = 300;
    private static final int SKY_RESTORE = 700;
    private static final int NIGHT_RESTORE = 1000;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level,
                                @NotNull LivingEntity holder, int itemSlot, boolean isSelected,
                                boolean isCorrectSlot, @NotNull ItemStack stack) {
        // The modulo on the holder's f_19797_ limits pulses to every 40th tick of that entity.
        if (level.f_46443_ || holder.f_19797_ % 40 != 0) {
            return;
        }
        // Gated on isCorrectSlot instead of isSelected, so the tool need not be held in hand.
        if (!isCorrectSlot || !MagiaFluxModifier.hasModifier(tool)) {
            return;
        }
        // Levels of 0 or below count as 1; level 3 in the day under m_45527_ gives 900 + 2100 =
        // 3000.
        int modifierLevel = Math.max(1, entry.getLevel());
        int restore = BASE_RESTORE * modifierLevel;
        BlockPos pos = holder.m_20183_();
        if (level.m_45527_(pos)) {
            restore += SKY_RESTORE * modifierLevel;
            // Night is checked only inside the m_45527_ branch, so it has no effect otherwise.
            if (isNight(level)) {
                restore += NIGHT_RESTORE * modifierLevel;
            }
        }
        MagiaFluxModifier.insertMF(tool, stack, restore);
    }

    private boolean isNight(Level level) {
        // Same 24000-tick fold as elsewhere: 13000 through 23000 inclusive is night, and a
        // negative m_46468_ yields a negative remainder, which counts as day.
        long dayTime = level.m_46468_() % 24000L;
        return dayTime >= 13000L && dayTime <= 23000L;
    }
}
