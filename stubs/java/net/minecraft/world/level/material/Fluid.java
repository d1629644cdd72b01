// Stand-in for Minecraft's Fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Fluid {
    /** Runs a tick scheduled for this fluid; a plain fluid does nothing. */
    public void tick(Level level, BlockPos pos) {
    }
}
