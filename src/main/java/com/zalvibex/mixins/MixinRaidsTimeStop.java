/*
 * Skips raid ticking entirely while TimeDataHandler reports time stopped, so nothing in Raids.tick
 * advances until isTimeStopped turns false again.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.entity.raid.Raids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Raids.class)
public abstract class MixinRaidsTimeStop {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseRaids(CallbackInfo ci) {
        if (TimeDataHandler.get().isTimeStopped()) {
            ci.cancel();
        }
    }
}
