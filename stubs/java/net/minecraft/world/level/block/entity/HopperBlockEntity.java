// Stand-in for Minecraft's HopperBlockEntity: a transfer cooldown that runs down each tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BlockEntity implements TickingBlockEntity {
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void m_59395_(int cooldownTime) {
        this.cooldownTime = cooldownTime;
    }

    @Override
    public void tick() {
        // Only the cooldown counts down; Minecraft's hopper also moves items once it ends.
        if (cooldownTime > 0) {
            cooldownTime--;
        }
    }

    @Override
    public boolean isRemoved() {
        return m_58901_();
    }
}
