// Stand-in for Minecraft's FallingBlockEntity: a falling block whose drop can be cancelled.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {
    public boolean cancelDrop;

    public FallingBlockEntity(Level level) {
        super(level);
    }

    @Override
    protected void m_8097_() {
    }
}
