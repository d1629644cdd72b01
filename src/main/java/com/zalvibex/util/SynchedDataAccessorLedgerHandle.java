package com.zalvibex.util;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

/**
 * Writes health through a static EntityDataAccessor held in field, trying each candidate value
 * built from the old value, the before health and the target health.
 */
record SynchedDataAccessorLedgerHandle(Field field) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            // The field is static, so there is no instance to pass.
            if (!HealthLedgerReflection.makeAccessible(field, null)) return false;
            Object accessorValue = field.get(null);
            if (!(accessorValue instanceof EntityDataAccessor<?> accessor)) return false;
            Object oldValue = HealthLedgerSynchedData.getValue(entity, accessor);
            List<Object> candidates = HealthLedgerSynchedData.healthCandidates(oldValue, beforeHealth, targetHealth);
            // An empty candidate list returns before any value is set.
            if (candidates.isEmpty()) return false;
            String label = field.getDeclaringClass().getName() + "." + field.getName();
            // Try each candidate value until the entity reports the target health
            for (Object candidate : candidates) {
                try {
                    HealthLedgerSynchedData.setValue(entity, accessor, candidate);
                    float afterHealth = HealthLedgerRuntime.safeHealth(entity);
                    boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
                    debug("synched data write field={} old={} candidate={} before={} target={} after={} success={}",
                            label,
                            oldValue,
                            candidate,
                            beforeHealth,
                            targetHealth,
                            afterHealth,
                            success);
                    if (success) {
                        // Only the successful candidate is followed by notifyUpdated. Failed
                        // candidates are overwritten by the next one or by oldValue.
                        HealthLedgerSynchedData.notifyUpdated(entity, accessor);
                        return true;
                    }
                } catch (Throwable error) {
                    debug("synched data candidate failed field={} candidate={} error={}", label, candidate, error.toString());
                }
            }
            // When every candidate fails, oldValue is put back without notifyUpdated.
            try {
                HealthLedgerSynchedData.setValue(entity, accessor, oldValue);
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable error) {
            // Failures are logged only for health-like accessor labels.
            if (HealthLedgerLabels.isHealthLabel(HealthLedgerLabels.accessorLabel(field))) {
                debug("synched data write failed field={}.{} error={}",
                        field.getDeclaringClass().getName(),
                        field.getName(),
                        error.toString());
            }
            return false;
        }
    }

    private static void debug(String message, Object... args) {
        HealthLedgerRuntime.debug(message, args);
    }
}
