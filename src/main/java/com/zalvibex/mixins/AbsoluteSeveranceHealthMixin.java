/*
 * Redirects vanilla getHealth reads on living entities through the absolute-severance value kept
 * by LivingEntityUtil. When a protected value exists, the hook reads the synced health entry
 * directly and clamps it. If the stored entry is higher than the clamped value, it writes the
 * clamped value back, then returns that value instead of running vanilla. A per-instance flag and
 * the utility's raw-read marker keep nested getHealth calls from re-entering the hook.
 */
package com.zalvibex.mixins;

import com.zalvibex.util.LivingEntityUtil;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 绝对切断保护：让原版血量读取走同一条受保护路径。
 */
@Mixin(LivingEntity.class)
public class AbsoluteSeveranceHealthMixin {

    /**
     * Per-entity reentrancy guard, set only while the hook body runs and cleared in finally so a
     * thrown exception cannot leave the hook permanently skipped for this entity.
     */
    private boolean sweetmagictinker$inGetHealth = false;

    @Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$onGetHealth(CallbackInfoReturnable<Float> cir) {
        // Skipping here lets nested or raw reads fall through to vanilla getHealth instead of
        // recursing back into this hook.
        if (sweetmagictinker$inGetHealth || LivingEntityUtil.isRawHealthReadInProgress()) {
            return;
        }
        sweetmagictinker$inGetHealth = true;
        try {
            LivingEntity self = (LivingEntity) (Object) this;
            float protectedHealth = LivingEntityUtil.getAbsoluteSeveranceHealth(self);
            // A NaN result means there is no protected value, and a null accessor means the synced
            // entry cannot be read, so either case leaves vanilla to answer.
            if (Float.isNaN(protectedHealth) || LivingEntityUtil.DATA_HEALTH_ID == null) {
                return;
            }

            float syncedHealth = self.m_20088_().m_135370_(LivingEntityUtil.DATA_HEALTH_ID);
            float presentedHealth = LivingEntityUtil.clampAbsoluteSeveranceHealth(self, syncedHealth);
            // This only ever lowers the stored entry: if the clamp turns a synced 20 into 8, then
            // 8 is written back, while a clamp that returns the synced value writes nothing.
            if (syncedHealth > presentedHealth) {
                LivingEntityUtil.forceSetAbsoluteSeveranceDataHealth(self, presentedHealth);
            }
            cir.setReturnValue(presentedHealth);
            cir.cancel();
        } finally {
            sweetmagictinker$inGetHealth = false;
        }
    }
}
