// Stand-in for SweetMagic's IPorch: leggings holding accessories in their stack's NBT.
package sweetmagic.api.iitem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import sweetmagic.init.tile.inventory.SMInventory;

public interface IPorch {
    /** How many of the given accessory the porch holds, at most max. */
    default int acceCount(ItemStack porch, Item item, int max) {
        int count = 0;
        for (ItemStack stack : SMInventory.getStoredItems(porch)) {
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return Math.min(count, max);
    }
}
