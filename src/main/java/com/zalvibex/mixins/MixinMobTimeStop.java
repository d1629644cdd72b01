/*
 * Cancels Mob's tick and AI methods at their head when time is stopped and the mob can be stopped,
 * calling holdEntityState first; only the side where m_5776_() of m_9236_() is false is affected.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MixinMobTimeStop {

    /**
     * Also covers customServerAiStep, which the LivingEntity mixin does not hook.
     */
    @Inject(method = { "tick", "aiStep", "serverAiStep", "customServerAiStep" }, at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseMobTick(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        TimeDataHandler handler = TimeDataHandler.get();
        if (!mob.m_9236_().m_5776_() && handler.isTimeStopped() && handler.canEntityBeStopped(mob)) {
            handler.holdEntityState(mob);
            ci.cancel();
        }
    }
}
