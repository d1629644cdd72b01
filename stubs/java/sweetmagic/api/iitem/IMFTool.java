// Stand-in for SweetMagic's IMFTool: an item holding MF (magic flux) in its stack, with a maximum.
package sweetmagic.api.iitem;

import net.minecraft.world.item.ItemStack;

public interface IMFTool {
    int getMF(ItemStack stack);

    void setMF(ItemStack stack, int mf);

    int getMaxMF(ItemStack stack);

    default boolean isMaxMF(ItemStack stack) {
        return getMF(stack) >= getMaxMF(stack);
    }

    /** Adds MF up to the maximum and returns what was added. */
    default int insetMF(ItemStack stack, int amount) {
        int before = getMF(stack);
        if (amount <= 0) {
            return 0;
        }
        setMF(stack, (int) Math.min((long) before + amount, getMaxMF(stack)));
        return getMF(stack) - before;
    }

    /** The MF tool behind a stack, or null when it holds none. */
    static IMFTool getTool(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof IMFTool tool ? tool : null;
    }
}
