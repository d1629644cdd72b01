// Stand-in for SweetMagic's SMInventory: inventories kept in an item stack's NBT ("Items": slot -> stack),
// such as a wand's spell slots.
package sweetmagic.init.tile.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import sweetmagic.api.iitem.info.WandInfo;

public final class SMInventory {
    public static final String ITEMS = "Items";

    private SMInventory() {
    }

    /** The non-empty stacks kept in a holder stack's NBT. */
    public static List<ItemStack> getStoredItems(ItemStack holder) {
        List<ItemStack> list = new ArrayList<>();
        CompoundTag tag = holder.m_41783_();
        if (tag != null && tag.m_128441_(ITEMS)) {
            CompoundTag items = tag.m_128469_(ITEMS);
            for (String key : items.m_128431_()) {
                ItemStack stack = ItemStack.m_41712_(items.m_128469_(key));
                if (!stack.m_41619_()) {
                    list.add(stack);
                }
            }
        }
        return list;
    }

    /** A wand's spell slots, read from the wand stack; changes reach the stack through writeBack. */
    public static class WandInventory extends BaseSMInventory {
        public final ItemStack stack;

        public WandInventory(WandInfo wandInfo) {
            super(wandInfo.wand() == null ? 0 : wandInfo.wand().getSlot());
            this.stack = wandInfo.stack();
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(ITEMS)) {
                CompoundTag items = tag.m_128469_(ITEMS);
                for (int i = 0; i < stacks.length; i++) {
                    if (items.m_128441_(String.valueOf(i))) {
                        stacks[i] = ItemStack.m_41712_(items.m_128469_(String.valueOf(i)));
                    }
                }
            }
        }

        @Override
        public void writeBack() {
            CompoundTag items = new CompoundTag();
            for (int i = 0; i < stacks.length; i++) {
                if (!stacks[i].m_41619_()) {
                    items.m_128365_(String.valueOf(i), stacks[i].m_41739_(new CompoundTag()));
                }
            }
            stack.m_41784_().m_128365_(ITEMS, items);
        }
    }
}
