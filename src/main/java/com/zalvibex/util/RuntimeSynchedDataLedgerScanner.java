/*
 * Drives an entity's health by writing numeric synched-data slots directly. tryWrite first retries
 * slots already confirmed for the entity's class, then scans a snapshot of the entity's synched
 * data for plausible numeric values, orders them, and hands each one to
 * HealthLedgerWriteEngine.tryIndependentWrite along with a verified-write action. Each verified
 * write first probes the slot with intermediate values, restoring the old value after every probe,
 * and writes the target only after that. Slots that work are remembered per entity class in a
 * shared concurrent map, through a callback given to the engine.
 */
package com.zalvibex.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.entity.LivingEntity;

final class RuntimeSynchedDataLedgerScanner {
    /**
     * Caps how many discovered slots one tryWrite call hands to the engine; the counter is bumped
     * before the check, so at most 96 are tried.
     */
    private static final int MAX_RUNTIME_SYNCHED_PROBES = 96;
    /**
     * Caps the confirmed list per entity class; new entries are appended after existing ones, so
     * once 16 are stored a further slot is not kept.
     */
    private static final int MAX_CONFIRMED_SOURCES = 16;
    /**
     * Keyed by the entity's runtime class and shared across threads; each value is an immutable
     * list that promoteConfirmedSource replaces atomically.
     */
    private static final ConcurrentMap<Class<?>, List<RuntimeSynchedDataSource>> CONFIRMED_SOURCES = new ConcurrentHashMap<>();

    private RuntimeSynchedDataLedgerScanner() {
    }

    /**
     * Returns true only when one slot write ends with the entity's health matching the target; a
     * null entity, a negative or non-finite target, or a non-finite starting health returns false
     * with nothing written.
     */
    static boolean tryWrite(LivingEntity entity, float targetHealth, float beforeHealth) {
        if (entity == null || !Float.isFinite(targetHealth) || targetHealth < 0.0F || !Float.isFinite(beforeHealth)) {
            return false;
        }

        // Confirmed slots are tried before any scan, so a class that has worked before skips
        // discovery.
        if (tryConfirmedSources(entity, targetHealth, beforeHealth)) {
            return true;
        }

        // Slots that look like the current health come first, so the likely slot is tried early.
        var sources = discoverSources(entity, beforeHealth, targetHealth);
        if (sources.isEmpty()) {
            return false;
        }

        HealthLedgerRuntime.debug("runtime synched data candidates={}", sources.size());
        int probes = 0;
        for (RuntimeSynchedDataSource source : sources) {
            probes++;
            if (probes > MAX_RUNTIME_SYNCHED_PROBES) {
                break;
            }

            // The promotion callback is the only path that adds to the confirmed map; the
            // confirmed fast path passes null here instead.
            if (HealthLedgerWriteEngine.tryIndependentWrite(
                    entity,
                    targetHealth,
                    () -> source.writeVerified(entity, targetHealth, beforeHealth),
                    "runtime synched data",
                    source,
                    true,
                    () -> promoteConfirmedSource(entity.getClass(), source))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries the stored slots in insertion order and stops at the first successful write.
     */
    private static boolean tryConfirmedSources(LivingEntity entity, float targetHealth, float beforeHealth) {
        var sources = CONFIRMED_SOURCES.get(entity.getClass());
        if (sources == null || sources.isEmpty()) {
            return false;
        }

        for (RuntimeSynchedDataSource source : sources) {
            if (HealthLedgerWriteEngine.tryIndependentWrite(
                    entity,
                    targetHealth,
                    () -> source.writeVerified(entity, targetHealth, beforeHealth),
                    "confirmed runtime synched data",
                    source,
                    true,
                    null)) {
                HealthLedgerRuntime.debug("runtime synched data confirmed fast path source={} target={} after={} success=true",
                        source, targetHealth, HealthLedgerRuntime.safeHealth(entity));
                return true;
            }
        }

        return false;
    }

    /**
     * Builds candidates from one snapshot: only Number values under the isProbeableNumber ceiling
     * are kept, each tagged with its id, the value's class name and whether it matches the current
     * health.
     */
    private static List<RuntimeSynchedDataSource> discoverSources(LivingEntity entity, float beforeHealth, float targetHealth) {
        var itemSnapshots = HealthLedgerSynchedData.itemSnapshots(entity);
        var sources = new ArrayList<RuntimeSynchedDataSource>();

        for (SynchedDataItemSnapshot itemSnapshot : itemSnapshots) {
            Object value = itemSnapshot.value();
            if (!(value instanceof Number number) || !isProbeableNumber(number, entity, beforeHealth)) {
                continue;
            }

            RuntimeSynchedDataSource source = new RuntimeSynchedDataSource(
                    itemSnapshot.id(),
                    value.getClass().getName(),
                    currentLike(number, beforeHealth, targetHealth));
            // Record equality covers id, type name and hint, so the same id repeats only if one of
            // those differs.
            if (!sources.contains(source)) {
                sources.add(source);
            }
        }

        // Boolean order puts false before true, so reversing brings current-like slots first; ties
        // then go by ascending id, e.g. ids 7 (current-like), 3 and 9 order as 7, 3, 9.
        sources.sort(Comparator
                .comparing(RuntimeSynchedDataSource::currentLike).reversed()
                .thenComparingInt(RuntimeSynchedDataSource::id));

        HealthLedgerRuntime.debug("runtime synched data items={} numericCandidates={}", itemSnapshots.size(), sources.size());
        return List.copyOf(sources);
    }

    /**
     * Rejects null, negative and non-finite values, and anything above a loose ceiling tied to
     * health.
     */
    private static boolean isProbeableNumber(Number number, LivingEntity entity, float beforeHealth) {
        if (number == null) {
            return false;
        }

        float value = number.floatValue();
        if (!Float.isFinite(value) || value < 0.0F) {
            return false;
        }

        float maxHealth = HealthLedgerRuntime.safeMaxHealth(entity);
        // For max health 20 and starting health 15 the ceiling is 20 × 4 + 64 = 144; without a
        // finite max health only the starting health is used, giving 15 × 4 + 64 = 124.
        float ceiling = Float.isFinite(maxHealth)
                ? Math.max(maxHealth, beforeHealth) * 4.0F + 64.0F
                : beforeHealth * 4.0F + 64.0F;
        return value <= ceiling;
    }

    /**
     * A value counts as current-like when it is near the starting health but not already near the
     * target, so a slot already at the target is not favoured.
     */
    private static boolean currentLike(Number number, float beforeHealth, float targetHealth) {
        if (number == null) {
            return false;
        }

        float value = number.floatValue();
        return Float.isFinite(value)
                && value >= 0.0F
                && HealthLedgerRuntime.approximately(value, beforeHealth)
                && !HealthLedgerRuntime.approximately(value, targetHealth);
    }

    private static void promoteConfirmedSource(Class<?> entityClass, RuntimeSynchedDataSource source) {
        if (entityClass == null || source == null) {
            return;
        }

        // compute on a ConcurrentHashMap runs this merge atomically per class, so concurrent
        // promotions for one class do not lose entries.
        CONFIRMED_SOURCES.compute(entityClass, (ignored, oldSources) -> {
            var merged = new LinkedHashSet<RuntimeSynchedDataSource>();
            if (oldSources != null) {
                merged.addAll(oldSources);
            }
            // Clearing the hint makes the stored copy equal to any later copy of the same slot, so
            // the LinkedHashSet keeps one entry per id and type.
            merged.add(source.withoutOrderingHint());

            // Keeps the first 16 in insertion order, so older entries win over new ones.
            var trimmed = new ArrayList<RuntimeSynchedDataSource>();
            for (RuntimeSynchedDataSource item : merged) {
                trimmed.add(item);
                if (trimmed.size() >= MAX_CONFIRMED_SOURCES) {
                    break;
                }
            }

            HealthLedgerRuntime.debug("runtime synched data confirmed promoted class={} size={}",
                    entityClass.getName(), trimmed.size());
            return List.copyOf(trimmed);
        });
    }

    /**
     * Identifies one synched-data slot by its id and by the class name of the value seen at
     * discovery; currentLike only steers ordering.
     */
    private record RuntimeSynchedDataSource(int id, String valueType, boolean currentLike) {
        /**
         * Succeeds only after a probe shows that writing this slot moves the entity's health and a
         * target write then lands; if the slot no longer holds a probeable Number of the recorded
         * class, nothing is written.
         */
        boolean writeVerified(LivingEntity entity, float targetHealth, float beforeHealth) {
            Object oldValue = HealthLedgerSynchedData.getValueById(entity, id);
            if (!(oldValue instanceof Number oldNumber)
                    || valueType != null && !valueType.equals(oldValue.getClass().getName())
                    || !isProbeableNumber(oldNumber, entity, beforeHealth)) {
                return false;
            }

            // Probing stops at the first probe whose health read-back matches the written value;
            // every probe is undone before the next step.
            boolean probeVerified = false;
            for (float probeHealth : probeHealthTargets(beforeHealth, targetHealth)) {
                for (Object probeCandidate : HealthLedgerSynchedData.healthCandidates(oldValue, beforeHealth, probeHealth)) {
                    // Candidates near the starting health or the target are skipped, since a match
                    // on them would not show that the slot caused the change.
                    if (probeCandidate instanceof Number number && isValidProbeCandidate(number, beforeHealth, targetHealth)) {
                        boolean probeSuccess = false;
                        try {
                            HealthLedgerSynchedData.setValueById(entity, id, probeCandidate);
                            HealthLedgerSynchedData.notifyUpdatedById(entity, id);
                            float afterHealth = HealthLedgerRuntime.safeHealth(entity);
                            probeSuccess = HealthLedgerRuntime.approximately(afterHealth, number.floatValue());
                            HealthLedgerRuntime.debug("runtime synched data probe source={} oldValue={} oldType={} probeCandidate={} before={} probe={} after={} success={}",
                                    this, oldValue, describeValueType(oldValue), probeCandidate, beforeHealth, probeHealth, afterHealth, probeSuccess);
                        } catch (Throwable error) {
                            HealthLedgerRuntime.debug("runtime synched data probe failed source={} probe={} error={}",
                                    this, probeHealth, error.toString());
                        } finally {
                            // Returning from finally ends the whole method when the old value
                            // cannot be put back, so no target write follows; it also discards
                            // that attempt's probeSuccess.
                            if (!restoreAndVerify(entity, oldValue, beforeHealth)) {
                                return false;
                            }
                        }

                        if (probeSuccess) {
                            probeVerified = true;
                            break;
                        }
                    }
                }

                if (probeVerified) {
                    break;
                }
            }

            if (!probeVerified) {
                return false;
            }

            // Each target candidate is tried in turn; a successful write is left in place and
            // returns true.
            for (Object candidate : HealthLedgerSynchedData.healthCandidates(oldValue, beforeHealth, targetHealth)) {
                try {
                    HealthLedgerSynchedData.setValueById(entity, id, candidate);
                    HealthLedgerSynchedData.notifyUpdatedById(entity, id);
                    float afterHealth = HealthLedgerRuntime.safeHealth(entity);
                    boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
                    HealthLedgerRuntime.debug("runtime synched data write source={} oldValue={} oldType={} candidate={} before={} target={} after={} success={}",
                            this, oldValue, describeValueType(oldValue), candidate, beforeHealth, targetHealth, afterHealth, success);
                    if (success) {
                        return true;
                    }
                } catch (Throwable error) {
                    HealthLedgerRuntime.debug("runtime synched data write failed source={} target={} error={}",
                            this, targetHealth, error.toString());
                }

                // After a failed or throwing candidate the old value is restored before the next
                // one; the restore result is not checked here.
                restoreAndVerify(entity, oldValue, beforeHealth);
            }

            return false;
        }

        /**
         * Used for storage so that the ordering flag does not split equal slots.
         */
        RuntimeSynchedDataSource withoutOrderingHint() {
            return new RuntimeSynchedDataSource(id, valueType, false);
        }

        /**
         * Reports success only when health reads back near the starting value; any throw counts as
         * a failed restore.
         */
        private boolean restoreAndVerify(LivingEntity entity, Object oldValue, float beforeHealth) {
            try {
                HealthLedgerSynchedData.setValueById(entity, id, oldValue);
                HealthLedgerSynchedData.notifyUpdatedById(entity, id);
                float afterHealth = HealthLedgerRuntime.safeHealth(entity);
                boolean restored = HealthLedgerRuntime.approximately(afterHealth, beforeHealth);
                HealthLedgerRuntime.debug("runtime synched data restore source={} oldValue={} before={} after={} success={}",
                        this, oldValue, beforeHealth, afterHealth, restored);
                return restored;
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Leaves out the ordering hint, so log lines name a slot by id and type only.
         */
        @Override
        public String toString() {
            return "RuntimeSynchedDataSource[id=" + id + ", valueType=" + valueType + "]";
        }
    }

    /**
     * Builds the intermediate health values used for probing, in order and without duplicates.
     * Starting 20 with target 5 gives 19, 18, 10, 6, 4; starting 2 with target 0 leaves only 1,
     * because 0 is below 1 and the other values repeat it.
     */
    private static List<Float> probeHealthTargets(float beforeHealth, float targetHealth) {
        if (!Float.isFinite(beforeHealth) || !Float.isFinite(targetHealth)) {
            return List.of();
        }

        var probes = new LinkedHashSet<Float>();
        addProbeHealthTarget(probes, beforeHealth - 1.0F, beforeHealth, targetHealth);
        addProbeHealthTarget(probes, beforeHealth - 2.0F, beforeHealth, targetHealth);
        addProbeHealthTarget(probes, Math.max(1.0F, beforeHealth * 0.5F), beforeHealth, targetHealth);
        addProbeHealthTarget(probes, targetHealth + 1.0F, beforeHealth, targetHealth);
        // Skips target − 1 when it would fall to 0 or below; addProbeHealthTarget would drop such
        // a value anyway.
        if (targetHealth > 1.0F) {
            addProbeHealthTarget(probes, targetHealth - 1.0F, beforeHealth, targetHealth);
        }
        return List.copyOf(probes);
    }

    /**
     * Drops probes that are non-finite, below 1, or near either end value, so a probe never looks
     * like the start or the goal.
     */
    private static void addProbeHealthTarget(LinkedHashSet<Float> probes, float probe, float beforeHealth, float targetHealth) {
        if (!Float.isFinite(probe)
                || probe < 1.0F
                || HealthLedgerRuntime.approximately(probe, beforeHealth)
                || HealthLedgerRuntime.approximately(probe, targetHealth)) {
            return;
        }
        probes.add(probe);
    }

    /**
     * Checks each candidate built for a probe rather than the probe health itself: it must be
     * finite, non-negative and away from both end values.
     */
    private static boolean isValidProbeCandidate(Number number, float beforeHealth, float targetHealth) {
        if (number == null) {
            return false;
        }

        float value = number.floatValue();
        return Float.isFinite(value)
                && value >= 0.0F
                && !HealthLedgerRuntime.approximately(value, beforeHealth)
                && !HealthLedgerRuntime.approximately(value, targetHealth);
    }

    /**
     * Used only in log output.
     */
    private static String describeValueType(Object value) {
        return value == null ? "null" : value.getClass().getName();
    }
}
