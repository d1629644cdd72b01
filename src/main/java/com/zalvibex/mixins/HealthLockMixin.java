/*
 * Locks living-entity health while InvincibleState is active or the HEALTH_LOCK effect is present,
 * applied at the highest mixin priority. A finite frozen value from InvincibleState pins health
 * writes, health reads and max health to exactly that value. Without a frozen value, the lock
 * keeps health from dropping below max health. Damage entry points and death are cancelled, and
 * death restores health. Saving writes the locked value and loading resets health to max, where a
 * non-finite frozen value counts as no freeze.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleState;
import com.zalvibex.effect.ModEffects;
import com.zalvibex.util.LivingEntityUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * HealthLockMixin     ——     血量锁定Mixin
 * 拦截 LivingEntity 的血量修改、受伤、死亡方法
 * 当实体拥有 "锁定血量" 效果或处于无敌状态时阻止血量变化
 *
 * 覆盖范围：setHealth / hurt / die / actuallyHurt / getHealth / getMaxHealth / isDeadOrDying / save / load
 */
@Mixin(value = LivingEntity.class, priority = Integer.MAX_VALUE)
public abstract class HealthLockMixin {

	/**
	 * Returns true when the entity is invincible or carries the lock effect; the effect is only
	 * queried when the registered effect resolves to non-null.
	 */
	@Unique
	private boolean sweetmagictinker$hasHealthLockEffect(LivingEntity entity) {
		MobEffect healthLockEffect = ModEffects.HEALTH_LOCK.get();
		return InvincibleState.isActive(entity)
				|| (healthLockEffect != null && entity.m_21023_(healthLockEffect));
	}

	// 拦截 hurt() —— 受伤时
	@Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
	private void onHurt(DamageSource pSource, float pAmount, CallbackInfoReturnable<Boolean> cir) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (sweetmagictinker$hasHealthLockEffect(entity)) {
			// Returning false reports the hit as not applied, and cancelling at HEAD keeps vanilla
			// from doing any damage handling.
			cir.setReturnValue(false);
			cir.cancel();
		}
	}

	// 拦截 setHealth() —— 设置血量时
	@Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
	private void ontSetHealth(float pHealth, CallbackInfo ci) {
		LivingEntity entity = (LivingEntity) (Object) this;
		float frozenHealth = InvincibleState.frozenHealth(entity);
		// The frozen tier is checked first, so the lock branch below applies only without a finite
		// frozen value; for example, frozen 12 admits setHealth(12) but cancels 11.9, 20 or NaN.
		if (Float.isFinite(frozenHealth)) {
			// 仅当显式写入完全等于当前冻结值时才放行。
			if (!Float.isFinite(pHealth) || Float.compare(pHealth, frozenHealth) != 0) {
				ci.cancel();
			}
		} else if (sweetmagictinker$hasHealthLockEffect(entity)) {
			float maxHealth = entity.m_21233_();
			// The plain lock blocks only decreases: with max 20, setHealth(15) is cancelled, while
			// setHealth(20) or setHealth(25) reaches vanilla.
			if (pHealth < maxHealth) {
				ci.cancel();
			}
		}
	}

	// 拦截 die() —— 死亡时阻止并恢复血量
	@Inject(method = "die", at = @At("HEAD"), cancellable = true)
	private void onDie(DamageSource pSource, CallbackInfo ci) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (sweetmagictinker$hasHealthLockEffect(entity)) {
			ci.cancel();
			float frozenHealth = InvincibleState.frozenHealth(entity);
			// Health is restored through setHealth, which the hook above admits because the value
			// equals the frozen health or is at max.
			entity.m_21153_(Float.isFinite(frozenHealth) ? frozenHealth : entity.m_21233_());
		}
	}

	// 存档时记录血量
	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void onSaveAdditionalData(CompoundTag tag, CallbackInfo ci) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (sweetmagictinker$hasHealthLockEffect(entity)) {
			float frozenHealth = InvincibleState.frozenHealth(entity);
			// Overwrites the Health key that vanilla has already written, so the save holds the
			// frozen or max value rather than the current one.
			tag.m_128350_("Health", Float.isFinite(frozenHealth) ? frozenHealth : entity.m_21233_());
		}
	}

	// 读档时恢复血量
	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void onReadAdditionalData(CompoundTag tag, CallbackInfo ci) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (sweetmagictinker$hasHealthLockEffect(entity)) {
			try {
				// Runs after vanilla has loaded the saved health; because getMaxHealth returns the
				// frozen value while frozen, this write also passes the exact-equality setHealth
				// check, and exceptions are printed so loading continues.
				entity.m_21153_(entity.m_21233_());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 拦截 getHealth() —— 返回读取时已经重新冻结的血量
	@Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
	private void ontGetHealth(CallbackInfoReturnable<Float> cir) {
		// Reads marked raw by LivingEntityUtil go straight to vanilla getHealth, bypassing both
		// tiers.
		if (LivingEntityUtil.isRawHealthReadInProgress()) {
			return;
		}
		LivingEntity entity = (LivingEntity) (Object) this;
		// A finite result from repairBeforeRead is returned as health; otherwise the lock tier
		// alone reports max health.
		float frozenHealth = InvincibleState.repairBeforeRead(entity);
		if (Float.isFinite(frozenHealth)) {
			cir.setReturnValue(frozenHealth);
			cir.cancel();
		} else if (sweetmagictinker$hasHealthLockEffect(entity)) {
			cir.setReturnValue(entity.m_21233_());
			cir.cancel();
		}
	}

	/** 冻结期间最大生命值返回冻结血量。 */
	@Inject(method = "getMaxHealth", at = @At("HEAD"), cancellable = true)
	private void sweetmagictinker$getFrozenMaxHealth(CallbackInfoReturnable<Float> cir) {
		// Makes max health equal the frozen value, so anything that fills health to max, including
		// the restore paths in this class, lands on the frozen value.
		float frozenHealth = InvincibleState.frozenHealth((LivingEntity) (Object) this);
		if (Float.isFinite(frozenHealth)) {
			cir.setReturnValue(frozenHealth);
			cir.cancel();
		}
	}

	/** 无敌状态下不暴露濒死或死亡判定，并清除死亡标记与死亡计时。 */
	@Inject(method = "isDeadOrDying", at = @At("HEAD"), cancellable = true)
	private void sweetmagictinker$blockFrozenDeathState(CallbackInfoReturnable<Boolean> cir) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (InvincibleState.isActive(entity)) {
			// Only the InvincibleState tier reaches here, not the lock effect alone, and both
			// fields are reset on every check, not just once.
			entity.f_20890_ = false;
			entity.f_20919_ = 0;
			cir.setReturnValue(false);
			cir.cancel();
		}
	}

	// 拦截 actuallyHurt() —— 实际扣血逻辑
	@Inject(method = "actuallyHurt", at = @At("HEAD"), cancellable = true)
	private void onActuallyHurt(DamageSource source, float amount, CallbackInfo ci) {
		LivingEntity entity = (LivingEntity) (Object) this;
		// Cancelling here as well as in hurt means no health is deducted even when actuallyHurt is
		// invoked directly.
		if (sweetmagictinker$hasHealthLockEffect(entity)) {
			ci.cancel();
		}
	}
}
