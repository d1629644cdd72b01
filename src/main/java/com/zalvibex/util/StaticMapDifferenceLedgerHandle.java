/*
 * Sets an entity's health by rewriting its entry in a static loss map when health is computed as a
 * base map value minus a loss map value; the base entry is never changed. The write method reads
 * both maps and requires both sources to give one equal key for the entity, to share a declaring
 * class and key strategy, and (unless dataflowProof is set) to have field labels recognized as a
 * health difference pair. It then derives the loss that should yield the target and writes it into
 * the existing entry. Finally it reads health back and restores the old loss if the result misses
 * the target.
 */
package com.zalvibex.util;

import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.LivingEntity;

/**
 * Persistent source for formulas shaped like baseHealth - loss = targetHealth.
 * The loss map is updated; the remaining base value never changes.
 */
record StaticMapDifferenceLedgerHandle(StaticMapSource baseSource,
                                       StaticMapSource lossSource,
                                       boolean dataflowProof) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            Object baseRoot = HealthLedgerMaps.readStaticMapField(baseSource);
            Object lossRoot = HealthLedgerMaps.readStaticMapField(lossSource);
            if (!(baseRoot instanceof Map<?, ?> baseMap) || !(lossRoot instanceof Map<?, ?> lossMap)) {
                return false;
            }

            Object baseKey = baseSource.mapKey(entity);
            Object lossKey = lossSource.mapKey(entity);
            // Both maps must be indexed by the same key, since the formula pairs the base and loss
            // entries of one entity; a null key leaves no entry to address.
            if (baseKey == null || lossKey == null || !Objects.equals(baseKey, lossKey)) {
                return false;
            }

            String baseName = HealthLedgerLabels.fieldLabel(baseSource.field());
            String lossName = HealthLedgerLabels.fieldLabel(lossSource.field());
            boolean sameClass = baseSource.field().getDeclaringClass() == lossSource.field().getDeclaringClass();
            if (!sameClass
                    || baseSource.keyStrategy() != lossSource.keyStrategy()
                    || (!dataflowProof && !HealthLedgerLabels.isHealthDifferencePair(baseName, lossName, true))) {
                return false;
            }

            Object baseValue = HealthLedgerMaps.readCandidateValue(baseMap, baseKey);
            Object lossValue = HealthLedgerMaps.readCandidateValue(lossMap, lossKey);
            if (!(baseValue instanceof Number baseNumber) || !(lossValue instanceof Number lossNumber)) {
                return false;
            }

            // The new loss is derived from the current base and loss values together with the
            // health before and the target health; a NaN or infinite result is rejected before
            // anything is written.
            float requestedLoss = HealthFormulaValues.formulaLossTarget(baseNumber, lossNumber, beforeHealth, targetHealth);
            if (!Float.isFinite(requestedLoss)) {
                return false;
            }

            // The prior loss value is kept so the entry can be put back if the write does not
            // produce the target health.
            Object previousLoss = HealthLedgerMaps.readValue(lossMap, lossKey);
            boolean written = HealthLedgerMaps.writeExistingEntry(
                    lossMap,
                    lossKey,
                    HealthLedgerNumbers.convertNumber(lossNumber, requestedLoss)
            );
            // Success is judged by reading the entity's health again, not by the map write alone.
            float after = written ? HealthLedgerRuntime.safeHealth(entity) : Float.NaN;
            boolean success = written && HealthLedgerRuntime.approximately(after, targetHealth);
            HealthLedgerRuntime.debug(
                    "map difference write base={} loss={} key={} oldBase={} oldLoss={} target={} newLoss={} written={} after={} success={}",
                    baseName, lossName, lossSource.keyStrategy(), baseNumber, lossNumber,
                    targetHealth, requestedLoss, written, after, success
            );
            if (success) {
                return true;
            }
            if (written) {
                HealthLedgerMaps.restoreExistingEntry(lossMap, lossKey, previousLoss);
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
