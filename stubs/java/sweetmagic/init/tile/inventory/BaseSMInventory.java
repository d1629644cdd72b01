// Stand-in for SweetMagic's BaseSMInventory: item slots with Forge-style insertItem (remainder returned,
// simulate changes nothing) and writeBack for inventories kept in an item stack.
package sweetmagic.init.tile.inventory;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public class BaseSMInventory {
    protected final ItemStack[] stacks;

    public BaseSMInventory(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }

    public int getSlotLimit(int slot) {
        return 64;
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack existing = stacks[slot];
        int room = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!existing.m_41619_()) {
            if (existing.m_41720_() != stack.m_41720_() || !Objects.equals(existing.m_41783_(), stack.m_41783_())) {
                return stack;
            }
            room -= existing.m_41613_();
        }
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            if (existing.m_41619_()) {
                ItemStack put = stack.m_41777_();
                put.m_41764_(moved);
                stacks[slot] = put;
            } else {
                existing.m_41764_(existing.m_41613_() + moved);
            }
        }
        if (moved == stack.m_41613_()) {
            return ItemStack.f_41583_;
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - moved);
        return rest;
    }

    /** Saves the slots back where they came from; a plain inventory has nowhere else. */
    public void writeBack() {
    }
}
