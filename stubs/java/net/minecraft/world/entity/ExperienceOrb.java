// Stand-in for Minecraft's ExperienceOrb: an orb of experience that a touching player collects.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public int f_20770_;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level);
        m_6034_(x, y, z);
        f_20770_ = value;
    }

    @Override
    protected void m_8097_() {
    }

    public void playerTouch(Player player) {
        if (!m_9236_().m_5776_()) {
            player.m_6756_(f_20770_);
            m_146870_();
        }
    }
}
