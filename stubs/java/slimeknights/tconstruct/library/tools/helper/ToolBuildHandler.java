// Stand-in for Tinkers' Construct's ToolBuildHandler: builds a tool stack of an item.
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class ToolBuildHandler {
    private ToolBuildHandler() {
    }

    public static ItemStack buildToolForRendering(Item item, ToolDefinition definition) {
        return ToolStack.createTool(item, definition).getStack();
    }
}
