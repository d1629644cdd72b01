/*
 * Sets an entity's health through getter and setter method handles for a base and a loss value,
 * changing only the loss. write reads both values and derives a finite new loss from them and the
 * before and target health. It then records a rollback, calls the loss setter, and reads the loss
 * and health back. A write that misses the target is undone at once. Unlike the field handles, any
 * Throwable is logged with the key and method names before false is returned.
 */
package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

record MethodHandleHealthDifferenceLedgerHandle(Method baseGetter, Method lossGetter, Method lossSetter,
                                                MethodHandle baseGetterHandle, MethodHandle lossGetterHandle,
                                                MethodHandle lossSetterHandle, String key)
        implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            final Object baseValue;
            final Object lossValue;
            baseValue = baseGetterHandle.invoke(entity);
            lossValue = lossGetterHandle.invoke(entity);
            if (!(baseValue instanceof Number baseNumber) || !(lossValue instanceof Number lossNumber)) {
                return false;
            }

            final float newLoss;
            newLoss = HealthFormulaValues.formulaLossTarget(baseNumber, lossNumber, beforeHealth, targetHealth);
            if (!Float.isFinite(newLoss)) {
                return false;
            }

            final float oldLoss;
            // The rollback stores the old loss as a float and reapplies it through the setter
            // rather than reusing the original boxed object, so it passes through the same
            // conversion as the new value.
            oldLoss = lossNumber.floatValue();
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    // The setter's first parameter type is handed to the helper so the float can
                    // be matched to what the setter takes.
                    HealthLedgerNumbers.invokeInternalInstanceSetter(lossSetterHandle, entity, lossSetter.getParameterTypes()[0], oldLoss);
                } catch (Throwable ignored) {
                }
            });
            HealthLedgerNumbers.invokeInternalInstanceSetter(lossSetterHandle, entity, lossSetter.getParameterTypes()[0], newLoss);

            final Object afterLossValue;
            final float afterLoss;
            final float afterHealth;
            final boolean success;
            afterLossValue = lossGetterHandle.invoke(entity);
            // afterLoss only feeds the debug line and becomes NaN when the getter returns a
            // non-number; success depends on health alone.
            afterLoss = afterLossValue instanceof Number afterLossNumber ? afterLossNumber.floatValue() : Float.NaN;
            afterHealth = HealthLedgerRuntime.safeHealth(entity);
            success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("bytecode method difference write key={} base={}.{} loss={}.{} setter={}.{} oldBase={} oldLoss={} target={} newLoss={} afterLoss={} after={} success={}",
                    key,
                    baseGetter.getDeclaringClass().getName(), baseGetter.getName(),
                    lossGetter.getDeclaringClass().getName(), lossGetter.getName(),
                    lossSetter.getDeclaringClass().getName(), lossSetter.getName(),
                    baseNumber, lossNumber, targetHealth, newLoss, afterLoss, afterHealth, success);
            if (success) {
                return true;
            }
            try {
                HealthLedgerNumbers.invokeInternalInstanceSetter(lossSetterHandle, entity, lossSetter.getParameterTypes()[0], oldLoss);
            } catch (Throwable ignored) {
            }
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug("bytecode method difference failed key={} base={}.{} loss={}.{} setter={}.{} error={}",
                    key,
                    baseGetter.getDeclaringClass().getName(), baseGetter.getName(),
                    lossGetter.getDeclaringClass().getName(), lossGetter.getName(),
                    lossSetter.getDeclaringClass().getName(), lossSetter.getName(),
                    error.toString());
            return false;
        }
    }
}
