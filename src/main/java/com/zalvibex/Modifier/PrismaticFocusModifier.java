/*
 * Adds flat bonuses, scaled by level, to five tool stats whenever the tool's stats are built,
 * through the TOOL_STATS hook registered here. Besides durability, it raises draw speed, velocity,
 * accuracy and projectile damage.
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

public class PrismaticFocusModifier extends Modifier implements ToolStatsModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.TOOL_STATS);
    }

    @Override
    public void addToolStats(@NotNull IToolContext context, @NotNull ModifierEntry modifier,
                             @NotNull ModifierStatsBuilder builder) {
        // Levels below 1 are treated as 1, so even a zero level grants the full single-level
        // bonus. Level 3 adds 2700 durability and 66 projectile damage.
        int level = Math.max(1, modifier.getLevel());
        ToolStats.DURABILITY.add(builder, 900.0F * level);
        ToolStats.DRAW_SPEED.add(builder, 1.5F * level);
        ToolStats.VELOCITY.add(builder, 2.0F * level);
        ToolStats.ACCURACY.add(builder, 8.0F * level);
        ToolStats.PROJECTILE_DAMAGE.add(builder, 22.0F * level);
    }
}
