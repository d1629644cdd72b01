// Stand-in for Tinkers' Construct's ToolDataNBT: the tool's volatile data, with its modifier slots.
package slimeknights.tconstruct.library.tools.nbt;

import net.minecraft.nbt.CompoundTag;
import slimeknights.tconstruct.library.tools.SlotType;

public class ToolDataNBT extends ModDataNBT {
    private static final String SLOTS = "slots";

    public ToolDataNBT(CompoundTag data) {
        super(data);
    }

    public int getSlots(SlotType type) {
        return data.m_128469_(SLOTS).m_128451_(type.getName());
    }

    public void addSlots(SlotType type, int count) {
        if (!data.m_128441_(SLOTS)) {
            data.m_128365_(SLOTS, new CompoundTag());
        }
        CompoundTag slots = data.m_128469_(SLOTS);
        slots.m_128405_(type.getName(), slots.m_128451_(type.getName()) + count);
    }
}
