/*
 * Freezes particles while client time is stopped. Cancelling tick stops particles from advancing.
 * The partial tick passed to render is pinned to the value seen on the first render after the
 * stop, so interpolated positions stay still between frames. The two unique fields hold that
 * pinned value and whether it has been captured. Both tick and render clear the flag whenever time
 * is running, so the next stop captures a fresh value.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pauses particle simulation while client time is stopped.
 */
@Mixin(ParticleEngine.class)
public abstract class MixinParticleEngineTimeStop {

    /**
     * False means the next render while stopped captures a new partial tick.
     */
    @Unique
    private boolean sweetmagictinker$hasFrozenParticlePartialTick = false;

    @Unique
    private float sweetmagictinker$frozenParticlePartialTick = 0.0F;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseParticles(CallbackInfo ci) {
        if (TimeDataHandler.get().isClientTimeStopped()) {
            ci.cancel();
        } else {
            this.sweetmagictinker$hasFrozenParticlePartialTick = false;
        }
    }

    /**
     * Rewrites the first float parameter of every method matching render* at entry.
     */
    @ModifyVariable(
            method = "render*",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private float sweetmagictinker$freezeParticlePartialTick(float partialTick) {
        if (!TimeDataHandler.get().isClientTimeStopped()) {
            this.sweetmagictinker$hasFrozenParticlePartialTick = false;
            return partialTick;
        }

        if (!this.sweetmagictinker$hasFrozenParticlePartialTick) {
            // Clamped to the range 0 to 1; for example 1.3 becomes 1.0 and -0.2 becomes 0.0.
            this.sweetmagictinker$frozenParticlePartialTick = Math.max(0.0F, Math.min(1.0F, partialTick));
            this.sweetmagictinker$hasFrozenParticlePartialTick = true;
        }

        return this.sweetmagictinker$frozenParticlePartialTick;
    }
}
