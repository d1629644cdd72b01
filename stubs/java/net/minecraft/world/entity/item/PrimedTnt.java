// Stand-in for Minecraft's PrimedTnt: lit TNT that counts its fuse down and explodes at zero.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's, this stub's tick applies no gravity or movement; it only burns the fuse.
 */
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(Level level, double x, double y, double z) {
        super(level);
        m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() {
    }

    public void m_32085_(int fuse) {
        this.fuse = fuse;
    }

    public int m_32100_() {
        return fuse;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--fuse <= 0) {
            m_146870_();
            if (!m_9236_().m_5776_()) {
                m_9236_().explode(this, m_20185_(), m_20186_(), m_20189_(), 4.0F);
            }
        }
    }
}
