/*
 * Pauses block-entity ticking and sky-brightness updates on a Level. Where m_5776_() is false, a
 * separate flag from TimeDataHandler decides each feature. Where it is true, the shared
 * isClientTimeStopped flag decides both.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Level.class)
public abstract class MixinLevelTimeStop {

    @Inject(method = "tickBlockEntities", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseBlockEntities(CallbackInfo ci) {
        Level level = (Level) (Object) this;
        TimeDataHandler data = TimeDataHandler.get();
        // A level with m_5776_() false pauses block entities only when isFreezeBlockEntities is
        // true, whatever the client flag says.
        boolean paused = (!level.m_5776_() && data.isFreezeBlockEntities())
                || (level.m_5776_() && data.isClientTimeStopped());
        if (paused) {
            ci.cancel();
        }
    }

    @Inject(method = "updateSkyBrightness", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseSkyBrightness(CallbackInfo ci) {
        Level level = (Level) (Object) this;
        TimeDataHandler data = TimeDataHandler.get();
        // Sky brightness follows the world-time flag instead, so world time and block entities can
        // be frozen independently.
        boolean paused = (!level.m_5776_() && data.isFreezeWorldTime())
                || (level.m_5776_() && data.isClientTimeStopped());
        if (paused) {
            ci.cancel();
        }
    }
}
