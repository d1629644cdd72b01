// Stand-in for Tinkers' Construct's InventoryTickModifierHook: called each tick for a tool in an
// entity's inventory; heldInventoryTick dispatches it to every modifier of the stack.
package slimeknights.tconstruct.library.modifiers.hook.interaction;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public interface InventoryTickModifierHook {
    void onInventoryTick(IToolStackView tool, ModifierEntry modifier, Level world, LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, ItemStack stack);

    /** Ticks every modifier of a held or carried tool; the correct slot is the selected one or the offhand. */
    static void heldInventoryTick(ItemStack stack, Level world, Entity entity, int itemSlot, boolean isSelected) {
        if (!(entity instanceof LivingEntity holder) || stack.m_41619_() || !ToolStack.isInitialized(stack)) {
            return;
        }
        ToolStack tool = ToolStack.from(stack);
        boolean isCorrectSlot = isSelected || holder.m_21206_() == stack;
        for (ModifierEntry entry : tool.getModifierList()) {
            for (InventoryTickModifierHook hook : entry.getHooks(ModifierHooks.INVENTORY_TICK)) {
                hook.onInventoryTick(tool, entry, world, holder, itemSlot, isSelected, isCorrectSlot, stack);
            }
        }
    }
}
