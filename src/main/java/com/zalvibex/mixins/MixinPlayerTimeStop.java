/*
 * Routes a player's melee attack on a stopped living target through TimeDataHandler instead of
 * vanilla hurt. Both hurt calls inside attack are redirected to handleStoppedTarget. For a
 * stoppable target where m_5776_() is false, it applies damage only when isManipulatorDamage
 * accepts the source, holds the target and reports the hit as landed. The appliedStoppedAttack
 * flag is reset at the head of attack and set by handleStoppedTarget. It tells the tail hook
 * whether damage was already applied, so the fallback damage runs at most once per attack.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Player.class, priority = Integer.MAX_VALUE)
public abstract class MixinPlayerTimeStop {

    /**
     * Scoped to a single attack call; it must be reset at HEAD before either redirect can set it.
     */
    @Unique
    private boolean sweetmagictinker$appliedStoppedAttack = false;

    @Inject(method = "attack", at = @At("HEAD"))
    private void sweetmagictinker$resetStoppedAttackState(Entity target, CallbackInfo ci) {
        this.sweetmagictinker$appliedStoppedAttack = false;
    }

    /**
     * Redirects the Entity.hurt call in attack. Non-living or unstoppable targets fall through to
     * m_6469_ with the original arguments.
     */
    @Redirect(
            method = "attack",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
            )
    )
    private boolean sweetmagictinker$redirectStoppedTargetHurt(Entity target, DamageSource source, float amount) {
        if (target instanceof LivingEntity living && this.sweetmagictinker$handleStoppedTarget(living, source, amount)) {
            return true;
        }
        return target.m_6469_(source, amount);
    }

    /**
     * Does the same for the LivingEntity.hurt call in attack.
     */
    @Redirect(
            method = "attack",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
            )
    )
    private boolean sweetmagictinker$redirectStoppedSweepHurt(LivingEntity target, DamageSource source, float amount) {
        if (this.sweetmagictinker$handleStoppedTarget(target, source, amount)) {
            return true;
        }
        return target.m_6469_(source, amount);
    }

    @Inject(method = "attack", at = @At("TAIL"))
    private void sweetmagictinker$holdStoppedTargetAfterAttack(Entity target, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        // The fallback only applies to a living target where m_5776_() is false, m_6084_() is
        // true, time is stopped and the target can be stopped.
        if (!(target instanceof LivingEntity living)
                || living.m_9236_().m_5776_()
                || !living.m_6084_()
                || !handler.isTimeStopped()
                || !handler.canEntityBeStopped(living)) {
            return;
        }

        // If no redirect applied damage, the player is a time manipulator and m_41619_() is true
        // for m_21205_(), damage is applied here with a floor of 1.0. An attribute value of 0.5
        // gives 1.0, and 7.0 stays 7.0.
        if (!this.sweetmagictinker$appliedStoppedAttack
                && handler.isTimeManipulator(player)
                && player.m_21205_().m_41619_()) {
            DamageSource source = living.m_269291_().m_269075_(player);
            float damage = Math.max(1.0F, (float) player.m_21133_(Attributes.f_22281_));
            handler.applyManipulatorDamage(living, source, damage);
        }

        // The target is held again after any damage this attack applied.
        handler.holdEntityState(living);
    }

    private boolean sweetmagictinker$handleStoppedTarget(LivingEntity target, DamageSource source, float amount) {
        TimeDataHandler handler = TimeDataHandler.get();
        if (target == null || target.m_9236_().m_5776_()) {
            return false;
        }

        if (!handler.isTimeStopped() || !handler.canEntityBeStopped(target)) {
            return false;
        }

        if (handler.isManipulatorDamage(source)) {
            handler.applyManipulatorDamage(target, source, amount);
            this.sweetmagictinker$appliedStoppedAttack = true;
        }

        handler.holdEntityState(target);
        // Returning true makes attack treat the hit as landed even when no damage was applied.
        return true;
    }
}
