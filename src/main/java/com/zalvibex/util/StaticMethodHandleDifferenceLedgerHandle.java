package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

/**
 * Writes health stored as a base value and a loss value, both read through static methods that
 * take the entity. Only the loss is written; the base is read but left unchanged.
 */
record StaticMethodHandleDifferenceLedgerHandle(
        Method baseGetter,
        Method lossGetter,
        Method lossSetter,
        MethodHandle baseGetterHandle,
        MethodHandle lossGetterHandle,
        MethodHandle lossSetterHandle,
        Class<?> entityType,
        String key
) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            // The handles are bound to entityType, so any other entity is rejected before a handle
            // is invoked.
            if (!entityType.isInstance(entity)) return false;
            Object baseValue = baseGetterHandle.invoke(entity);
            Object lossValue = lossGetterHandle.invoke(entity);
            if (!(baseValue instanceof Number baseNumber) || !(lossValue instanceof Number lossNumber)) return false;
            float newLoss = HealthFormulaValues.formulaLossTarget(baseNumber, lossNumber, beforeHealth, targetHealth);
            // A non-finite loss from the formula aborts before anything is written.
            if (!Float.isFinite(newLoss)) return false;
            float oldLoss = lossNumber.floatValue();
            // The rollback is registered before the write, so the write context can restore
            // oldLoss later even when this handle returns true.
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    HealthLedgerNumbers.invokeInternalStaticSetter(
                            lossSetterHandle,
                            entity,
                            lossSetter.getParameterTypes()[1],
                            oldLoss
                    );
                } catch (Throwable ignored) {
                }
            });
            // Index 1 is the setter's value parameter, because the entity is passed first.
            HealthLedgerNumbers.invokeInternalStaticSetter(
                    lossSetterHandle,
                    entity,
                    lossSetter.getParameterTypes()[1],
                    newLoss
            );
            // Success is judged by the entity's reported health, not by the loss read back.
            // afterLoss is only logged.
            Object afterLossValue = lossGetterHandle.invoke(entity);
            float afterLoss = afterLossValue instanceof Number afterLossNumber ? afterLossNumber.floatValue() : Float.NaN;
            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
            boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug(
                    "bytecode static method difference write key={} base={}.{} loss={}.{} setter={}.{} oldBase={} oldLoss={} target={} newLoss={} afterLoss={} after={} success={}",
                    key,
                    baseGetter.getDeclaringClass().getName(),
                    baseGetter.getName(),
                    lossGetter.getDeclaringClass().getName(),
                    lossGetter.getName(),
                    lossSetter.getDeclaringClass().getName(),
                    lossSetter.getName(),
                    baseNumber,
                    lossNumber,
                    targetHealth,
                    newLoss,
                    afterLoss,
                    afterHealth,
                    success
            );
            if (success) return true;
            // Restore the previous loss value when the write did not take effect
            try {
                HealthLedgerNumbers.invokeInternalStaticSetter(
                        lossSetterHandle,
                        entity,
                        lossSetter.getParameterTypes()[1],
                        oldLoss
                );
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug(
                    "bytecode static method difference failed key={} base={}.{} loss={}.{} setter={}.{} error={}",
                    key,
                    baseGetter.getDeclaringClass().getName(),
                    baseGetter.getName(),
                    lossGetter.getDeclaringClass().getName(),
                    lossGetter.getName(),
                    lossSetter.getDeclaringClass().getName(),
                    lossSetter.getName(),
                    error.toString()
            );
            return false;
        }
    }
}
