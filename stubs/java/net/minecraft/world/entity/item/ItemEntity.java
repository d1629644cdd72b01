// Stand-in for Minecraft's ItemEntity: a dropped stack with its age and pick-up delay; a touching
// player takes it once the delay has run out.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public int f_31985_;
    public int f_31986_;
    private ItemStack f_31984_;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        m_6034_(x, y, z);
        f_31984_ = stack;
    }

    @Override
    protected void m_8097_() {
    }

    public void m_32010_(int delay) {
        f_31986_ = delay;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_31986_ > 0 && f_31986_ != Short.MAX_VALUE) {
            --f_31986_;
        }
        if (f_31985_ != Short.MIN_VALUE) {
            ++f_31985_;
        }
        if (f_31985_ >= 6000 || f_31984_.m_41619_()) {
            m_146870_();
        }
    }

    public void playerTouch(Player player) {
        if (!m_9236_().m_5776_() && f_31986_ == 0 && player.m_150109_().m_36054_(f_31984_) && f_31984_.m_41619_()) {
            m_146870_();
        }
    }
}
