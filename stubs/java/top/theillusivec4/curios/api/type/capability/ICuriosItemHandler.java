// Stand-in for Curios' ICuriosItemHandler: an entity's curio slots, slot id -> stacks.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public interface ICuriosItemHandler {
    /** The live slot map, slot id -> stacks. */
    Map<String, List<ItemStack>> getCurios();

    /** Puts a stack at index of the slot id, growing the slot as needed. */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    /** True when any curio slot holds a non-empty stack matching the filter. */
    boolean isEquipped(Predicate<ItemStack> filter);
}
