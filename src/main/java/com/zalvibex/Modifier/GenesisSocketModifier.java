/*
 * Grants extra tool slots through the volatile-data hook, scaled by the modifier level: two
 * upgrade slots per level, plus one ability slot and one defense slot per level.
 */
package com.zalvibex.Modifier;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.build.VolatileDataModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.SlotType;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.ToolDataNBT;

public class GenesisSocketModifier extends Modifier implements VolatileDataModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        // This registration is what makes addVolatileData run when the tool's data is built;
        // without it no slots are ever granted.
        hookBuilder.addHook(this, ModifierHooks.VOLATILE_DATA);
    }

    @Override
    public void addVolatileData(@NotNull IToolContext context, @NotNull ModifierEntry modifier, ToolDataNBT data) {
        // Levels below 1 are raised to 1, so a level of 0 still grants 2 upgrade, 1 ability and 1
        // defense slot; level 3 grants 6, 3 and 3.
        int level = Math.max(1, modifier.getLevel());
        data.addSlots(SlotType.UPGRADE, 2 * level);
        data.addSlots(SlotType.ABILITY, level);
        data.addSlots(SlotType.DEFENSE, level);
    }
}
