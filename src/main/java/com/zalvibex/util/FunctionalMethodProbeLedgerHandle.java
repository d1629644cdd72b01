/*
 * Writes an entity's health by calling a single method on a function object held in one of the
 * entity's fields, but only after showing that the method really sets health. write checks that
 * the current health matches the caller's expected value, then invokes the method with two
 * distinct probe values and reads health back after each. It then restores the baseline and only
 * then writes the target. A rollback to the baseline is recorded with HealthLedgerWriteContext
 * before any probe, and most failure paths also restore the baseline directly.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

record FunctionalMethodProbeLedgerHandle(Field field, Method sam, Class<?> inputType) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        try {
            // The field must be declared on a type the entity is an instance of, or field.get
            // would throw; makeAccessible is checked as a boolean rather than assumed to succeed.
            if (!field.getDeclaringClass().isAssignableFrom(entity.getClass()) || !HealthLedgerReflection.makeAccessible(field, entity)) {
                return false;
            }
            Object function = field.get(entity);
            // Negative or non-finite targets are refused before anything is invoked, so a refused
            // write leaves health untouched.
            if (function == null || !HealthLedgerReflection.makeAccessible(sam, function) || !Float.isFinite(targetHealth) || targetHealth < 0.0F) {
                return false;
            }
            float baseline = HealthLedgerRuntime.safeHealth(entity);
            // Health must still equal the caller's beforeHealth, and the baseline must be at least
            // 3 so both probes stay at or above 1; e.g. a baseline of 3 gives probes 2 and 1.
            if (!HealthLedgerRuntime.approximately(baseline, beforeHealth) || baseline < 3.0F) {
                return false;
            }
            // Two distinct sample values must both land before the real target is written.
            float probeA = convertedProbe(inputType, baseline - 1.0F);
            // Each probe is the value the method will actually receive after conversion to
            // inputType; if conversion yields no Number the probe becomes NaN and fails
            // validProbe.
            float probeB = convertedProbe(inputType, baseline - 2.0F);
            // Probes must differ from the baseline and from each other, so a method that ignores
            // its argument or always sets one fixed value cannot pass both checks.
            if (!validProbe(probeA, baseline) || !validProbe(probeB, baseline) || HealthLedgerRuntime.approximately(probeA, probeB)
                || probeA < 1.0F || probeB < 1.0F) {
                return false;
            }
            // Recorded before the first probe changes health, because the catch block below does
            // not restore the baseline when a later step throws.
            HealthLedgerWriteContext.recordRollback(() -> restoreBaseline(entity, baseline));
            if (!invokeAndVerify(entity, probeA)) {
                restoreBaseline(entity, baseline);
                return false;
            }
            if (!invokeAndVerify(entity, probeB)) {
                restoreBaseline(entity, baseline);
                return false;
            }
            // If health cannot be put back to the baseline, the probes have left it changed and
            // the target write is not attempted.
            if (!restoreBaseline(entity, baseline)) {
                return false;
            }
            invoke(entity, targetHealth);
            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
            boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
            HealthLedgerRuntime.debug("functional method probe write field={}.{} sam={}.{} baseline={} target={} after={} success={}",
                field.getDeclaringClass().getName(), field.getName(), sam.getDeclaringClass().getName(), sam.getName(),
                baseline, targetHealth, afterHealth, success);
            if (success) {
                return true;
            }
            // The target did not land, so the entity is returned to its pre-write health before
            // reporting failure.
            restoreBaseline(entity, baseline);
            return false;
        } catch (Throwable error) {
            HealthLedgerRuntime.debug("functional method probe failed field={}.{} sam={}.{} error={}",
                field.getDeclaringClass().getName(), field.getName(), sam.getDeclaringClass().getName(), sam.getName(),
                error.toString());
            return false;
        }
    }

    /**
     * Success means health read back afterwards is approximately the value passed, not the value
     * after conversion.
     */
    private boolean invokeAndVerify(LivingEntity entity, float value) throws Throwable {
        invoke(entity, value);
        float after = HealthLedgerRuntime.safeHealth(entity);
        boolean success = HealthLedgerRuntime.approximately(after, value);
        HealthLedgerRuntime.debug("functional method probe sample field={}.{} sam={}.{} value={} after={} success={}",
            field.getDeclaringClass().getName(), field.getName(), sam.getDeclaringClass().getName(), sam.getName(),
            value, after, success);
        return success;
    }

    /**
     * The field is read again on every call instead of reusing the object fetched in write, so the
     * function currently stored is the one invoked; endWrite sits in finally so the flag is
     * cleared even when the method throws.
     */
    private void invoke(LivingEntity entity, float value) throws Throwable {
        Object function = field.get(entity);
        if (function == null) {
            throw new IllegalStateException("functional health writer is null");
        }
        LivingEntityUtil.WriteFlag.beginWrite();
        try {
            sam.invoke(function, HealthLedgerNumbers.convertNumericArgument(inputType, value));
        } finally {
            LivingEntityUtil.WriteFlag.endWrite();
        }
    }

    /**
     * Swallows every error and reports false, because it runs on failure paths where a second
     * exception must not escape.
     */
    private boolean restoreBaseline(LivingEntity entity, float baseline) {
        try {
            invoke(entity, baseline);
            return HealthLedgerRuntime.approximately(HealthLedgerRuntime.safeHealth(entity), baseline);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns NaN when the converted argument is not a Number, which validProbe then rejects.
     */
    private static float convertedProbe(Class<?> parameterType, float value) {
        Object converted = HealthLedgerNumbers.convertNumericArgument(parameterType, value);
        return converted instanceof Number number ? number.floatValue() : Float.NaN;
    }

    private static boolean validProbe(float probe, float baseline) {
        return Float.isFinite(probe) && !HealthLedgerRuntime.approximately(probe, baseline);
    }
}
