// Stand-in for Tinkers' Construct's IModifiableDisplay: a tool that has a stack to show when rendered.
package slimeknights.tconstruct.library.tools.item;

import net.minecraft.world.item.ItemStack;

public interface IModifiableDisplay extends IModifiable {
    ItemStack getRenderTool();
}
