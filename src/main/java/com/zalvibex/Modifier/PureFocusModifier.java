/*
 * Registers two hooks. MODIFIER_TRAITS hands trait granting to
 * SweetMagicSynergyTraits.addPrismCalibration. TOOL_STATS adds flat, level-scaled durability,
 * mining speed, attack damage and attack speed.
 */
package com.zalvibex.Modifier;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.build.ModifierTraitHook;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class PureFocusModifier extends Modifier implements ToolStatsModifierHook, ModifierTraitHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.TOOL_STATS, ModifierHooks.MODIFIER_TRAITS);
    }

    @Override
    public void addTraits(@NotNull IToolContext context, @NotNull ModifierEntry modifier,
                          TraitBuilder builder, boolean firstEncounter) {
        // The modifier level is not passed on, so whatever addPrismCalibration grants does not
        // depend on this entry's level. The framework's context and firstEncounter flag are
        // forwarded unchanged.
        SweetMagicSynergyTraits.addPrismCalibration(context, builder, firstEncounter);
    }

    @Override
    public void addToolStats(@NotNull IToolContext context, @NotNull ModifierEntry modifier,
                             @NotNull ModifierStatsBuilder builder) {
        // The level is clamped to at least 1. Level 2 adds 3600 durability, 23 mining speed, 9
        // attack damage and 1.6 attack speed.
        int level = Math.max(1, modifier.getLevel());
        ToolStats.DURABILITY.add(builder, 1800.0F * level);
        ToolStats.MINING_SPEED.add(builder, 11.5F * level);
        ToolStats.ATTACK_DAMAGE.add(builder, 4.5F * level);
        ToolStats.ATTACK_SPEED.add(builder, 0.8F * level);
    }
}
