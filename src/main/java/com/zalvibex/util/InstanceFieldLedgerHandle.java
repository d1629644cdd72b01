/*
 * Sets an entity's health by writing the target value straight into one reflected numeric instance
 * field. write requires the field's class to match the entity and the current value to be a Number
 * that passes a plausibility check against beforeHealth and the source. It records a rollback to
 * the old value, writes the converted target, reads health back, and restores the old value when
 * health does not match; any Throwable returns false.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;

import net.minecraft.world.entity.LivingEntity;

record InstanceFieldLedgerHandle(Field field, LedgerSource source) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            if (!field.getDeclaringClass().isAssignableFrom(entity.getClass())
                    || !HealthLedgerReflection.makeAccessible(field, entity)) {
                return false;
            }

            final Object oldValue;
            oldValue = field.get(entity);
            if (!(oldValue instanceof Number numberValue)
                    || !HealthLedgerLabels.isPlausibleHealthValue(field, numberValue, entity, beforeHealth, source)) {
                return false;
            }

            final Object converted;
            // The target is converted before the rollback is recorded, so if conversion throws,
            // nothing has been registered or written.
            converted = HealthLedgerNumbers.convertNumber(numberValue, targetHealth);
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    HealthLedgerNumbers.setNumericFieldValue(field, entity, oldValue);
                } catch (Throwable ignored) {
                }
            });
            HealthLedgerNumbers.setNumericFieldValue(field, entity, converted);

            final float afterHealth;
            final boolean success;
            afterHealth = HealthLedgerRuntime.safeHealth(entity);
            success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("field write source={} field={}.{} old={} target={} after={} success={}",
                    source, field.getDeclaringClass().getName(), field.getName(), numberValue, targetHealth, afterHealth, success);
            if (success) {
                return true;
            }

            try {
                HealthLedgerNumbers.setNumericFieldValue(field, entity, oldValue);
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
