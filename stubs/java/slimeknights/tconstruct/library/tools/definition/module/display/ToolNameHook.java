// Stand-in for Tinkers' Construct's ToolNameHook: a tool stack's name, the item's translated name.
package slimeknights.tconstruct.library.tools.definition.module.display;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

public interface ToolNameHook {
    static Component getName(ToolDefinition definition, ItemStack stack) {
        return Component.m_237115_(stack.m_41720_().m_5524_());
    }
}
