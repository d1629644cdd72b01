/*
 * Stops a tool from losing durability by answering the tool-damage hook with zero, whatever amount
 * is requested.
 */
package com.zalvibex.Modifier;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.behavior.ToolDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class GenesisUnbreakableModifier extends NoLevelsModifier implements ToolDamageModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.TOOL_DAMAGE);
    }

    @Override
    public int onDamageTool(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, int amount, LivingEntity holder) {
        // The returned value replaces the incoming amount, so a hit that would cost 5 durability
        // costs none; neither the tool nor the holder is read.
        return 0;
    }
}
