// Stand-in for Minecraft's Mob: a living entity with a target, navigation, aggression and a melee
// attack; its tick runs the AI steps.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final PathNavigation f_21344_ = new PathNavigation();
    private LivingEntity f_21362_;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    protected Mob(Level level) {
        super(level);
    }

    public PathNavigation m_21573_() {
        return f_21344_;
    }

    public LivingEntity m_5448_() {
        return f_21362_;
    }

    public void m_6710_(LivingEntity target) {
        f_21362_ = target;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void aiStep() {
        super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        customServerAiStep();
        if (f_21362_ != null && !TargetingConditions.m_148352_().test(this, f_21362_)) {
            m_6710_(null);
        }
    }

    protected void customServerAiStep() {
    }

    /** A melee hit for the attack damage attribute as a mob attack. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.hurt(m_269291_().m_269333_(this), damage);
        if (hurt) {
            m_21335_(target);
        }
        return hurt;
    }
}
