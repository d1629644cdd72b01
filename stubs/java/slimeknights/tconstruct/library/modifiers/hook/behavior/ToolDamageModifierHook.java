// Stand-in for Tinkers' Construct's ToolDamageModifierHook: returns the damage left for the tool to take.
package slimeknights.tconstruct.library.modifiers.hook.behavior;

import net.minecraft.world.entity.LivingEntity;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public interface ToolDamageModifierHook {
    int onDamageTool(IToolStackView tool, ModifierEntry modifier, int amount, LivingEntity holder);
}
