/*
 * Skips a LevelTicks container's scheduled-tick processing whenever TimeDataHandler freezes fluids
 * or block random ticks. The same check applies to every LevelTicks instance, so either flag
 * pauses whichever container is ticking.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.ticks.LevelTicks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelTicks.class)
public abstract class MixinLevelTicksTimeStop {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseScheduledTicks(long gameTime, int maxTicks, BiConsumer<BlockPos, Object> ticker, CallbackInfo ci) {
        TimeDataHandler data = TimeDataHandler.get();
        if (data.isFreezeFluids() || data.isFreezeBlockRandomTicks()) {
            ci.cancel();
        }
    }
}
