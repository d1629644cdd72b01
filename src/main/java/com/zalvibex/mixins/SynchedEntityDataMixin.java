/*
 * Filters every SynchedEntityData.set call that targets LivingEntityUtil.DATA_HEALTH_ID and leaves
 * all other accessors untouched. The owning entity is found by reflection, and the checks run in
 * this order. A finite frozen health from InvincibleState rejects any other value. The internal
 * write flag lets the value through. The HEALTH_LOCK effect rejects it. Otherwise, a value above
 * clampAbsoluteSeveranceHealth is replaced by forcing the clamped value.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleState;
import com.zalvibex.effect.ModEffects;
import com.zalvibex.util.LivingEntityUtil;

import java.lang.reflect.Field;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guards writes to the living entity health data field.
 */
@Mixin(value = SynchedEntityData.class, priority = Integer.MAX_VALUE)
public abstract class SynchedEntityDataMixin {

    @Inject(
        method = "set(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private <T> void ontSet(EntityDataAccessor<T> pAccessor, T pValue, CallbackInfo ci) {
        // 只拦截 HEALTH 字段
        if (LivingEntityUtil.DATA_HEALTH_ID == null || !pAccessor.equals(LivingEntityUtil.DATA_HEALTH_ID)) {
            return;
        }

        // 尝试获取当前实体
        LivingEntity entity = getEntityFromData();
        // The frozen check comes before the internal-write check, so even internal writes cannot
        // change a frozen health; a NaN or infinite frozenHealth disables it.
        float frozenHealth = InvincibleState.frozenHealth(entity);
        if (Float.isFinite(frozenHealth)) {
            if (pValue instanceof Number number) {
                float incomingHealth = number.floatValue();
                // NaN or infinite incoming values are rejected too. With a frozen health of 20.0,
                // only exactly 20.0 passes, and 19.5 is cancelled.
                if (!Float.isFinite(incomingHealth) || Float.compare(incomingHealth, frozenHealth) != 0) {
                    ci.cancel();
                    return;
                }
            }
        }

        // 如果是内部写入，允许通过
        if (LivingEntityUtil.WriteFlag.isInternalWrite()) {
            return;
        }

        if (entity != null && entity.m_21023_((MobEffect) ModEffects.HEALTH_LOCK.get())) {
            ci.cancel();
            return;
        }

        // 检查实体是否受保护，超出上限时改写为限制后的生命值
        if (entity != null && pValue instanceof Number number) {
            float incomingHealth = number.floatValue();
            float safeHealth = LivingEntityUtil.clampAbsoluteSeveranceHealth(entity, incomingHealth);
            if (incomingHealth > safeHealth) {
                // The clamped value is written by forceSetAbsoluteSeveranceDataHealth and the
                // original set is cancelled. Values at or below the clamp pass through: with a
                // clamp of 10, an incoming 15 writes 10, and an incoming 8 is set as is.
                LivingEntityUtil.forceSetAbsoluteSeveranceDataHealth(entity, safeHealth);
                ci.cancel();
            }
        }
    }

    /**
     * 通过反射获取 SynchedEntityData 关联的实体
     */
    private LivingEntity getEntityFromData() {
        try {
            // 依次尝试开发环境字段名与混淆字段名
            String[] fieldNames = {"entity", "f_135344_"};

            // A missing field name moves on to the next one. Any other failure ends the search,
            // and a non-LivingEntity value is skipped; both lead to null.
            for (String name : fieldNames) {
                try {
                    Field entityField = SynchedEntityData.class.getDeclaredField(name);
                    entityField.setAccessible(true);
                    Object obj = entityField.get(this);
                    if (obj instanceof LivingEntity) {
                        return (LivingEntity) obj;
                    }
                } catch (NoSuchFieldException ignored) {
                    // 字段名不同，试下一个
                }
            }
        } catch (Exception ignored) {
            // 静默处理
        }
        return null;
    }
}
