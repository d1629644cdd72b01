/*
 * Checks that one single-argument method really drives an entity's health before trusting it with
 * the real write. write samples the current health, sets two probe values lying between that
 * health and the target, and requires each one to read back. It then restores the starting value
 * and only after that applies the target. A restore to the starting value is registered with
 * HealthLedgerWriteContext before any probe runs, and checks that fail after a probe put the
 * starting value back.
 */
package com.zalvibex.util;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

record BehavioralMethodProbeLedgerHandle(Method method) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            if (!method.getDeclaringClass().isAssignableFrom(entity.getClass())) return false;
            if (!HealthLedgerReflection.makeAccessible(method, entity)) return false;
            // Refuses non-finite or negative targets, and refuses when health read now no longer
            // matches beforeHealth or is under 3; the floor of 3 keeps both probes at 1 or more.
            if (!Float.isFinite(targetHealth) || targetHealth < 0.0F) return false;

            float baseline = HealthLedgerRuntime.safeHealth(entity);
            if (!HealthLedgerRuntime.approximately(baseline, beforeHealth) || baseline < 3.0F) return false;

            Class<?> parameterType = method.getParameterTypes()[0];
            // Probes sit halfway and a quarter of the way toward the target and pass through the
            // parameter's numeric conversion, so they are the values the method will actually
            // receive; baseline 20 and target 0 give 10 and 15.
            float probeA = convertedProbe(parameterType, probeValue(baseline, targetHealth, 0.50F));
            float probeB = convertedProbe(parameterType, probeValue(baseline, targetHealth, 0.25F));
            // Two distinct probes that both read back rule out a method that merely happens to
            // leave health at one fixed value.
            if (!validProbe(probeA, baseline) || !validProbe(probeB, baseline)
                    || HealthLedgerRuntime.approximately(probeA, probeB)
                    || probeA < 1.0F || probeB < 1.0F) {
                return false;
            }

            HealthLedgerWriteContext.recordRollback(() -> restoreBaseline(entity, baseline));
            if (!invokeAndVerify(entity, probeA, baseline)) {
                restoreBaseline(entity, baseline);
                return false;
            }
            if (!invokeAndVerify(entity, probeB, baseline)) {
                restoreBaseline(entity, baseline);
                return false;
            }
            // The target is written only once health is back at the baseline, so a failed final
            // write starts from a known value.
            if (!restoreBaseline(entity, baseline)) return false;

            HealthLedgerNumbers.invokeInternalInstanceSetter(method, entity, parameterType, targetHealth);
            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
            boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("behavioral method probe write method={}.{} baseline={} target={} after={} success={}",
                    method.getDeclaringClass().getName(), method.getName(), baseline, targetHealth, afterHealth, success);
            if (success) return true;

            restoreBaseline(entity, baseline);
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug("behavioral method probe failed method={}.{} error={}",
                    method.getDeclaringClass().getName(), method.getName(), error.toString());
            return false;
        }
    }

    private boolean invokeAndVerify(LivingEntity entity, float value, float baseline) throws Throwable {
        HealthLedgerNumbers.invokeInternalInstanceSetter(method, entity, method.getParameterTypes()[0], value);
        float after = HealthLedgerRuntime.safeHealth(entity);
        boolean success = HealthLedgerRuntime.approximately(after, value);
        // Logs successes and cases where health moved somewhere else, and stays quiet when the
        // call left health at the baseline.
        if (success || !HealthLedgerRuntime.approximately(after, baseline)) {
            HealthLedgerRuntime.debug("behavioral method probe sample method={}.{} value={} after={} success={}",
                    method.getDeclaringClass().getName(), method.getName(), value, after, success);
        }
        return success;
    }

    private boolean restoreBaseline(LivingEntity entity, float baseline) {
        try {
            HealthLedgerNumbers.invokeInternalInstanceSetter(method, entity, method.getParameterTypes()[0], baseline);
            return HealthLedgerRuntime.approximately(HealthLedgerRuntime.safeHealth(entity), baseline);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Steps from baseline toward target by fraction; a result under 1 is replaced by the larger of
     * 1 and baseline times (1 - fraction), and a result that overflows becomes NaN so that
     * validProbe rejects it.
     */
    private static float probeValue(float baseline, float targetHealth, float fraction) {
        float value = baseline + ((targetHealth - baseline) * fraction);
        if (!Float.isFinite(value)) return Float.NaN;
        if (value < 1.0F) {
            value = Math.max(1.0F, baseline * (1.0F - fraction));
        }
        return value;
    }

    private static float convertedProbe(Class<?> parameterType, float value) {
        Object converted = HealthLedgerNumbers.convertNumericArgument(parameterType, value);
        // A conversion that yields anything other than a Number becomes NaN, which validProbe then
        // rejects.
        return converted instanceof Number number ? number.floatValue() : Float.NaN;
    }

    private static boolean validProbe(float probe, float baseline) {
        return Float.isFinite(probe) && !HealthLedgerRuntime.approximately(probe, baseline);
    }
}
