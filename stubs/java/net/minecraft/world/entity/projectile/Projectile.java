// Stand-in for Minecraft's Projectile: an entity shot by an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity f_150163_;

    protected Projectile(Level level) {
        super(level);
    }

    @Override
    protected void m_8097_() {
    }

    public void m_5602_(Entity owner) {
        f_150163_ = owner;
    }

    public Entity m_19749_() {
        return f_150163_;
    }
}
