/*
 * Adds two HEAD hooks to the SweetMagic AbstractMagicShot class, both keyed on
 * InvincibleTargetPolicy.blocksAttack: reckonBullet returns early for a blocked target, and
 * canTargetEffect reports false for one. remap is false on the class and on both injections, so
 * the method names are used as written instead of being mapped.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sweetmagic.init.entity.projectile.AbstractMagicShot;

@Mixin(value = AbstractMagicShot.class, remap = false, priority = Integer.MAX_VALUE)
public abstract class InvincibleSweetMagicProjectileMixin
{
    /**
     * Cancelling here skips the whole reckonBullet body for that target, so turnRate is never used
     * toward it.
     */
    @Inject(method = "reckonBullet", at = @At("HEAD"), cancellable = true, remap = false)
    private void sweetmagictinker$stopTrackingInvincibleTarget(
            final Entity target,
            final float turnRate,
            final CallbackInfo ci)
    {
        if (InvincibleTargetPolicy.blocksAttack(target))
        {
            ci.cancel();
        }
    }

    /**
     * The owner argument plays no part: a blocked target yields false whoever owns the shot, and
     * other targets fall through to the original check.
     */
    @Inject(method = "canTargetEffect", at = @At("HEAD"), cancellable = true, remap = false)
    private void sweetmagictinker$denyMagicTargetEffect(
            final LivingEntity target,
            final Entity owner,
            final CallbackInfoReturnable<Boolean> cir)
    {
        if (InvincibleTargetPolicy.blocksAttack(target))
        {
            cir.setReturnValue(false);
        }
    }
}
