// Stand-in for Minecraft's TickingBlockEntity: what the level ticks for a block entity each tick.
package net.minecraft.world.level.block.entity;

public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();
}
