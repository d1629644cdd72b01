// Stand-in for Tinkers' Construct's IsEffectiveToolHook: whether a tool is the right tool for a block,
// from the blocks its definition lists.
package slimeknights.tconstruct.library.tools.definition.module.mining;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public interface IsEffectiveToolHook {
    static boolean isEffective(IToolStackView tool, BlockState state) {
        if (tool.isBroken()) {
            return false;
        }
        ResourceLocation block = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return block != null && tool.getDefinition().isEffective(block);
    }
}
