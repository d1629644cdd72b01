/*
 * Intercepts LivingEntity's tick, AI, entity event, animation and damage methods at their head so
 * that an entity TimeDataHandler reports as stoppable does nothing while time is stopped. Each
 * hook reads the shared TimeDataHandler.get() instance and branches on m_5776_() of the entity's
 * m_9236_(). When it is false, isTimeStopped, canEntityBeStopped and holdEntityState apply; when
 * it is true, the client variants do. A stopped entity always gets its hold call before the
 * original method is cancelled, and the two hurt hooks let applyManipulatorDamage through while
 * refusing other damage.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pauses entity ticking while gameplay time is stopped.
 */
@Mixin(value = LivingEntity.class, priority = Integer.MAX_VALUE)
public abstract class MixinLivingEntityTimeStop {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseLivingTick(CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        // The two conditions test m_5776_() with opposite sense, so at most one branch fires per
        // call.
        if (!living.m_9236_().m_5776_() && handler.isTimeStopped() && handler.canEntityBeStopped(living)) {
            // holdEntityState runs on every tick the entity stays stopped, not only once when time
            // stops.
            handler.holdEntityState(living);
            ci.cancel();
            return;
        }

        if (living.m_9236_().m_5776_() && handler.isClientTimeStopped() && handler.canClientEntityBeStopped(living)) {
            handler.holdClientEntityState(living);
            ci.cancel();
        }
    }

    /**
     * Uses the same checks as the tick hook on both aiStep and serverAiStep, so AI also stays
     * paused when one of these runs without going through tick.
     */
    @Inject(method = { "aiStep", "serverAiStep" }, at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseLivingAi(CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        if (!living.m_9236_().m_5776_() && handler.isTimeStopped() && handler.canEntityBeStopped(living)) {
            handler.holdEntityState(living);
            ci.cancel();
            return;
        }

        if (living.m_9236_().m_5776_() && handler.isClientTimeStopped() && handler.canClientEntityBeStopped(living)) {
            handler.holdClientEntityState(living);
            ci.cancel();
        }
    }

    /**
     * Only the side where m_5776_() is true is guarded, and the id is not inspected, so every
     * incoming entity event is dropped for a stopped entity.
     */
    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseStoppedEntityEvent(byte id, CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        if (living.m_9236_().m_5776_() && handler.isClientTimeStopped() && handler.canClientEntityBeStopped(living)) {
            handler.holdClientEntityState(living);
            ci.cancel();
        }
    }

    /**
     * Cancels the hurt animation for a stopped entity on the side where m_5776_() is true; the yaw
     * argument is unused.
     */
    @Inject(method = "animateHurt", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseStoppedHurtAnimation(float yaw, CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        if (living.m_9236_().m_5776_() && handler.isClientTimeStopped() && handler.canClientEntityBeStopped(living)) {
            handler.holdClientEntityState(living);
            ci.cancel();
        }
    }

    /**
     * Keeps the swing animation from advancing on a frozen entity, using the same client-side
     * checks.
     */
    @Inject(method = "updateSwingTime", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseStoppedSwingAnimation(CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        if (living.m_9236_().m_5776_() && handler.isClientTimeStopped() && handler.canClientEntityBeStopped(living)) {
            handler.holdClientEntityState(living);
            ci.cancel();
        }
    }

    /**
     * Handles damage to a stopped entity only where m_5776_() is false. If applyManipulatorDamage
     * returns true, hurt reports true without running vanilla hurt. Otherwise the entity is held
     * and hurt reports false, so the ordinary damage is refused.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseStoppedEntityHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        // If any condition fails, vanilla hurt runs untouched.
        if (living.m_9236_().m_5776_() || !handler.isTimeStopped() || !handler.canEntityBeStopped(living)) {
            return;
        }

        if (handler.applyManipulatorDamage(living, source, amount)) {
            cir.setReturnValue(true);
            return;
        }

        handler.holdEntityState(living);
        cir.setReturnValue(false);
    }

    /**
     * Guards actuallyHurt as well, for callers that reach it without going through hurt. Here the
     * result of applyManipulatorDamage is ignored, and the vanilla body is cancelled whenever the
     * entity is stopped.
     */
    @Inject(method = "actuallyHurt", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseStoppedEntityActualHurt(DamageSource source, float amount, CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();

        if (living.m_9236_().m_5776_() || !handler.isTimeStopped() || !handler.canEntityBeStopped(living)) {
            return;
        }

        handler.applyManipulatorDamage(living, source, amount);
        handler.holdEntityState(living);
        ci.cancel();
    }
}
