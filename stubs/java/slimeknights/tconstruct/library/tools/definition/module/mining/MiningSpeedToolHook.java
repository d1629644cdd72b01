// Stand-in for Tinkers' Construct's MiningSpeedToolHook: a tool's mining speed on a block (the stat when
// effective, 1 otherwise, slow when broken).
package slimeknights.tconstruct.library.tools.definition.module.mining;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public interface MiningSpeedToolHook {
    float BROKEN_SPEED = 0.3F;

    static float getDestroySpeed(ItemStack stack, BlockState state) {
        if (!ToolStack.isInitialized(stack)) {
            return 1.0F;
        }
        ToolStack tool = ToolStack.from(stack);
        if (tool.isBroken()) {
            return BROKEN_SPEED;
        }
        return IsEffectiveToolHook.isEffective(tool, state) ? tool.getStats().get(ToolStats.MINING_SPEED) : 1.0F;
    }
}
