// Stand-in for Tinkers' Construct's DurabilityDisplayModifierHook: the durability bar of a tool stack.
package slimeknights.tconstruct.library.modifiers.hook.display;

import java.awt.Color;

import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public interface DurabilityDisplayModifierHook {
    private static float remaining(ItemStack stack) {
        ToolStack tool = ToolStack.from(stack);
        int durability = tool.getStats().getInt(ToolStats.DURABILITY);
        return durability <= 0 ? 0.0F : Math.max(0.0F, (durability - tool.getDamage()) / (float) durability);
    }

    /** Shown while the tool is damaged or broken. */
    static boolean showDurabilityBar(ItemStack stack) {
        if (!ToolStack.isInitialized(stack)) {
            return false;
        }
        ToolStack tool = ToolStack.from(stack);
        return !tool.isUnbreakable() && (tool.isBroken() || tool.getDamage() > 0);
    }

    /** Green when whole, through yellow to red when broken. */
    static int getDurabilityRGB(ItemStack stack) {
        return Color.HSBtoRGB(remaining(stack) / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    /** Bar width out of 13. */
    static int getDurabilityWidth(ItemStack stack) {
        return Math.round(13.0F * remaining(stack));
    }
}
