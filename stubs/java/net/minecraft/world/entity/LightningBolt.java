// Stand-in for Minecraft's LightningBolt: a bolt entity that lives a few ticks; visual-only bolts
// do no damage.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean f_20861_;
    private int f_20862_ = 2;

    public LightningBolt(Level level) {
        super(EntityType.f_20465_, level);
    }

    @Override
    protected void m_8097_() {
    }

    public void m_20874_(boolean visualOnly) {
        f_20861_ = visualOnly;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--f_20862_ < 0) {
            m_146870_();
        }
    }
}
