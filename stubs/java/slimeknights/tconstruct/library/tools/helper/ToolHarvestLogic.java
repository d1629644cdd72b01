// Stand-in for Tinkers' Construct's ToolHarvestLogic: block breaking with a tool; broken tools cannot
// break blocks and each mined block costs one durability.
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class ToolHarvestLogic {
    private ToolHarvestLogic() {
    }

    /** Returns true to stop the break. */
    public static boolean handleBlockBreak(ItemStack stack, BlockPos pos, Player player) {
        return ToolStack.isInitialized(stack) && ToolStack.from(stack).isBroken();
    }

    public static boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        if (!ToolStack.isInitialized(stack)) {
            return false;
        }
        ToolStack tool = ToolStack.from(stack);
        if (tool.isBroken()) {
            return false;
        }
        if (!level.f_46443_) {
            ToolDamageUtil.damageAnimated(tool, 1, entity, EquipmentSlot.MAINHAND);
        }
        return true;
    }
}
