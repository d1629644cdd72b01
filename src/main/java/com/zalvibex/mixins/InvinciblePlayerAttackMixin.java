/*
 * Adds two HEAD hooks on Player: one skips animateHurt for presentation-protected players, the
 * other skips attack when InvincibleTargetPolicy.blocksAttack accepts the target.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Player.class, priority = Integer.MAX_VALUE)
public abstract class InvinciblePlayerAttackMixin
{
    /**
     * The check is on the player being animated, not on an attacker; the yaw argument plays no
     * part.
     */
    @Inject(method = "animateHurt", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyDirectHurtAnimation(final float yaw, final CallbackInfo ci)
    {
        if (InvincibleTargetPolicy.isPresentationProtected((Player) (Object) this))
            ci.cancel();
    }

    /**
     * Cancelling at HEAD returns before any of attack's body runs, so item callbacks inside it are
     * never reached for a blocked target.
     */
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyAttackBeforeItemCallbacks(
            final Entity target,
            final CallbackInfo ci)
    {
        if (InvincibleTargetPolicy.blocksAttack(target))
        {
            ci.cancel();
        }
    }
}
