/*
 * Freezes the first-person held-item animation on the client while client time is stopped, by
 * cancelling the renderer's tick and itemUsed. Both hooks share the condition in
 * shouldPauseHandAnimation.
 */
package com.zalvibex.mixins;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class MixinItemInHandRendererTimeStop {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseHandAnimation(CallbackInfo ci) {
        if (shouldPauseHandAnimation()) {
            ci.cancel();
        }
    }

    @Inject(method = "itemUsed", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$pauseUseAnimation(InteractionHand hand, CallbackInfo ci) {
        if (shouldPauseHandAnimation()) {
            ci.cancel();
        }
    }

    /**
     * Pauses only when client time is stopped, m_91087_() has a non-null f_91074_, and
     * TimeDataHandler says that entity can be stopped. The null check comes first, so
     * canClientEntityBeStopped never receives null.
     */
    private static boolean shouldPauseHandAnimation() {
        Minecraft minecraft = Minecraft.m_91087_();
        TimeDataHandler data = TimeDataHandler.get();
        return data.isClientTimeStopped()
                && minecraft.f_91074_ != null
                && data.canClientEntityBeStopped(minecraft.f_91074_);
    }
}
