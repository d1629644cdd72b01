/*
 * Skips ServerLevel.broadcastDamageEvent for any target that InvincibleTargetPolicy.isProtected
 * accepts, so this method sends no damage event for that target.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerLevel.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleServerLevelPresentationMixin
{
    @Inject(method = "broadcastDamageEvent", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyInvincibleDamagePacket(
            final Entity target,
            final DamageSource source,
            final CallbackInfo ci)
    {
        // This uses isProtected, not blocksAttack or isPresentationProtected, so every entity that
        // check covers has the broadcast suppressed whatever the damage source.
        if (InvincibleTargetPolicy.isProtected(target))
        {
            ci.cancel();
        }
    }
}
