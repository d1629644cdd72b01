/*
 * Decides whether a living entity's health has settled at a target value. verify reads m_21223_
 * three times through HealthLedgerWriteContext.callTrusted and three times directly, reads the
 * m_6084_, m_21224_ and f_20890_ flags both ways, and re-reads health after each set of flags;
 * verifyAuthoritative uses direct reads only and also requires m_6103_ near zero. Any thrown error
 * yields false.
 */
package com.zalvibex.health;

import net.minecraft.world.entity.LivingEntity;

/**
 * Health rewrites require agreement from the vanilla dispatcher and both
 * synchronised accessors. A single mirror update is intentionally not a win.
 */
final class HealthRewriteVerifier {
    /**
     * Targets at or below this are checked as the dead case, where both views must report not
     * m_6084_ and dying.
     */
    private static final float EPSILON = 0.05F;
    private static final int REQUIRED_STABLE_READS = 3;

    private HealthRewriteVerifier() {
    }

    static boolean verify(LivingEntity entity, float target) {
        if (entity == null || !Float.isFinite(target)) {
            return false;
        }
        // Counting stops at the first mismatch, so a reader passes only when three consecutive
        // reads all match.
        int trustedMatchingReads = 0;
        for (int read = 0; read < REQUIRED_STABLE_READS; read++) {
            float value = readTrustedHealth(entity);
            if (!approximately(value, target)) {
                break;
            }
            trustedMatchingReads++;
        }
        boolean trustedAlive;
        boolean trustedDying;
        try {
            // Both flags are taken inside one callTrusted call and returned as an array, because
            // the lambda cannot assign the outer locals.
            boolean[] physicalState = HealthLedgerWriteContext.callTrusted(entity, () -> new boolean[]{
                    entity.m_6084_(),
                    entity.m_21224_() || entity.f_20890_});
            trustedAlive = physicalState[0];
            trustedDying = physicalState[1];
        } catch (Throwable ignored) {
            return false;
        }
        if (!approximately(readTrustedHealth(entity), target)) {
            // The physical value changed while it was being classified.
            // Do not grant success or reconcile.
            return false;
        }
        int ordinaryMatchingReads = 0;
        for (int read = 0; read < REQUIRED_STABLE_READS; read++) {
            float value = readOrdinaryHealth(entity);
            if (!approximately(value, target)) {
                break;
            }
            ordinaryMatchingReads++;
        }
        boolean ordinaryAlive;
        boolean ordinaryDying;
        // The same flags are read here outside callTrusted, to compare with the callTrusted view.
        try {
            ordinaryAlive = entity.m_6084_();
            ordinaryDying = entity.m_21224_() || entity.f_20890_;
        } catch (Throwable ignored) {
            return false;
        }
        if (!approximately(readOrdinaryHealth(entity), target)) {
            // The observable value changed. Never declare victory from a
            // momentarily stable read.
            return false;
        }
        // With target 0, both read counts must be 3 and both views must be not alive and dying; a
        // living entity reading 0.04 matches the health but still fails.
        if (target <= EPSILON) {
            return trustedMatchingReads == REQUIRED_STABLE_READS
                    && ordinaryMatchingReads == REQUIRED_STABLE_READS
                    && !trustedAlive && trustedDying
                    && !ordinaryAlive && ordinaryDying;
        }
        // With target 20 the tolerance is 0.05, so reads of 19.96 pass and 19.9 fails; the entity
        // must also be alive and not dying in both views.
        return trustedMatchingReads == REQUIRED_STABLE_READS
                && ordinaryMatchingReads == REQUIRED_STABLE_READS
                && trustedAlive && !trustedDying
                && ordinaryAlive && !ordinaryDying;
    }

    /**
     * Verifies only the ordinary health accessor: stable matching reads, a
     * living non-dying entity and zero absorption. Unlike {@link #verify},
     * no trusted reads are compared.
     */
    static boolean verifyAuthoritative(LivingEntity entity, float target) {
        if (entity == null || !Float.isFinite(target)) {
            return false;
        }
        int matchingReads = 0;
        try {
            for (int read = 0; read < REQUIRED_STABLE_READS; read++) {
                // The break leaves matchingReads below 3 on any mismatch.
                if (!approximately(entity.m_21223_(), target)) {
                    break;
                }
                matchingReads++;
            }
            boolean alive = entity.m_6084_();
            boolean dying = entity.m_21224_() || entity.f_20890_;
            float absorption = entity.m_6103_();
            // The final health re-read after the flags catches a value that moved during sampling.
            if (!approximately(absorption, 0.0F)
                    || !approximately(entity.m_21223_(), target)) {
                return false;
            }
            return matchingReads == REQUIRED_STABLE_READS && alive && !dying;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Non-finite results and thrown errors become NaN, which approximately never matches, so they
     * count as a mismatch.
     */
    private static float readTrustedHealth(LivingEntity entity) {
        try {
            float value = HealthLedgerWriteContext.callTrusted(entity, entity::m_21223_);
            return Float.isFinite(value) ? value : Float.NaN;
        } catch (Throwable ignored) {
            return Float.NaN;
        }
    }

    /**
     * Same NaN rule as readTrustedHealth, without the callTrusted wrapper.
     */
    private static float readOrdinaryHealth(LivingEntity entity) {
        try {
            float value = entity.m_21223_();
            return Float.isFinite(value) ? value : Float.NaN;
        } catch (Throwable ignored) {
            return Float.NaN;
        }
    }

    /**
     * Tolerance is the larger of 0.05 and 0.2% of the target: target 100 allows 0.2, target 20
     * allows 0.05.
     */
    private static boolean approximately(float left, float right) {
        return Float.isFinite(left) && Float.isFinite(right)
                && Math.abs(left - right) <= Math.max(0.05F, Math.abs(right) * 0.002F);
    }
}
