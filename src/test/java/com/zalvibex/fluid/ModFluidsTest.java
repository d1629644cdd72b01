/*
 * Loads the mod through the test host and counts the sweetmagictinker entries in four Forge
 * registries. It then checks one molten fluid end to end: its type's properties and look, its
 * source and flowing forms, its liquid block and its bucket, each linked back to the others.
 */
package com.zalvibex.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.ModHost;

class ModFluidsTest {
    /**
     * Counts the keys whose m_135827_ equals "sweetmagictinker" and skips all others; an empty
     * iterable gives 0.
     */
    private static long ours(Iterable<ResourceLocation> keys) {
        long count = 0;
        for (ResourceLocation key : keys) {
            if (key.m_135827_().equals("sweetmagictinker")) {
                count++;
            }
        }
        return count;
    }

    @Test
    void modLoadRegistersFifteenMoltenFluidsWithTheirTypeFormsBlockAndBucket(@TempDir Path configDir) throws Exception {
        ModHost.load("com.zalvibex.SweetMagicTinker", configDir);

        assertEquals(15, ours(ForgeRegistries.FLUID_TYPES.getKeys()));
        // Twice the type count, since each molten fluid registers a source and a flowing form: 15
        // × 2 = 30.
        assertEquals(30, ours(ForgeRegistries.FLUIDS.getKeys()));
        assertEquals(15, ours(ForgeRegistries.BLOCKS.getKeys()));
        assertEquals(15, ours(ForgeRegistries.ITEMS.getKeys()));

        ModFluids.MoltenFluid metal = ModFluids.MOLTEN_ALTERNATIVE_INGOT;
        FluidType type = metal.type.get();
        // assertSame rather than assertEquals: the registry must hold the very object the holder
        // returns.
        assertSame(type, ForgeRegistries.FLUID_TYPES.getValue(new ResourceLocation("sweetmagictinker", "molten_alternative_ingot")));
        assertEquals("fluid.sweetmagictinker.molten_alternative_ingot", type.getDescriptionId());
        assertEquals(950, type.getTemperature());
        assertEquals(3000, type.getDensity());
        assertEquals(6000, type.getViscosity());
        assertEquals(8, type.getLightLevel());
        IClientFluidTypeExtensions look = type.getRenderPropertiesInternal();
        assertEquals(-8488028, look.getTintColor());
        assertEquals(new ResourceLocation("tconstruct", "fluid/molten/ore/gold/still"), look.getStillTexture());

        ForgeFlowingFluid source = (ForgeFlowingFluid) metal.source.get();
        ForgeFlowingFluid flowing = (ForgeFlowingFluid) metal.flowing.get();
        assertTrue(source.m_7444_());
        assertFalse(flowing.m_7444_());
        // m_5615_ and m_5613_ of the two forms point at each other, so the pair is wired both
        // ways.
        assertSame(source, flowing.m_5615_());
        assertSame(flowing, source.m_5613_());
        assertSame(type, flowing.getFluidType());
        assertEquals(20, source.tickRate);
        assertEquals(2, source.levelDecreasePerBlock);
        // 16 for this fluid against 20 above shows that the tick rate is set per fluid, not
        // shared.
        assertEquals(16, ((ForgeFlowingFluid) ModFluids.MOLTEN_AETHER_CRYSTAL.source.get()).tickRate);

        LiquidBlock block = metal.block.get();
        assertSame(block, source.getBlock());
        assertSame(source, block.getFluid());
        // Light emission is read through the block's m_49966_ state and must match the type's
        // light level of 8 checked above.
        assertEquals(8, block.properties.lightEmission.applyAsInt(block.m_49966_()));
        assertFalse(block.properties.hasLootTable);

        BucketItem bucket = (BucketItem) metal.bucket.get();
        assertSame(bucket, source.getBucket());
        assertSame(source, bucket.getFluid());
        assertEquals(1, bucket.maxStackSize);
        // Items.f_42446_ is what the bucket leaves behind in crafting.
        assertSame(Items.f_42446_, bucket.craftingRemainingItem);
        // The bucket's id is the fluid's id with _bucket appended.
        assertEquals(new ResourceLocation("sweetmagictinker", "molten_alternative_ingot_bucket"),
                ForgeRegistries.ITEMS.getKey(bucket));
    }
}
