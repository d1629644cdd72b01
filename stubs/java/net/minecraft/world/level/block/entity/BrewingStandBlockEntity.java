// Stand-in for Minecraft's BrewingStandBlockEntity: a brew timer that runs down each tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BlockEntity implements TickingBlockEntity {
    public int f_58976_;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public void tick() {
        if (f_58976_ > 0) {
            f_58976_--;
            m_6596_();
        }
    }

    @Override
    public boolean isRemoved() {
        return m_58901_();
    }
}
