/*
 * Armor stat modifier whose TOOL_STATS hook adds armor, armor toughness and knockback resistance.
 * The amounts are flat and scaled by level, and they are applied each time the tool's stats are
 * rebuilt.
 */
package com.zalvibex.Modifier;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class PureGuardModifier extends Modifier implements ToolStatsModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.TOOL_STATS);
    }

    @Override
    public void addToolStats(@NotNull IToolContext context, @NotNull ModifierEntry modifier,
                             @NotNull ModifierStatsBuilder builder) {
        // Levels under 1 count as 1. Level 2 adds 20 armor, 16 toughness and 4 knockback
        // resistance to the builder, on top of whatever other modifiers add.
        int level = Math.max(1, modifier.getLevel());
        ToolStats.ARMOR.add(builder, 10.0F * level);
        ToolStats.ARMOR_TOUGHNESS.add(builder, 8.0F * level);
        ToolStats.KNOCKBACK_RESISTANCE.add(builder, 2.0F * level);
    }
}
