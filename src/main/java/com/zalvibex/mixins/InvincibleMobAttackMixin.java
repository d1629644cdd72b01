/*
 * Makes Mob.doHurtTarget return false without running its body when
 * InvincibleTargetPolicy.blocksAttack accepts the target.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Mob.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleMobAttackMixin
{
    /**
     * Cancelling at HEAD skips the whole method, including any fire or knockback it would apply,
     * and callers see false as a failed hit.
     */
    @Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyAttackBeforeFireAndKnockback(
            final Entity target,
            final CallbackInfoReturnable<Boolean> cir)
    {
        if (InvincibleTargetPolicy.blocksAttack(target))
            cir.setReturnValue(false);
    }
}
