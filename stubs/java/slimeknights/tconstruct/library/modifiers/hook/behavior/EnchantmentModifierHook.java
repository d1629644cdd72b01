// Stand-in for Tinkers' Construct's EnchantmentModifierHook: enchantments a tool's modifiers give it.
package slimeknights.tconstruct.library.modifiers.hook.behavior;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public interface EnchantmentModifierHook {
    void updateEnchantments(IToolStackView tool, ModifierEntry modifier, Map<Enchantment, Integer> map);

    static Map<Enchantment, Integer> getAllEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        if (stack.m_41619_() || !ToolStack.isInitialized(stack)) {
            return map;
        }
        ToolStack tool = ToolStack.from(stack);
        if (tool.isBroken()) {
            return map;
        }
        for (ModifierEntry entry : tool.getModifierList()) {
            for (EnchantmentModifierHook hook : entry.getHooks(ModifierHooks.ENCHANTMENTS)) {
                hook.updateEnchantments(tool, entry, map);
            }
        }
        return map;
    }

    static int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) {
        return getAllEnchantments(stack).getOrDefault(enchantment, 0);
    }
}
