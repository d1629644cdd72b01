/*
 * Skips the world border's tick while TimeDataHandler reports time stopped, so any border change
 * pauses until isTimeStopped turns false again.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.level.border.WorldBorder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldBorder.class)
public abstract class MixinWorldBorderTimeStop {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseBorder(CallbackInfo ci) {
        if (TimeDataHandler.get().isTimeStopped()) {
            ci.cancel();
        }
    }
}
