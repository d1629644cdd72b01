/*
 * Makes TargetingConditions.test return false for a target that
 * InvincibleTargetPolicy.blocksAttack accepts, but only on conditions whose f_148348_ flag is set.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TargetingConditions.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleTargetingConditionsMixin
{
    /**
     * Shadowed final flag, read on every test call.
     */
    @Shadow @Final private boolean f_148348_;

    @Inject(method = "test", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyCombatCandidate(
            final LivingEntity attacker,
            final LivingEntity target,
            final CallbackInfoReturnable<Boolean> cir)
    {
        // The flag is checked first, so blocksAttack is not called at all when it is false and
        // test runs unchanged; the attacker argument is never consulted.
        if (this.f_148348_ && InvincibleTargetPolicy.blocksAttack(target))
            cir.setReturnValue(false);
    }
}
