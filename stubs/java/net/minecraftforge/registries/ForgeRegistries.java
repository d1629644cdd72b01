// Stand-in for Forge's ForgeRegistries: the game's registries, looked up by object or by key.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;

public final class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = create(new ResourceLocation("minecraft", "block"));
    public static final IForgeRegistry<Fluid> FLUIDS = create(new ResourceLocation("minecraft", "fluid"));
    public static final IForgeRegistry<Item> ITEMS = create(new ResourceLocation("minecraft", "item"));
    public static final IForgeRegistry<FluidType> FLUID_TYPES = create(Keys.FLUID_TYPES.m_135782_());

    private ForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES =
                ResourceKey.m_135788_(new ResourceLocation("forge", "fluid_type"));

        private Keys() {
        }
    }

    private static <V> ForgeRegistry<V> create(ResourceLocation name) {
        ResourceKey<Registry<V>> key = ResourceKey.m_135788_(name);
        ForgeRegistry<V> registry = new ForgeRegistry<>(key);
        BY_KEY.put(key, registry);
        return registry;
    }

    /** The registry of that key; registries without a field here (mob effects, creative tabs) are made on first use. */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) k));
    }

    /** Every registry, in creation order, for the host's RegisterEvent. */
    public static Iterable<ForgeRegistry<?>> all() {
        return BY_KEY.values();
    }
}
