// Stand-in for Tinkers' Construct's ToolCapabilityProvider: the capabilities of a tool stack; this
// project's modifiers register none, so every capability is absent.
package slimeknights.tconstruct.library.tools.capability;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class ToolCapabilityProvider implements ICapabilityProvider {
    private final ItemStack stack;

    public ToolCapabilityProvider(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getStack() {
        return stack;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }
}
