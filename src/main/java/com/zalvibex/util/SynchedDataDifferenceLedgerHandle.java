package com.zalvibex.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

/**
 * Writes health for entities that keep it as a synched base value minus a synched loss value,
 * taken from a list of static accessor fields.
 */
record SynchedDataDifferenceLedgerHandle(List<Field> fields) implements HealthLedgerHandle {
    private static final float EPSILON = 0.01F;

    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        // Every value is captured before any write. The rollbacks restore these captured values,
        // not values left by earlier pairs.
        List<SynchedDataSnapshot> snapshots = new ArrayList<>();
        for (Field field : fields) {
            try {
                if (!HealthLedgerReflection.makeAccessible(field, null)) continue;
                Object accessorValue = field.get(null);
                if (!(accessorValue instanceof EntityDataAccessor<?> accessor)) continue;
                Object value = HealthLedgerSynchedData.getValue(entity, accessor);
                snapshots.add(new SynchedDataSnapshot(field, accessor, HealthLedgerLabels.accessorLabel(field), value));
            } catch (Throwable ignored) {
            }
        }
        // Health is modelled as base - loss; pair each base value with matching loss values
        for (SynchedDataSnapshot base : snapshots) {
            if (!(base.value() instanceof Number baseNumber) || !HealthLedgerLabels.isBaseSynchedHealthLabel(base.label())) continue;
            float originalBaseValue = baseNumber.floatValue();
            float baseValue = originalBaseValue;
            float fallbackBaseValue = HealthLedgerRuntime.safeMaxHealth(entity);
            // A non-finite or near-zero base falls back to max health, but only if the target fits
            // under it. Example: base 0, max health 20, target 5 gives base 20 and loss 15.
            if ((!Float.isFinite(baseValue) || baseValue <= EPSILON) && Float.isFinite(fallbackBaseValue)
                    && fallbackBaseValue > EPSILON
                    && targetHealth <= fallbackBaseValue + EPSILON) {
                baseValue = fallbackBaseValue;
            }
            // A target above the base cannot be reached with a non-negative loss.
            if (!Float.isFinite(baseValue) || baseValue <= EPSILON || targetHealth > baseValue + EPSILON) continue;
            for (SynchedDataSnapshot loss : snapshots) {
                if (base == loss
                        || !(loss.value() instanceof Number lossNumber)
                        || !HealthLedgerLabels.isLossSynchedHealthLabel(loss.label())
                        || !HealthLedgerLabels.shareHealthToken(base.label(), loss.label())) {
                    continue;
                }
                float oldLoss = lossNumber.floatValue();
                // Loss pairs outside [-0.01, base + 0.01] are skipped.
                if (!Float.isFinite(oldLoss) || oldLoss < -EPSILON || oldLoss > baseValue + EPSILON) continue;
                float oldComputedHealth = Math.max(0.0F, baseValue - oldLoss);
                // The loss is clamped to [0, base]. Example: base 20 and target 7 give loss 13;
                // base 20 and target -3 give loss 20.
                float newLoss = Math.max(0.0F, Math.min(baseValue, baseValue - targetHealth));
                Object convertedBase = HealthLedgerNumbers.convertNumber(baseNumber, baseValue);
                Object convertedLoss = HealthLedgerNumbers.convertNumber(lossNumber, newLoss);
                boolean baseRecovered = false;
                try {
                    // The base is written only when the fallback replaced it. baseRecovered tells
                    // the rollback to restore the base as well.
                    if (!HealthLedgerRuntime.approximately(originalBaseValue, baseValue)) {
                        HealthLedgerSynchedData.setValue(entity, base.accessor(), convertedBase);
                        HealthLedgerSynchedData.notifyUpdated(entity, base.accessor());
                        baseRecovered = true;
                    }
                    HealthLedgerSynchedData.setValue(entity, loss.accessor(), convertedLoss);
                    HealthLedgerSynchedData.notifyUpdated(entity, loss.accessor());
                    // The death gate is tried only for targets at or below 0.01. Its result is
                    // only logged.
                    boolean gateWritten = targetHealth <= EPSILON && writeSynchedDeathGate(entity, snapshots);
                    Object actualBaseValue = HealthLedgerSynchedData.getValue(entity, base.accessor());
                    float actualBase = actualBaseValue instanceof Number actualBaseNumber ? actualBaseNumber.floatValue() : baseValue;
                    Object actualLossValue = HealthLedgerSynchedData.getValue(entity, loss.accessor());
                    float actualLoss = actualLossValue instanceof Number actualLossNumber ? actualLossNumber.floatValue() : Float.NaN;
                    float afterComputedHealth = Float.isFinite(actualBase) && Float.isFinite(actualLoss)
                            ? Math.max(0.0F, actualBase - actualLoss)
                            : Float.NaN;
                    float afterHealth = HealthLedgerRuntime.safeHealth(entity);
                    // Success is judged by the entity's health. The computed base minus loss is
                    // only logged.
                    boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
                    debug(
                            "synched data difference write base={} loss={} oldBase={} base={} oldLoss={} oldComputed={} target={} newLoss={} afterComputed={} after={} gate={} success={}",
                            base.label(),
                            loss.label(),
                            originalBaseValue,
                            convertedBase,
                            oldLoss,
                            oldComputedHealth,
                            targetHealth,
                            convertedLoss,
                            afterComputedHealth,
                            afterHealth,
                            gateWritten,
                            success
                    );
                    if (success) return true;
                } catch (Throwable error) {
                    debug("synched data difference candidate failed base={} loss={} target={} error={}",
                            base.label(), loss.label(), targetHealth, error.toString());
                }
                // Roll back to the snapshot values before trying the next pair
                try {
                    // This also runs after an exception. It restores the loss, and the base only
                    // when it was written.
                    HealthLedgerSynchedData.setValue(entity, loss.accessor(), loss.value());
                    HealthLedgerSynchedData.notifyUpdated(entity, loss.accessor());
                    if (baseRecovered) {
                        HealthLedgerSynchedData.setValue(entity, base.accessor(), base.value());
                        HealthLedgerSynchedData.notifyUpdated(entity, base.accessor());
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Flips each boolean death-gate value first and returns true if that satisfies the check. If
     * setting the old value back satisfies it instead, the search stops with false. Otherwise it
     * moves on to the next gate.
     */
    private boolean writeSynchedDeathGate(LivingEntity entity, List<SynchedDataSnapshot> snapshots) {
        for (SynchedDataSnapshot snapshot : snapshots) {
            if (!(snapshot.value() instanceof Boolean oldValue) || !HealthLedgerLabels.isDeathGateSynchedLabel(snapshot.label())) continue;
            if (trySynchedDeathGateValue(entity, snapshot, !oldValue)) return true;
            if (trySynchedDeathGateValue(entity, snapshot, oldValue)) return false;
        }
        return false;
    }

    private boolean trySynchedDeathGateValue(LivingEntity entity, SynchedDataSnapshot snapshot, boolean value) {
        try {
            HealthLedgerSynchedData.setValue(entity, snapshot.accessor(), value);
            HealthLedgerSynchedData.notifyUpdated(entity, snapshot.accessor());
            // True when m_6084_ returns false or m_21224_ returns true.
            boolean success = !entity.m_6084_() || entity.m_21224_();
            debug("synched data death gate field={} value={} success={}", snapshot.label(), value, success);
            return success;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void debug(String message, Object... args) {
        HealthLedgerRuntime.debug(message, args);
    }

    private record SynchedDataSnapshot(
            Field field,
            EntityDataAccessor<?> accessor,
            String label,
            Object value
    ) {
    }
}
