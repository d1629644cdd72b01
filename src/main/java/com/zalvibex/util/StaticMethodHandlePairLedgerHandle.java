package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

/**
 * Writes health directly through a static getter and setter pair that take the entity as their
 * first argument.
 */
record StaticMethodHandlePairLedgerHandle(
        Method getter,
        Method setter,
        MethodHandle getterHandle,
        MethodHandle setterHandle,
        Class<?> entityType,
        String key
) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            if (!entityType.isInstance(entity)) return false;
            Object oldValue = getterHandle.invoke(entity);
            if (!(oldValue instanceof Number oldNumber)) return false;
            float oldHealth = oldNumber.floatValue();
            String label = getter.getDeclaringClass().getName() + "." + getter.getName() + " -> "
                    + setter.getDeclaringClass().getName() + "." + setter.getName();
            // The getter must already read beforeHealth and pass the label plausibility check.
            // Otherwise the method is not written, which keeps unrelated numeric methods
            // untouched.
            if (!HealthLedgerRuntime.approximately(oldHealth, beforeHealth)
                    || !HealthLedgerLabels.isPlausibleHealthNumber(label.toLowerCase(Locale.ROOT), oldNumber, entity, beforeHealth)) return false;
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    HealthLedgerNumbers.invokeInternalStaticSetter(
                            setterHandle,
                            entity,
                            setter.getParameterTypes()[1],
                            oldHealth
                    );
                } catch (Throwable ignored) {
                }
            });
            HealthLedgerNumbers.invokeInternalStaticSetter(setterHandle, entity, setter.getParameterTypes()[1], targetHealth);
            Object afterValue = getterHandle.invoke(entity);
            float afterMethod = afterValue instanceof Number afterNumber ? afterNumber.floatValue() : Float.NaN;
            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
            // Success needs either the entity's health to read the target, or the method itself to
            // return the target. The oldHealth check always holds here because of the guard above.
            // So a value the entity's health does not yet reflect is still accepted.
            boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth)
                    || (HealthLedgerRuntime.approximately(oldHealth, beforeHealth) && HealthLedgerRuntime.approximately(afterMethod, targetHealth));
            HealthLedgerRuntime.debug(
                    "bytecode static method handle write key={} getter={}.{} setter={}.{} old={} target={} afterMethod={} afterHealth={} success={}",
                    key,
                    getter.getDeclaringClass().getName(),
                    getter.getName(),
                    setter.getDeclaringClass().getName(),
                    setter.getName(),
                    oldHealth,
                    targetHealth,
                    afterMethod,
                    afterHealth,
                    success
            );
            if (success) return true;
            // Restore the previous value when the write did not take effect
            try {
                // Same restore as the registered rollback, done immediately because this handle
                // reports failure.
                HealthLedgerNumbers.invokeInternalStaticSetter(setterHandle, entity, setter.getParameterTypes()[1], oldHealth);
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug(
                    "bytecode static method handle failed key={} getter={}.{} setter={}.{} error={}",
                    key,
                    getter.getDeclaringClass().getName(),
                    getter.getName(),
                    setter.getDeclaringClass().getName(),
                    setter.getName(),
                    error.toString()
            );
            return false;
        }
    }
}
