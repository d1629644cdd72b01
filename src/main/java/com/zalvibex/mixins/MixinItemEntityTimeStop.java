/*
 * Cancels playerTouch at its start while TimeDataHandler reports time stopped, so dropped items
 * cannot be picked up during the stop and stay where they are.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class MixinItemEntityTimeStop {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pausePickup(Player player, CallbackInfo ci) {
        if (TimeDataHandler.get().isTimeStopped()) {
            ci.cancel();
        }
    }
}
