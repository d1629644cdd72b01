// Stand-in for SweetMagic's TileMFChanger: changeMF turns the stacks in its input slots into stored MF.
package sweetmagic.init.tile.sm;

import net.minecraft.world.item.ItemStack;
import sweetmagic.api.SweetMagicAPI;
import sweetmagic.init.tile.inventory.BaseSMInventory;

public class TileMFChanger {
    public int mf;
    public int maxMF = 100000;

    /** TileMFChanger$1 (named by the mod's mixin): takes stacks that give MF only. */
    public final BaseSMInventory inputInv = new BaseSMInventory(getInvSize()) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return SweetMagicAPI.getMF(stack) <= 0 ? stack : super.insertItem(slot, stack, simulate);
        }
    };

    public int getInvSize() {
        return 9;
    }

    public ItemStack getInputItem(int slot) {
        return inputInv.getStackInSlot(slot);
    }

    /** True when some MF was taken in. */
    public boolean changeMF() {
        int before = mf;
        for (int slot = 0; slot < getInvSize(); slot++) {
            mf += SweetMagicAPI.takeMF(getInputItem(slot), maxMF - mf);
        }
        return mf != before;
    }
}
