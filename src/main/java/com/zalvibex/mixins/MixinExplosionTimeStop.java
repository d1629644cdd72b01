/*
 * Suspends explosions while time is stopped by cancelling both explosion stages, explode and
 * finalizeExplosion, at their start.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.level.Explosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Explosion.class)
public abstract class MixinExplosionTimeStop {

    @Inject(method = "explode", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseExplosionLogic(CallbackInfo ci) {
        if (TimeDataHandler.get().isTimeStopped()) {
            ci.cancel();
        }
    }

    /**
     * Each stage checks the flag on its own, so an explosion whose first stage ran before time
     * stopped still has its finalize stage cancelled.
     */
    @Inject(method = "finalizeExplosion", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseExplosionEffects(boolean spawnParticles, CallbackInfo ci) {
        if (TimeDataHandler.get().isTimeStopped()) {
            ci.cancel();
        }
    }
}
