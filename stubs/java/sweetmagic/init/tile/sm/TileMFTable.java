// Stand-in for SweetMagic's TileMFTable: the MF table. smeltItem turns its fuel slot into stored MF and
// charges the MF tool in its wand slot from that store.
package sweetmagic.init.tile.sm;

import net.minecraft.world.item.ItemStack;
import sweetmagic.api.SweetMagicAPI;
import sweetmagic.api.iitem.IMFTool;
import sweetmagic.init.tile.inventory.BaseSMInventory;

public class TileMFTable {
    public int mf;
    public int maxMF = 100000;

    /** TileMFTable$1: takes MF tools only. */
    public final BaseSMInventory wandInv = new BaseSMInventory(1) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return IMFTool.getTool(stack) == null ? stack : super.insertItem(slot, stack, simulate);
        }
    };

    /** TileMFTable$2 (named by the mod's mixin): takes stacks that give MF only. */
    public final BaseSMInventory fuelInv = new BaseSMInventory(1) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return SweetMagicAPI.getMF(stack) <= 0 ? stack : super.insertItem(slot, stack, simulate);
        }
    };

    public ItemStack getWandItem() {
        return wandInv.getStackInSlot(0);
    }

    public ItemStack getFuelItem() {
        return fuelInv.getStackInSlot(0);
    }

    public void smeltItem() {
        mf += SweetMagicAPI.takeMF(getFuelItem(), maxMF - mf);
        ItemStack wand = getWandItem();
        IMFTool tool = IMFTool.getTool(wand);
        if (tool != null && mf > 0) {
            mf -= tool.insetMF(wand, mf);
        }
    }
}
