/*
 * Writes an entity's health through a pair of static methods: a getter that takes the entity, and
 * a setter that takes the entity and a number. writeIfCandidate reads the old value with the
 * getter and checks that it matches the starting health and that the pair's label looks like
 * health. It then registers a rollback to the old value with HealthLedgerWriteContext and calls
 * the setter with the target. Success is judged by the entity's health, not by what the getter
 * returns afterwards.
 */
package com.zalvibex.util;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

record StaticEntityMethodPairSource(Method getter, Method setter, Class<?> entityType, String key) {
    boolean writeIfCandidate(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            // Both methods are static, so makeAccessible gets null as the receiver, and the entity
            // is passed as the getter's only argument.
            if (!entityType.isInstance(entity)
                    || !HealthLedgerReflection.makeAccessible(getter, null)
                    || !HealthLedgerReflection.makeAccessible(setter, null)) {
                return false;
            }

            Object oldValue = getter.invoke(null, entity);
            if (!(oldValue instanceof Number oldNumber)) {
                return false;
            }
            float oldHealth = oldNumber.floatValue();

            String label = getter.getDeclaringClass().getName()
                    + "." + getter.getName()
                    + " -> "
                    + setter.getDeclaringClass().getName()
                    + "." + setter.getName();
            // The label joins both class and method names and is lower-cased with Locale.ROOT, so
            // the plausibility check does not depend on the default locale.
            if (!HealthLedgerRuntime.approximately(oldHealth, beforeHealth)
                    || !HealthLedgerLabels.isPlausibleHealthNumber(label.toLowerCase(Locale.ROOT), oldNumber, entity, beforeHealth)) {
                return false;
            }

            // The rollback is recorded before the target write, so it exists even if the setter
            // throws partway through.
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    // Index 1 is the setter's numeric parameter; the old health is passed along
                    // with that type.
                    HealthLedgerNumbers.invokeInternalStaticSetter(setter, entity, setter.getParameterTypes()[1], oldHealth);
                } catch (Throwable ignored) {
                }
            });
            HealthLedgerNumbers.invokeInternalStaticSetter(setter, entity, setter.getParameterTypes()[1], targetHealth);

            Object afterValue = getter.invoke(null, entity);
            // NaN when the getter no longer yields a Number; this value is only logged.
            float afterMethod = afterValue instanceof Number afterNumber ? afterNumber.floatValue() : Float.NaN;
            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
            boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("static method pair write key={} getter={}.{} setter={}.{} old={} target={} afterMethod={} afterHealth={} success={}",
                    key,
                    getter.getDeclaringClass().getName(),
                    getter.getName(),
                    setter.getDeclaringClass().getName(),
                    setter.getName(),
                    oldHealth,
                    targetHealth,
                    afterMethod,
                    afterHealth,
                    success);
            if (success) {
                return true;
            }

            // A direct restore on failure, in addition to the recorded rollback; its errors are
            // ignored.
            try {
                HealthLedgerNumbers.invokeInternalStaticSetter(setter, entity, setter.getParameterTypes()[1], oldHealth);
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug("static method pair failed key={} getter={}.{} setter={}.{} error={}",
                    key,
                    getter.getDeclaringClass().getName(),
                    getter.getName(),
                    setter.getDeclaringClass().getName(),
                    setter.getName(),
                    error.toString());
            return false;
        }
    }
}
