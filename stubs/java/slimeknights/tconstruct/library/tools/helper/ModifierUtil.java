// Stand-in for Tinkers' Construct's ModifierUtil: reads of a tool's volatile data and tool actions.
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class ModifierUtil {
    private ModifierUtil() {
    }

    /** An int from the stack's volatile data, 0 when absent. */
    public static int getVolatileInt(ItemStack stack, ResourceLocation key) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128469_(ToolStack.TAG_VOLATILE).m_128451_(key.toString());
    }

    /** A tool that is not broken can do the actions its definition lists. */
    public static boolean canPerformAction(IToolStackView tool, ToolAction action) {
        return !tool.isBroken() && tool.getDefinition().canPerformAction(action.name());
    }
}
