/*
 * While InvincibleState is active for a ServerPlayer, cancels any setCamera call whose camera is
 * not the player itself, so the camera is left as it was.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerPlayer.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleServerCameraMixin
{
    @Inject(method = "setCamera", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$keepPlayerCamera(final Entity camera, final CallbackInfo ci)
    {
        final ServerPlayer player = (ServerPlayer) (Object) this;

        // Reference comparison: passing the player itself goes through, while a null camera
        // differs from the player and is also cancelled while the state is active.
        if (InvincibleState.isActive(player) && camera != player)
            ci.cancel();
    }
}
