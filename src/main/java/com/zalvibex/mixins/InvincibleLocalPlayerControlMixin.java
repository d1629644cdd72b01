/*
 * For a LocalPlayer that InvincibleTargetPolicy treats as presentation-protected, forces
 * isControlledCamera to report true and, after serverAiStep, copies values from f_108618_ back
 * onto the player's own fields and passes f_108572_ to m_6862_.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LocalPlayer.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleLocalPlayerControlMixin
{
    /**
     * Setting a return value at HEAD cancels the original method, so its own checks never run
     * while protection holds; unprotected players get the normal result.
     */
    @Inject(method = "isControlledCamera", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$retainMovementControl(final CallbackInfoReturnable<Boolean> cir)
    {
        if (InvincibleTargetPolicy.isPresentationProtected((LocalPlayer) (Object) this))
            cir.setReturnValue(true);
    }

    /**
     * Running at TAIL means these writes land after whatever serverAiStep did to the same fields,
     * overriding it for protected players.
     */
    @Inject(method = "serverAiStep", at = @At("TAIL"))
    private void sweetmagictinker$restoreConsumedInput(final CallbackInfo ci)
    {
        final LocalPlayer player = (LocalPlayer) (Object) this;

        if (InvincibleTargetPolicy.isPresentationProtected(player))
        {
            player.f_20900_ = player.f_108618_.f_108566_;
            player.f_20902_ = player.f_108618_.f_108567_;
            player.m_6862_(player.f_108618_.f_108572_);
        }
    }
}
