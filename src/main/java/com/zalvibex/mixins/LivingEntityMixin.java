/*
 * Hooks LivingEntity's tick, hurt sound, health writes, healing, save-data loading, effect
 * application and attack checks so that entities covered by InvincibleTargetPolicy,
 * GenesisPurityPolicy, InvincibleState or the severance-health rules in LivingEntityUtil keep
 * their health and shed harmful effects. Health writes pass three filters in a fixed order: a
 * frozen health value first, then the severance cap, then the no-loss rule for players, and an
 * earlier filter that cancels returns before the later ones run. Harmful effects are refused at
 * addEffect, canBeAffected and forceAddEffect. Any that still land are purged in onEffectAdded and
 * onEffectUpdated, and again every server-side tick.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.GenesisPurityPolicy;
import com.zalvibex.effect.InvincibleState;
import com.zalvibex.effect.InvincibleTargetPolicy;
import com.zalvibex.effect.ModEffects;
import com.zalvibex.util.LivingEntityUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The priority is Integer.MAX_VALUE, the highest value a mixin can declare.
 */
@Mixin(value = LivingEntity.class, priority = 2147483647)
public abstract class LivingEntityMixin {
    /**
     * Shadowed LivingEntity field, zeroed every tick for presentation-protected entities.
     */
    @Shadow
    protected float f_20898_;

    @Inject(method = "tick", at = @At("TAIL"))
    private void sweetmagictinker$clearInvincibleHurtPresentation(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a LivingEntity subtype
        // at compile time.
        LivingEntity entity = (LivingEntity) (Object) this;
        // Zeroing at TAIL runs after vanilla tick has updated these fields, so protected entities
        // end every tick with them cleared.
        if (InvincibleTargetPolicy.isPresentationProtected(entity)) {
            entity.f_20916_ = 0;
            entity.f_20917_ = 0;
            this.f_20898_ = 0.0F;
        }
        // Purging runs only when the level's f_46443_ flag is false, under either policy, so
        // effects that slipped past the entry hooks are removed once per tick.
        if (!entity.m_9236_().f_46443_ && (InvincibleTargetPolicy.isProtected(entity) || GenesisPurityPolicy.isActive(entity))) {
            LivingEntityUtil.forceRemoveAllNegativeEffects(entity);
        }
    }

    @Inject(method = "playHurtSound", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyInvincibleHurtSound(DamageSource source, CallbackInfo ci) {
        // Cancelling at HEAD suppresses only the sound; the damage itself is not handled here.
        if (InvincibleTargetPolicy.isPresentationProtected((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }

    /**
     * 在生命值写入入口拦截：冻结生命值、绝对断绝上限、以及无敌/生命锁定玩家的掉血。
     */
    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void onhSetHealth(float pHealth, CallbackInfo ci) {
        LivingEntity selfEntity = (LivingEntity) (Object) this;
        // A non-finite frozen value means no freeze. When it is finite, any write of a different
        // or non-finite value is dropped, so frozen 10.0 with pHealth 10.0 passes. Float.compare
        // treats 0.0 and -0.0 as different.
        float frozenHealth = InvincibleState.frozenHealth(selfEntity);
        if (Float.isFinite(frozenHealth) && (!Float.isFinite(pHealth) || Float.compare(pHealth, frozenHealth) != 0)) {
            ci.cancel();
            return;
        }
        // NaN means no severance cap. A request above the clamped value has the clamped value
        // written through the utility instead and is cancelled. Writes at or below the cap fall
        // through to the player check and to vanilla.
        float severanceHealth = LivingEntityUtil.getAbsoluteSeveranceHealth(selfEntity);
        if (!Float.isNaN(severanceHealth)) {
            float capped = LivingEntityUtil.clampAbsoluteSeveranceHealth(selfEntity, pHealth);
            if (pHealth > capped) {
                LivingEntityUtil.forceSetAbsoluteSeveranceDataHealth(selfEntity, capped);
                ci.cancel();
                return;
            }
        }

        // Only players already added to the world are guarded. With the invincible state or
        // HEALTH_LOCK, a write below the current m_21223_ value is cancelled, so current 20.0 and
        // pHealth 15.0 give a difference of 5.0 and are refused. Raising health is allowed.
        if (selfEntity instanceof Player player && player.isAddedToWorld()) {
            boolean hasFlag = InvincibleState.isActive(selfEntity) ||
                    selfEntity.m_21023_(ModEffects.HEALTH_LOCK.get());
            if (hasFlag) {
                float healthDiff = player.m_21223_() - pHealth;
                if (healthDiff > 0) {
                    ci.cancel(); // 拒绝生命值降低
                }
                if (player.m_21224_()) {
                    return;
                }
            }
        }
    }

    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$blockAbsoluteSeveranceHeal(float amount, CallbackInfo ci) {
        LivingEntity selfEntity = (LivingEntity) (Object) this;
        // Under a severance cap, healing is refused outright and the stored health is clamped
        // again, so heal never raises health past the cap.
        if (LivingEntityUtil.hasAbsoluteSeveranceHealth(selfEntity)) {
            LivingEntityUtil.enforceAbsoluteSeveranceHealth(selfEntity);
            ci.cancel();
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void sweetmagictinker$afterReadAbsoluteSeveranceData(CompoundTag pCompound, CallbackInfo ci) {
        // Clamps again after NBT load, at TAIL so the health value just read is covered.
        LivingEntityUtil.enforceAbsoluteSeveranceHealth((LivingEntity) (Object) this);
    }

    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void onhAddEffect(MobEffectInstance pEffectInstance, Entity pEntity,
            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity selfEntity = (LivingEntity) (Object) this;
        // Returning false reports the effect as not added without running vanilla's insertion.
        if (InvincibleTargetPolicy.blocksHarmfulEffect(selfEntity, pEffectInstance)
                || GenesisPurityPolicy.blocksHarmfulEffect(selfEntity, pEffectInstance)) {
            cir.setReturnValue(false);
            return;
        }
        if (selfEntity instanceof Player player && player.isAddedToWorld()) {
            if (player.m_21224_()) {
                return;
            }
            return;
        }
    }

    @Inject(method = "canBeAffected", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyHarmfulEffect(MobEffectInstance effect,
            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Covers callers that query canBeAffected separately from addEffect.
        if (InvincibleTargetPolicy.blocksHarmfulEffect(self, effect)
                || GenesisPurityPolicy.blocksHarmfulEffect(self, effect)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "forceAddEffect", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyForcedHarmfulEffect(MobEffectInstance effect, Entity source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Separate guard for the forced path, cancelled before the method body runs.
        if (InvincibleTargetPolicy.blocksHarmfulEffect(self, effect)
                || GenesisPurityPolicy.blocksHarmfulEffect(self, effect)) {
            ci.cancel();
        }
    }

    @Inject(method = "onEffectAdded", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$purgeAddedHarmfulEffect(MobEffectInstance effect, Entity source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // If a blocked effect reached the entity anyway, every negative effect is stripped and the
        // vanilla callback body is skipped.
        if (InvincibleTargetPolicy.blocksHarmfulEffect(self, effect)
                || GenesisPurityPolicy.blocksHarmfulEffect(self, effect)) {
            LivingEntityUtil.forceRemoveAllNegativeEffects(self);
            ci.cancel();
        }
    }

    @Inject(method = "onEffectUpdated", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$purgeUpdatedHarmfulEffect(MobEffectInstance effect, boolean reapply,
            Entity source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Same purge when a blocked effect is updated or reapplied.
        if (InvincibleTargetPolicy.blocksHarmfulEffect(self, effect)
                || GenesisPurityPolicy.blocksHarmfulEffect(self, effect)) {
            LivingEntityUtil.forceRemoveAllNegativeEffects(self);
            ci.cancel();
        }
    }

    @Inject(method = "canAttack(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$denyInvincibleAttackTarget(LivingEntity target,
            CallbackInfoReturnable<Boolean> cir) {
        // Checks only the target, so any living entity is told it cannot attack a target the
        // policy blocks.
        if (InvincibleTargetPolicy.blocksAttack(target)) {
            cir.setReturnValue(false);
        }
    }
}
