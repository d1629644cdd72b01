// Stand-in for Minecraft's TargetingConditions: whether an attacker may pick a target (combat
// conditions also check that the attacker can attack it and is not allied to it).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean f_148348_;

    private TargetingConditions(boolean isCombat) {
        this.f_148348_ = isCombat;
    }

    public static TargetingConditions m_148352_() {
        return new TargetingConditions(true);
    }

    public boolean test(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || target == null || !target.m_6084_()) {
            return false;
        }
        return !f_148348_ || attacker == null || (attacker.m_6779_(target) && !attacker.m_7307_(target));
    }
}
