/*
 * Once a living entity's dropAllDeathLoot has returned, this passes the entity to
 * EndingDeathDropRecovery so the recovery logic learns the drop hook completed.
 */
package com.zalvibex.mixins;

import com.zalvibex.health.EndingDeathDropRecovery;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 死亡掉落完成后通知掉落恢复逻辑。
 */
@Mixin(LivingEntity.class)
public abstract class EndingDropObservationMixin {

    /**
     * Injected at RETURN, so the notification fires only when dropAllDeathLoot finishes normally,
     * not when it throws.
     */
    @Inject(method = "dropAllDeathLoot", at = @At("RETURN"))
    private void sweetmagictinker$observeDropHook(DamageSource damageSource, CallbackInfo ci) {
        EndingDeathDropRecovery.observeCompletedDropHook((LivingEntity) (Object) this);
    }
}
