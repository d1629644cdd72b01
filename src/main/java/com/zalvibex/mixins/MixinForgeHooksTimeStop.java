/*
 * Routes Forge's attack, hurt and damage hooks through TimeDataHandler while time is stopped. For
 * a stoppable entity, ordinary attacks are cancelled and the entity's state is held. Damage from
 * the manipulator is let through the attack stage and handed to TimeDataHandler at the hurt and
 * damage stages, with the amount vanilla applies replaced by zero.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForgeHooks.class, priority = 2147483647, remap = false)
public abstract class MixinForgeHooksTimeStop {

    @Inject(method = "onLivingAttack", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sweetmagictinker$pauseStoppedLivingAttack(LivingEntity entity, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        TimeDataHandler data = TimeDataHandler.get();
        // Leaves Forge's normal handling in place when the entity is null, its level's m_5776_
        // check is true, time is not stopped or the entity is exempt.
        if (entity == null || entity.m_9236_().m_5776_() || !data.isTimeStopped() || !data.canEntityBeStopped(entity)) {
            return;
        }
        // For manipulator damage, TimeDataHandler prepares the entity and true lets the attack
        // continue. Any other attack gets false, which cancels it.
        if (data.isManipulatorDamage(source)) {
            data.prepareManipulatorAttack(entity);
            cir.setReturnValue(true);
            return;
        }
        data.holdEntityState(entity);
        cir.setReturnValue(false);
    }

    @Inject(method = "onLivingHurt", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sweetmagictinker$pauseStoppedLivingHurt(LivingEntity entity, DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        TimeDataHandler data = TimeDataHandler.get();
        if (entity == null || entity.m_9236_().m_5776_() || !data.isTimeStopped() || !data.canEntityBeStopped(entity)) {
            return;
        }
        // The amount goes to applyManipulatorDamage and is then replaced with 0.0, so vanilla
        // applies no damage at this stage.
        data.applyManipulatorDamage(entity, source, amount);
        data.holdEntityState(entity);
        cir.setReturnValue(0.0F);
    }

    @Inject(method = "onLivingDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sweetmagictinker$pauseStoppedLivingDamage(LivingEntity entity, DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        TimeDataHandler data = TimeDataHandler.get();
        if (entity == null || entity.m_9236_().m_5776_() || !data.isTimeStopped() || !data.canEntityBeStopped(entity)) {
            return;
        }
        // Same handling at the damage stage, so an amount reaching it is also routed to
        // applyManipulatorDamage and zeroed.
        data.applyManipulatorDamage(entity, source, amount);
        data.holdEntityState(entity);
        cir.setReturnValue(0.0F);
    }
}
