/*
 * Finds and exercises static setters that take an entity and a number and appear to set health.
 * isCandidate filters reflected methods by signature and by name hints. writeIfCandidate proves a
 * setter works by writing two probe values below the current health and checking each read-back,
 * then restores the baseline and only then writes the target. A rollback to the baseline is
 * recorded with HealthLedgerWriteContext before any probe, and write exposes the same path through
 * HealthLedgerHandle.
 */
package com.zalvibex.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

record StaticEntitySetterSource(Method setter, Class<?> entityType, String key) implements HealthLedgerHandle {
    /**
     * Accepts only static, concrete, non-native void methods shaped (Entity subtype, numeric
     * type); bridge and synthetic methods are excluded.
     */
    static boolean isCandidate(Method method) {
        if (method == null
                || method.isBridge()
                || method.isSynthetic()) {
            return false;
        }

        int modifiers = method.getModifiers();
        if (!Modifier.isStatic(modifiers)
                || Modifier.isAbstract(modifiers)
                || Modifier.isNative(modifiers)
                || method.getParameterCount() != 2
                || method.getReturnType() != void.class
                || !Entity.class.isAssignableFrom(method.getParameterTypes()[0])
                || !HealthLedgerReflection.isNumericType(method.getParameterTypes()[1])) {
            return false;
        }

        // The name checks run on the normalized member name, while the health-label check uses the
        // declaring class name plus the method name.
        var normalized = HealthLedgerNames.normalizeMemberName(method.getName());
        String label = method.getDeclaringClass().getName() + "." + method.getName();
        return HealthLedgerLabels.isHealthLabel(label.toLowerCase(Locale.ROOT))
                && !isDeniedStaticSetterName(normalized)
                && !isMaxOrBaseHealthName(normalized)
                && (normalized.contains("set")
                || normalized.startsWith("write")
                || normalized.startsWith("force")
                || normalized.startsWith("update")
                || normalized.startsWith("apply")
                || normalized.endsWith("health")
                || normalized.endsWith("hp")
                || normalized.endsWith("life"));
    }

    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        return writeIfCandidate(entity, targetHealth, beforeHealth);
    }

    boolean writeIfCandidate(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            // A negative or non-finite target is refused before any write.
            if (!entityType.isInstance(entity)
                    || !HealthLedgerReflection.makeAccessible(setter, null)
                    || !Float.isFinite(targetHealth)
                    || targetHealth < 0.0F) {
                return false;
            }

            float baseline = HealthLedgerRuntime.safeHealth(entity);
            // The baseline must match the caller's starting health and be at least 3, so both
            // probes, baseline − 1 and baseline − 2, stay at or above 1; for baseline 20 they are
            // 19 and 18.
            if (!HealthLedgerRuntime.approximately(baseline, beforeHealth) || baseline < 3.0F) {
                return false;
            }

            Class<?> parameterType = setter.getParameterTypes()[1];
            // Probes go through the parameter type's conversion first, so each read-back is
            // compared with the value the setter actually receives.
            float probeA = convertedProbe(parameterType, baseline - 1.0F);
            float probeB = convertedProbe(parameterType, baseline - 2.0F);
            // Two distinct probes that each differ from the baseline rule out a setter that
            // ignores its argument or lands on only one value; if conversion makes them equal, the
            // setter is not tried.
            if (!validProbe(probeA, baseline)
                    || !validProbe(probeB, baseline)
                    || HealthLedgerRuntime.approximately(probeA, probeB)
                    || probeA < 1.0F
                    || probeB < 1.0F) {
                return false;
            }

            // Recorded before the first probe, so a later rollback returns health to the baseline.
            HealthLedgerWriteContext.recordRollback(() -> restoreBaseline(entity, baseline));
            // Each failed probe restores the baseline directly before returning false.
            if (!invokeAndVerify(entity, probeA)) {
                restoreBaseline(entity, baseline);
                return false;
            }
            if (!invokeAndVerify(entity, probeB)) {
                restoreBaseline(entity, baseline);
                return false;
            }
            // The target is written only once the baseline is back, so a failed restore ends the
            // attempt.
            if (!restoreBaseline(entity, baseline)) {
                return false;
            }

            // Written with the same parameter type used for the probes.
            HealthLedgerNumbers.invokeInternalStaticSetter(setter, entity, parameterType, targetHealth);
            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
            boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("static setter probe write key={} setter={}.{} baseline={} target={} after={} success={}",
                    key,
                    setter.getDeclaringClass().getName(),
                    setter.getName(),
                    baseline,
                    targetHealth,
                    afterHealth,
                    success);
            if (success) {
                return true;
            }

            restoreBaseline(entity, baseline);
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug("static setter probe failed key={} setter={}.{} error={}",
                    key,
                    setter.getDeclaringClass().getName(),
                    setter.getName(),
                    error.toString());
            return false;
        }
    }

    /**
     * Lets setter errors propagate to the catch in writeIfCandidate.
     */
    private boolean invokeAndVerify(LivingEntity entity, float value) throws Throwable {
        HealthLedgerNumbers.invokeInternalStaticSetter(setter, entity, setter.getParameterTypes()[1], value);
        float after = HealthLedgerRuntime.safeHealth(entity);
        boolean success = HealthLedgerRuntime.approximately(after, value);
        HealthLedgerRuntime.debug("static setter probe sample key={} setter={}.{} value={} after={} success={}",
                key,
                setter.getDeclaringClass().getName(),
                setter.getName(),
                value,
                after,
                success);
        return success;
    }

    /**
     * Reports whether health reads back near the baseline; a throw counts as failure.
     */
    private boolean restoreBaseline(LivingEntity entity, float baseline) {
        try {
            HealthLedgerNumbers.invokeInternalStaticSetter(setter, entity, setter.getParameterTypes()[1], baseline);
            return HealthLedgerRuntime.approximately(HealthLedgerRuntime.safeHealth(entity), baseline);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns NaN when conversion yields no Number, and validProbe then rejects it.
     */
    private static float convertedProbe(Class<?> parameterType, float value) {
        Object converted = HealthLedgerNumbers.convertNumericArgument(parameterType, value);
        return converted instanceof Number number ? number.floatValue() : Float.NaN;
    }

    private static boolean validProbe(float probe, float baseline) {
        return Float.isFinite(probe) && !HealthLedgerRuntime.approximately(probe, baseline);
    }

    /**
     * Substring matches that exclude a method even when its label looks health-related.
     */
    private static boolean isDeniedStaticSetterName(String normalized) {
        return normalized.contains("absorption")
                || normalized.contains("air")
                || normalized.contains("arrow")
                || normalized.contains("cooldown")
                || normalized.contains("debug")
                || normalized.contains("dummy")
                || normalized.contains("fake")
                || normalized.contains("mana")
                || normalized.contains("noop")
                || normalized.contains("test")
                || normalized.contains("timer")
                || normalized.contains("trap");
    }

    /**
     * Excludes setters of maximum or base health in both word orders, for both "health" and "hp".
     */
    private static boolean isMaxOrBaseHealthName(String normalized) {
        return normalized.contains("maxhealth")
                || normalized.contains("healthmax")
                || normalized.contains("maximumhealth")
                || normalized.contains("healthmaximum")
                || normalized.contains("basehealth")
                || normalized.contains("healthbase")
                || normalized.contains("maxhp")
                || normalized.contains("hpmax")
                || normalized.contains("maximumhp")
                || normalized.contains("hpmaximum")
                || normalized.contains("basehp")
                || normalized.contains("hpbase");
    }
}
