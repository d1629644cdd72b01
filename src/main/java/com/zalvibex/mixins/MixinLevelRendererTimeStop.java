/*
 * Freezes rain and snow on the client while client time is stopped. tickRain is cancelled
 * outright. renderSnowAndRain runs with the shadowed counter f_109477_ and its partial tick pinned
 * to values captured on the first frozen frame, and the live counter is swapped back at RETURN.
 * The @Unique fields carry this state between the HEAD and RETURN hooks and across frames. Any
 * unfrozen call resets it, so the next stop captures fresh values.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class MixinLevelRendererTimeStop {

    @Shadow
    private int f_109477_;

    /**
     * True once a tick and partial tick have been captured for the current stop.
     */
    @Unique
    private boolean sweetmagictinker$hasFrozenWeatherTick = false;
    /**
     * Set between HEAD and RETURN of a frozen render, so the RETURN hook knows to restore the
     * counter.
     */
    @Unique
    private boolean sweetmagictinker$renderingFrozenWeather = false;
    @Unique
    private int sweetmagictinker$frozenWeatherTick = 0;
    @Unique
    private int sweetmagictinker$liveWeatherTick = 0;
    @Unique
    private float sweetmagictinker$frozenWeatherPartialTick = 0.0F;

    @Inject(method = "tickRain", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseRainParticlesAndSounds(Camera camera, CallbackInfo ci) {
        if (TimeDataHandler.get().isClientTimeStopped()) {
            ci.cancel();
        } else {
            // Resetting here as well clears the freeze even on ticks without a weather render.
            sweetmagictinker$resetWeatherFreeze();
        }
    }

    // While client time is stopped, pin the tick counter and partial tick seen by
    // renderSnowAndRain; the live tick counter is restored at RETURN.
    @ModifyVariable(method = "renderSnowAndRain", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float sweetmagictinker$freezeRainRenderPartialTick(float partialTick) {
        if (!TimeDataHandler.get().isClientTimeStopped()) {
            sweetmagictinker$resetWeatherFreeze();
            return partialTick;
        }

        if (!sweetmagictinker$hasFrozenWeatherTick) {
            sweetmagictinker$frozenWeatherTick = f_109477_;
            // Clamped into 0..1, so 1.3 becomes 1.0 and the pinned value stays a valid fraction.
            sweetmagictinker$frozenWeatherPartialTick = Math.max(0.0f, Math.min(1.0f, partialTick));
            sweetmagictinker$hasFrozenWeatherTick = true;
        }

        // The live value is saved on every frozen frame because f_109477_ can advance between
        // frames. Swapping in the captured value makes every frozen frame draw the same weather.
        sweetmagictinker$liveWeatherTick = f_109477_;
        f_109477_ = sweetmagictinker$frozenWeatherTick;
        sweetmagictinker$renderingFrozenWeather = true;
        return sweetmagictinker$frozenWeatherPartialTick;
    }

    @Inject(method = "renderSnowAndRain", at = @At("RETURN"))
    private void sweetmagictinker$restoreRainRenderTick(LightTexture lightTexture,
                                                        float partialTick,
                                                        double cameraX,
                                                        double cameraY,
                                                        double cameraZ,
                                                        CallbackInfo ci) {
        // Guarded by the flag, so unfrozen renders leave the counter untouched.
        if (sweetmagictinker$renderingFrozenWeather) {
            f_109477_ = sweetmagictinker$liveWeatherTick;
            sweetmagictinker$renderingFrozenWeather = false;
        }
    }

    @Unique
    private void sweetmagictinker$resetWeatherFreeze() {
        // Clears both flags but keeps the stored ticks. With hasFrozenWeatherTick false, the next
        // frozen frame overwrites them.
        sweetmagictinker$hasFrozenWeatherTick = false;
        sweetmagictinker$renderingFrozenWeather = false;
    }
}
