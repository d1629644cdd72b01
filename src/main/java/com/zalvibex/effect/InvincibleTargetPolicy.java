/*
 * Predicates that decide whether active invincibility on a target blocks attacks, projectiles,
 * harmful effects and hostile brain memories. Each one reduces to InvincibleState.isActive on a
 * player, except isPresentationProtected, which uses the visual marker on the client side.
 */
package com.zalvibex.effect;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class InvincibleTargetPolicy {
    private InvincibleTargetPolicy() {
    }

    public static boolean isProtected(Entity entity) {
        return entity instanceof Player player && InvincibleState.isActive(player);
    }

    /**
     * On the client the effect marker is checked; on the server the
     * persistent invincibility state is checked.
     */
    public static boolean isPresentationProtected(Entity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        return player.m_9236_().f_46443_
                ? InvincibleState.hasAuthorityVisualMarker(player)
                : InvincibleState.isActive(player);
    }

    public static boolean blocksAttack(Entity target) {
        return isProtected(target);
    }

    public static boolean blocksProjectile(Projectile projectile, Entity target) {
        if (!isProtected(target)) {
            return false;
        }

        // A projectile owned by the protected player is let through; a null projectile has no
        // owner, so it is blocked when the target is protected.
        Entity owner = projectile == null ? null : projectile.m_19749_();
        return owner != target;
    }

    public static boolean blocksHarmfulEffect(LivingEntity target, MobEffectInstance effect) {
        return isProtected(target)
                && effect != null
                && effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL;
    }

    /**
     * Blocks only the three memory types that InvincibleState clears from mobs, and only when the
     * stored value is a protected entity.
     */
    public static boolean blocksHostileMemory(MemoryModuleType<?> type, Object value) {
        if (!isProtectedValue(value)) {
            return false;
        }

        return type == MemoryModuleType.f_26372_
                || type == MemoryModuleType.f_217782_
                || type == MemoryModuleType.f_148206_;
    }

    private static boolean isProtectedValue(Object value) {
        // Non-entity memory values, such as positions, are never blocked.
        return value instanceof Entity entity && isProtected(entity);
    }
}
