// Stand-in for Minecraft's Inventory: a player's 36 main slots (the first 9 the hotbar), 4 armour
// slots and the offhand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < f_35974_.size()) {
            return f_35974_;
        }
        return slot < f_35974_.size() + f_35975_.size() ? f_35975_ : f_35976_;
    }

    private int indexIn(int slot) {
        if (slot < f_35974_.size()) {
            return slot;
        }
        slot -= f_35974_.size();
        return slot < f_35975_.size() ? slot : slot - f_35975_.size();
    }

    public ItemStack m_8020_(int slot) {
        return slot < 0 || slot >= m_6643_() ? ItemStack.f_41583_ : listFor(slot).get(indexIn(slot));
    }

    /**
     * A slot past the last one throws here, while Minecraft's setItem ignores it.
     */
    public void m_6836_(int slot, ItemStack stack) {
        listFor(slot).set(indexIn(slot), stack);
    }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** Merges the stack into matching stacks, then the first empty slot; true when all of it fit (the stack is emptied). */
    public boolean m_36054_(ItemStack stack) {
        // Minecraft's add fills the selected and offhand slots first and returns true when any
        // part fits; this stub uses only the main slots and needs a full fit.
        if (stack.m_41619_()) {
            return false;
        }
        for (ItemStack existing : f_35974_) {
            if (!existing.m_41619_() && ItemStack.m_41728_(existing, stack) && existing.m_41613_() < existing.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                stack.m_41764_(stack.m_41613_() - moved);
                if (stack.m_41619_()) {
                    return true;
                }
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }
}
