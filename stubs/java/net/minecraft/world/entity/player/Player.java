// Stand-in for Minecraft's Player: a living entity with an inventory (its hand and armour slots),
// abilities, item cooldowns, experience, item use and a melee attack with a sweep.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory f_36093_ = new Inventory(this);
    private final Abilities f_36077_ = new Abilities();
    private final ItemCooldowns f_36097_ = new ItemCooldowns();
    public int f_36079_;
    private ItemStack useItem = ItemStack.f_41583_;

    protected Player(Level level) {
        super(EntityType.f_20532_, level);
    }

    public Inventory m_150109_() {
        return f_36093_;
    }

    public Abilities m_150110_() {
        return f_36077_;
    }

    /** Tells the client the abilities changed; the stand-in has no connection here. */
    public void m_6885_() {
    }

    public ItemCooldowns m_36335_() {
        return f_36097_;
    }

    public float m_36336_() {
        return (float) m_21133_(Attributes.f_22286_);
    }

    public void m_6756_(int points) {
        f_36079_ += points;
    }

    /** Shows a message in chat or above the hotbar; the stand-in prints it. */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> f_36093_.m_36056_();
            case OFFHAND -> f_36093_.f_35976_.get(0);
            default -> f_36093_.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> f_36093_.f_35974_.set(f_36093_.f_35977_, stack);
            case OFFHAND -> f_36093_.f_35976_.set(0, stack);
            default -> f_36093_.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public void m_6672_(InteractionHand hand) {
        useItem = m_21120_(hand);
    }

    @Override
    public void tick() {
        super.tick();
        f_36097_.m_41518_();
    }

    @Override
    protected void dropEquipment() {
        for (int slot = 0; slot < f_36093_.m_6643_(); slot++) {
            ItemStack stack = f_36093_.m_8020_(slot);
            if (!stack.m_41619_()) {
                m_19983_(stack);
                f_36093_.m_6836_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void animateHurt(float yaw) {
        super.animateHurt(yaw);
    }

    /** The held item may take over the attack; otherwise a hit for the attack damage attribute, and
     * on a hit a sweep of 1 damage to the other living entities within a block of the target. */
    public void attack(Entity target) {
        ItemStack held = m_21205_();
        if (!held.m_41619_() && held.m_41720_().onLeftClickEntity(held, this, target)) {
            return;
        }
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage <= 0.0F) {
            return;
        }
        DamageSource source = m_269291_().m_269075_(this);
        if (!target.hurt(source, damage)) {
            return;
        }
        m_21335_(target);
        if (target instanceof LivingEntity && m_20096_() && !m_20142_()) {
            for (LivingEntity nearby : m_9236_().m_6443_(LivingEntity.class, target.m_20191_().m_82400_(1.0D), e -> true)) {
                if (nearby != this && nearby != target && !m_7307_(nearby)) {
                    nearby.hurt(source, 1.0F);
                }
            }
        }
    }
}
