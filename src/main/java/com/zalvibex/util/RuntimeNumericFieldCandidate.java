/*
 * Wraps one reflected numeric field on a specific owner object and writes health through it,
 * checking the result against the entity's reported health. The verified methods write a probe
 * value, read the entity's health, restore the old value and confirm health came back. Only after
 * a probe confirms the field drives health do they write the real target. Every write first
 * records a rollback to the field's old value with HealthLedgerWriteContext, and values are
 * converted to the field's original numeric type through HealthLedgerNumbers.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.minecraft.world.entity.LivingEntity;

record RuntimeNumericFieldCandidate(Object owner, Field field, String ownerPath) {
    /**
     * Probe targets below 1 are discarded, so a probe does not aim health at zero.
     */
    private static final float MIN_PROBE_HEALTH = 1.0F;

    /**
     * Returns null instead of throwing on any access failure or non-Number value; callers treat
     * null as unusable.
     */
    Number readNumber() {
        try {
            if (owner == null || field == null || !HealthLedgerReflection.makeAccessible(field, owner)) {
                return null;
            }
            Object value = field.get(owner);
            return value instanceof Number number ? number : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Succeeds only if three things hold: a probe write moved health to the converted probe value,
     * the restore brought health back near beforeHealth, and the target survives conversion to the
     * field's type. For example, with before 20 and target 5, probes 19, 18, 10, 6 and 7 are tried
     * in that order until one verifies.
     */
    boolean writeDirectVerified(LivingEntity entity, float targetHealth, float beforeHealth) {
        Number oldValue = readNumber();
        if (oldValue == null || !Float.isFinite(targetHealth) || targetHealth < 0.0F) {
            return false;
        }
        boolean verified = false;
        for (float probeHealth : probeHealthTargets(beforeHealth, targetHealth)) {
            // Health is compared with the value the field can actually hold after conversion to
            // its type, not with the raw probe float.
            Float probeValue = convertedFloat(oldValue, probeHealth);
            if (isValidProbeValue(probeValue, beforeHealth, targetHealth)) {
                // A failed write ends the whole method instead of moving on to the next probe.
                if (!writeConverted(oldValue, probeHealth)) {
                    return false;
                }
                float probeHealthAfterWrite = HealthLedgerRuntime.safeHealth(entity);
                verified = HealthLedgerRuntime.approximately(probeHealthAfterWrite, probeValue);
                HealthLedgerRuntime.debug(
                        "runtime verified field probe source={} old={} oldType={} probeCandidate={} before={} probe={} after={} success={}",
                        probeKey(),
                        oldValue,
                        oldValue.getClass().getName(),
                        probeValue,
                        beforeHealth,
                        probeHealth,
                        probeHealthAfterWrite,
                        verified);
                // The field is restored after every probe, verified or not, and the field is
                // abandoned if health does not return to beforeHealth.
                if (!restoreAndVerify(entity, oldValue, beforeHealth)) {
                    return false;
                }
                if (verified) {
                    break;
                }
            }
        }
        if (!verified) {
            return false;
        }
        Float convertedTarget = convertedFloat(oldValue, targetHealth);
        // Refuses the final write when converting the target to the field's type changes it, since
        // health would then not land on the target.
        if (convertedTarget == null || !HealthLedgerRuntime.approximately(convertedTarget.floatValue(), targetHealth)) {
            return false;
        }
        return writeConverted(oldValue, targetHealth);
    }

    /**
     * Writes the target without probing or checking entity health.
     */
    boolean writeDirect(float targetHealth) {
        Number oldValue = readNumber();
        if (oldValue == null) {
            return false;
        }
        return writeConverted(oldValue, targetHealth);
    }

    /**
     * Follows the same probe, restore and commit scheme, but writes a loss computed by
     * formulaLossTarget from the base, the old loss, beforeHealth and each probe health.
     * Verification compares health with the probe health itself rather than with the field value.
     */
    boolean writeFormulaLossVerified(
            LivingEntity entity,
            Number baseValue,
            Number oldLoss,
            float targetHealth,
            float beforeHealth) {
        if (baseValue == null || oldLoss == null || !Float.isFinite(targetHealth) || targetHealth < 0.0F) {
            return false;
        }
        boolean verified = false;
        for (float probeHealth : probeHealthTargets(beforeHealth, targetHealth)) {
            float probeLoss = HealthFormulaValues.formulaLossTarget(baseValue, oldLoss, beforeHealth, probeHealth);
            if (!Float.isFinite(probeLoss)) {
                continue;
            }
            Float convertedProbeLoss = convertedFloat(oldLoss, probeLoss);
            if (convertedProbeLoss == null || convertedProbeLoss.floatValue() < 0.0F) {
                continue;
            }
            // Skips a probe whose converted loss equals the current loss, because writing it would
            // leave health unchanged and prove nothing.
            if (HealthLedgerRuntime.approximately(convertedProbeLoss.floatValue(), oldLoss.floatValue())) {
                continue;
            }
            if (!writeConverted(oldLoss, probeLoss)) {
                return false;
            }
            float probeHealthAfterWrite = HealthLedgerRuntime.safeHealth(entity);
            verified = HealthLedgerRuntime.approximately(probeHealthAfterWrite, probeHealth);
            HealthLedgerRuntime.debug(
                    "runtime verified formula probe source={} base={} oldLoss={} oldLossType={} probeLoss={} before={} probe={} after={} success={}",
                    probeKey(),
                    baseValue,
                    oldLoss,
                    oldLoss.getClass().getName(),
                    convertedProbeLoss,
                    beforeHealth,
                    probeHealth,
                    probeHealthAfterWrite,
                    verified);
            if (!restoreAndVerify(entity, oldLoss, beforeHealth)) {
                return false;
            }
            if (verified) {
                break;
            }
        }
        if (!verified) {
            return false;
        }
        // The loss for the real target is computed from the original oldLoss, which the restore
        // step put back in the field.
        float newLoss = HealthFormulaValues.formulaLossTarget(baseValue, oldLoss, beforeHealth, targetHealth);
        if (!Float.isFinite(newLoss)) {
            return false;
        }
        return writeConverted(oldLoss, newLoss);
    }

    boolean writeFormulaLoss(Number oldLoss, float newLoss) {
        if (oldLoss == null || !Float.isFinite(newLoss)) {
            return false;
        }
        return writeConverted(oldLoss, newLoss);
    }

    /**
     * The rollback is recorded before the write, so an undo action exists even if setting the
     * field throws; the rollback swallows its own errors.
     */
    private boolean writeConverted(Number oldValue, float newValue) {
        try {
            if (owner == null || field == null || !HealthLedgerReflection.makeAccessible(field, owner)) {
                return false;
            }
            HealthLedgerWriteContext.recordRollback(() -> {
                try {
                    HealthLedgerNumbers.setNumericFieldValue(field, owner, oldValue);
                } catch (Throwable ignored) {
                }
            });
            Object converted = HealthLedgerNumbers.convertNumber(oldValue, newValue);
            HealthLedgerNumbers.setNumericFieldValue(field, owner, converted);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Puts the old value back, then checks that health reads near beforeHealth, which shows the
     * probe left no lasting effect.
     */
    private boolean restoreAndVerify(LivingEntity entity, Number oldValue, float beforeHealth) {
        try {
            if (!restore(oldValue)) {
                return false;
            }
            float restoredHealth = HealthLedgerRuntime.safeHealth(entity);
            boolean restored = HealthLedgerRuntime.approximately(restoredHealth, beforeHealth);
            HealthLedgerRuntime.debug(
                    "runtime verified field restore source={} old={} before={} after={} success={}",
                    probeKey(),
                    oldValue,
                    beforeHealth,
                    restoredHealth,
                    restored);
            return restored;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Writes the old value straight back without recording a rollback.
     */
    private boolean restore(Number oldValue) {
        try {
            if (owner == null || field == null || oldValue == null || !HealthLedgerReflection.makeAccessible(field, owner)) {
                return false;
            }
            HealthLedgerNumbers.setNumericFieldValue(field, owner, oldValue);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Gives the float value of what the field would store, or null when the input is not finite or
     * the conversion does not yield a Number.
     */
    private static Float convertedFloat(Number oldValue, float value) {
        if (oldValue == null || !Float.isFinite(value)) {
            return null;
        }
        Object converted = HealthLedgerNumbers.convertNumber(oldValue, value);
        return converted instanceof Number number ? Float.valueOf(number.floatValue()) : null;
    }

    /**
     * A probe equal to the prior or target health could not tell a real link from no change, so
     * such values are rejected.
     */
    private static boolean isValidProbeValue(Float probeValue, float beforeHealth, float targetHealth) {
        return probeValue != null
                && Float.isFinite(probeValue.floatValue())
                && probeValue.floatValue() >= 0.0F
                && !HealthLedgerRuntime.approximately(probeValue.floatValue(), beforeHealth)
                && !HealthLedgerRuntime.approximately(probeValue.floatValue(), targetHealth);
    }

    /**
     * Candidates sit just below the prior health, at half of it, and just above the target; each
     * is filtered and near-duplicates are dropped. For example, with before 2 and target 0 the
     * candidates are 1, 0, 1, 1 and 2: 0 falls below 1, 2 matches before, and the repeated 1s are
     * dropped, leaving [1].
     */
    private static float[] probeHealthTargets(float beforeHealth, float targetHealth) {
        float[] candidates = new float[] {
                beforeHealth - 1.0F,
                beforeHealth - 2.0F,
                beforeHealth * 0.5F,
                targetHealth + 1.0F,
                targetHealth + 2.0F
        };
        float[] result = new float[candidates.length];
        int size = 0;
        for (float candidate : candidates) {
            if (!Float.isFinite(candidate)
                    || candidate < MIN_PROBE_HEALTH
                    || HealthLedgerRuntime.approximately(candidate, beforeHealth)
                    || HealthLedgerRuntime.approximately(candidate, targetHealth)) {
                continue;
            }
            boolean duplicate = false;
            for (int i = 0; i < size; i++) {
                if (HealthLedgerRuntime.approximately(result[i], candidate)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                result[size++] = candidate;
            }
        }
        return Arrays.copyOf(result, size);
    }

    /**
     * Joins the owner path with the field's declaring class and name, for example
     * "pkg.MyEntity.stats:pkg.Stats.current".
     */
    String probeKey() {
        return ownerPath + ":" + field.getDeclaringClass().getName() + "." + field.getName();
    }
}
