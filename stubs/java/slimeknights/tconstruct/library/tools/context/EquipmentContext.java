// Stand-in for Tinkers' Construct's EquipmentContext: an entity's equipment as Tinkers tools, for the
// armor hooks.
package slimeknights.tconstruct.library.tools.context;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public class EquipmentContext {
    private final LivingEntity entity;
    private final Map<EquipmentSlot, ToolStack> tools = new EnumMap<>(EquipmentSlot.class);

    public EquipmentContext(LivingEntity entity) {
        this.entity = entity;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.m_6844_(slot);
            if (stack != null && !stack.m_41619_() && stack.m_41720_() instanceof IModifiable && ToolStack.isInitialized(stack)) {
                tools.put(slot, ToolStack.from(stack));
            }
        }
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public Level getLevel() {
        return entity.m_9236_();
    }

    /** The Tinkers tool in the slot, or null. */
    public IToolStackView getToolInSlot(EquipmentSlot slot) {
        return tools.get(slot);
    }

    public boolean hasModifiableArmor() {
        return !tools.isEmpty();
    }
}
