// Stand-in for Minecraft's AbstractFurnaceBlockEntity: burn and cook timers that run down and up each tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements TickingBlockEntity {
    public int f_58316_;
    public int f_58317_;
    public int f_58318_;
    public int f_58319_;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Burns one tick of fuel; while lit the cooking progress grows until it reaches the total time. */
    @Override
    public void tick() {
        boolean lit = f_58316_ > 0;
        if (lit) {
            f_58316_--;
            if (f_58319_ > 0 && ++f_58318_ >= f_58319_) {
                f_58318_ = 0;
            }
            m_6596_();
        } else if (f_58318_ > 0) {
            f_58318_ = Math.max(0, f_58318_ - 2);
        }
    }

    @Override
    public boolean isRemoved() {
        return m_58901_();
    }
}
