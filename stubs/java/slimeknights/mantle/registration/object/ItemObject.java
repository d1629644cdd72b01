// Stand-in for Mantle's ItemObject: a registered item's handle (its RegistryObject).
package slimeknights.mantle.registration.object;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class ItemObject<I extends Item> implements Supplier<I> {
    private final RegistryObject<I> entry;

    public ItemObject(RegistryObject<I> entry) {
        this.entry = entry;
    }

    @Override
    public I get() {
        return entry.get();
    }

    public ResourceLocation getId() {
        return entry.getId();
    }

    public boolean isPresent() {
        return entry.isPresent();
    }
}
