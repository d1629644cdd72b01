// Stand-in for Tinkers' Construct's EntityInteractionModifierHook: leftClickEntity makes a tool's melee
// attack (through ToolAttackUtil) in place of the vanilla one.
package slimeknights.tconstruct.library.modifiers.hook.interaction;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public interface EntityInteractionModifierHook {
    /** Returns true when the tool handled the click, so the vanilla attack does not run. */
    static boolean leftClickEntity(ItemStack stack, Player player, Entity target) {
        if (player.m_36335_().m_41519_(stack.m_41720_())) {
            return true;
        }
        ToolAttackUtil.attackEntity(ToolStack.from(stack), player, InteractionHand.MAIN_HAND, target);
        return true;
    }
}
