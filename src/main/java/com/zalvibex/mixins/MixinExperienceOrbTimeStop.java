/*
 * Cancels playerTouch at its start while TimeDataHandler reports time stopped, so experience orbs
 * cannot be picked up during the stop and are left in place.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ExperienceOrb.class)
public abstract class MixinExperienceOrbTimeStop {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pausePickup(Player player, CallbackInfo ci) {
        if (TimeDataHandler.get().isTimeStopped()) {
            ci.cancel();
        }
    }
}
