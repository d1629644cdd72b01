/*
 * Sets an entity's health indirectly through a base and loss pair of reflected instance fields,
 * changing only the loss field. write checks that both fields belong to the entity's class
 * hierarchy and are accessible, reads both as numbers, and derives a new loss from them and the
 * before and target health. Unless dataflowProof is set, the field labels must also pass a
 * health-difference pair check. The old loss is registered for rollback before the write, health
 * is read back, and the old loss is restored if health misses the target; every failure, including
 * any Throwable, yields false.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;

import net.minecraft.world.entity.LivingEntity;

record InstanceFieldDifferenceLedgerHandle(Field baseField, Field lossField, LedgerSource baseSource,
                                           LedgerSource lossSource, boolean dataflowProof) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            // Both declaring classes must be supertypes of the entity's runtime class, otherwise
            // Field.get would throw for this entity.
            if (!baseField.getDeclaringClass().isAssignableFrom(entity.getClass())
                    || !lossField.getDeclaringClass().isAssignableFrom(entity.getClass())
                    || !HealthLedgerReflection.makeAccessible(baseField, entity)
                    || !HealthLedgerReflection.makeAccessible(lossField, entity)) {
                return false;
            }

            final Object baseValue;
            final Object lossValue;
            baseValue = baseField.get(entity);
            lossValue = lossField.get(entity);
            if (!(baseValue instanceof Number baseNumber) || !(lossValue instanceof Number lossNumber)) {
                return false;
            }

            final String baseLabel;
            final String lossLabel;
            final float newLoss;
            final boolean sameScope;
            baseLabel = HealthLedgerLabels.fieldLabel(baseField);
            lossLabel = HealthLedgerLabels.fieldLabel(lossField);
            newLoss = HealthFormulaValues.formulaLossTarget(baseNumber, lossNumber, beforeHealth, targetHealth);
            sameScope = baseField.getDeclaringClass() == lossField.getDeclaringClass();
            // Because && binds tighter than ||, a non-finite loss always rejects, while the label
            // check runs only when dataflowProof is false.
            if (!Float.isFinite(newLoss) || !dataflowProof && !HealthLedgerLabels.isHealthDifferencePair(baseLabel, lossLabel, sameScope)) {
                return false;
            }

            // The rollback captures the original boxed loss value, so undoing puts back exactly
            // the object that was read.
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    HealthLedgerNumbers.setNumericFieldValue(lossField, entity, lossValue);
                } catch (Throwable ignored) {
                }
            });
            HealthLedgerNumbers.setNumericFieldValue(lossField, entity, HealthLedgerNumbers.convertNumber(lossNumber, newLoss));

            final float afterHealth;
            final boolean success;
            afterHealth = HealthLedgerRuntime.safeHealth(entity);
            success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("field difference write base={}.{} loss={}.{} oldBase={} oldLoss={} target={} newLoss={} after={} success={}",
                    baseField.getDeclaringClass().getName(), baseField.getName(),
                    lossField.getDeclaringClass().getName(), lossField.getName(),
                    baseNumber, lossNumber, targetHealth, newLoss, afterHealth, success);
            if (success) {
                return true;
            }

            // Restores right away on a miss instead of relying on the recorded rollback.
            try {
                HealthLedgerNumbers.setNumericFieldValue(lossField, entity, lossValue);
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
