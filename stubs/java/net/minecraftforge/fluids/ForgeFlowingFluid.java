// Stand-in for Forge's ForgeFlowingFluid: a flowing fluid whose type, forms, bucket, block and flow
// settings come from holders resolved when asked.
package net.minecraftforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> source;
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends Item> bucket;
    private final Supplier<? extends LiquidBlock> block;
    /**
     * Forge keeps these private and returns them through its FlowingFluid overrides for slope
     * distance, drop-off, tick delay and explosion resistance; this stub only stores them in
     * public fields.
     */
    public final int slopeFindDistance;
    public final int levelDecreasePerBlock;
    public final int tickRate;
    public final float explosionResistance;

    protected ForgeFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
        this.source = properties.still;
        this.flowing = properties.flowing;
        this.bucket = properties.bucket;
        this.block = properties.block;
        this.slopeFindDistance = properties.slopeFindDistance;
        this.levelDecreasePerBlock = properties.levelDecreasePerBlock;
        this.tickRate = properties.tickRate;
        this.explosionResistance = properties.explosionResistance;
    }

    public FluidType getFluidType() {
        return fluidType.get();
    }

    @Override
    public Fluid m_5615_() {
        return source.get();
    }

    @Override
    public Fluid m_5613_() {
        return flowing.get();
    }

    public Item getBucket() {
        // Without a bucket this gives null, where Forge's bucket getter gives air.
        return bucket == null ? null : bucket.get();
    }

    public LiquidBlock getBlock() {
        return block == null ? null : block.get();
    }

    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }

        @Override
        public boolean m_7444_() {
            return true;
        }
    }

    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }

        @Override
        public boolean m_7444_() {
            return false;
        }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private int tickRate = 5;
        private float explosionResistance = 1;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> value) {
            bucket = value;
            return this;
        }

        public Properties block(Supplier<? extends LiquidBlock> value) {
            block = value;
            return this;
        }

        public Properties slopeFindDistance(int value) {
            slopeFindDistance = value;
            return this;
        }

        public Properties levelDecreasePerBlock(int value) {
            levelDecreasePerBlock = value;
            return this;
        }

        public Properties tickRate(int value) {
            tickRate = value;
            return this;
        }

        public Properties explosionResistance(float value) {
            explosionResistance = value;
            return this;
        }
    }
}
