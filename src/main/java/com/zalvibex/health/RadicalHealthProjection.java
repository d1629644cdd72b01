package com.zalvibex.health;

import com.zalvibex.agent.SweetMagicTinkerAgentHooks;
import com.zalvibex.agent.SweetMagicTinkerAgentMain;

import net.minecraft.world.entity.LivingEntity;

/**
 * Reversible caller-scoped health projection through the agent's ending
 * health gateway.
 */
public final class RadicalHealthProjection {
    private RadicalHealthProjection() {
    }

    /**
     * Rejects a null entity, a non-finite target and any class without the gateway. A negative
     * target is clamped to 0 before activation.
     */
    public static boolean project(LivingEntity entity, float targetHealth) {
        if (entity == null || !Float.isFinite(targetHealth)
                || !SweetMagicTinkerAgentMain.hasEndingHealthGateway(entity.getClass())) {
            return false;
        }
        // Any other probe result is reported back to the agent, and no projection is activated.
        int observed = probeRuntimeGateway(entity);
        // Every probed accessor must have been observed by the gateway.
        if (observed != 15) {
            SweetMagicTinkerAgentMain.rejectEndingHealthGatewayProbe(entity.getClass(), observed);
            return false;
        }
        return SweetMagicTinkerAgentHooks.activateEndingHealthProjection(entity, Math.max(0.0F, targetHealth));
    }

    /**
     * The probe ends in finally, so it is closed even when an accessor throws. Accessor return
     * values are discarded, and only the probe result matters.
     */
    private static int probeRuntimeGateway(LivingEntity entity) {
        SweetMagicTinkerAgentHooks.beginEndingGatewayProbe(entity);
        int observed;
        try {
            entity.m_21223_();
            entity.m_6103_();
            entity.m_6084_();
            entity.m_21224_();
        } catch (Throwable ignored) {
            // Accessors not reached are missing from the probe result and rejected by the caller.
        } finally {
            observed = SweetMagicTinkerAgentHooks.endEndingGatewayProbe(entity);
        }
        return observed;
    }

    public static void clear(LivingEntity entity) {
        SweetMagicTinkerAgentHooks.clearEndingHealthProjection(entity);
    }

    public static boolean hasOverride(LivingEntity entity) {
        return SweetMagicTinkerAgentHooks.hasEndingHealthProjection(entity);
    }

    /**
     * A caller still inside a projection must keep physical reconciliation
     * open until the projection has been cleared.
     */
    static boolean keepsPhysicalReconciliationOpen(LivingEntity entity) {
        return hasOverride(entity);
    }

    /**
     * NaN from the hooks means no projection, so the original value passes through unchanged.
     */
    public static float resolve(Object object, float originalValue) {
        float projected = SweetMagicTinkerAgentHooks.getEndingHealthProjection(object);
        return Float.isNaN(projected) ? originalValue : projected;
    }
}
