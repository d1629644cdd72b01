// Stand-in for SweetMagic's API registry of MF items: the MF an item gives to an MF table or changer.
package sweetmagic.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import sweetmagic.api.iitem.IMFTool;

public final class SweetMagicAPI {
    /** MF given by one of each MF item. */
    public static final Map<Item, Integer> mfMap = new HashMap<>();

    private SweetMagicAPI() {
    }

    /** The MF a stack can give: an MF tool's stored MF, else its item's MF value. */
    public static int getMF(ItemStack stack) {
        IMFTool tool = IMFTool.getTool(stack);
        if (tool != null) {
            return tool.getMF(stack);
        }
        return stack == null || stack.m_41619_() ? 0 : mfMap.getOrDefault(stack.m_41720_(), 0);
    }

    /** Takes at most room MF out of a stack (an MF tool is drained, an MF item used up whole) and returns it. */
    public static int takeMF(ItemStack stack, int room) {
        IMFTool tool = IMFTool.getTool(stack);
        if (tool != null) {
            int take = Math.max(0, Math.min(room, tool.getMF(stack)));
            tool.setMF(stack, tool.getMF(stack) - take);
            return take;
        }
        int value = getMF(stack);
        if (value <= 0 || value > room) {
            return 0;
        }
        stack.m_41764_(stack.m_41613_() - 1);
        return value;
    }
}
