/*
 * Walks a living entity's object graph by reflection, breadth first, and gathers writable numeric
 * instance fields from the entity and from the non-library objects it reaches, then tries to set
 * health through them. tryWrite first probes each field whose value looks like health as a direct
 * health store. It then pairs fields of the same owner as a base value and a loss value and probes
 * writing the loss. Each attempt goes to HealthLedgerWriteEngine.tryIndependentWrite as a
 * callback, and the first accepted attempt ends the scan. Fixed caps bound owners, depth, fields
 * and probes so one scan stays small.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

final class RuntimeHealthLedgerScanner {
    /**
     * Caps on counted formula pairs, collected owners, direct field probes, numeric candidates and
     * graph depth. Depth 0 is the entity itself, so with a depth limit of 2 only owners at depth 0
     * and 1 have their fields followed.
     */
    private static final int MAX_FORMULA_PROBES = 240;
    private static final int MAX_GRAPH_OWNERS = 48;
    private static final int MAX_FIELD_PROBES = 80;
    private static final int MAX_NUMERIC_FIELDS = 160;
    private static final int MAX_GRAPH_DEPTH = 2;

    private RuntimeHealthLedgerScanner() {
    }

    /**
     * Returns true as soon as one write attempt is accepted, and false when there are no owners,
     * no candidates or no accepted attempt. The direct pass runs to its end before the formula
     * pass, so a single-field match is tried ahead of any pair.
     */
    static boolean tryWrite(LivingEntity entity, float targetHealth, float beforeHealth) {
        List<RuntimeFieldOwner> owners = collectFieldOwners(entity);
        if (owners.isEmpty()) {
            return false;
        }
        List<RuntimeNumericFieldCandidate> candidates = collectNumericFieldCandidates(owners);
        HealthLedgerRuntime.debug("runtime object graph owners={} numericFields={}", owners.size(), candidates.size());

        // Only fields whose current value passes isHealthLikeNumber count toward MAX_FIELD_PROBES.
        // The 81st such field ends the direct pass and moves on to formula probing rather than
        // returning.
        int directProbeCount = 0;
        for (RuntimeNumericFieldCandidate candidate : candidates) {
            Number value = candidate.readNumber();
            if (!isHealthLikeNumber(value, entity, beforeHealth)) {
                continue;
            }
            if (++directProbeCount > MAX_FIELD_PROBES) {
                break;
            }
            if (HealthLedgerWriteEngine.tryIndependentWrite(
                    entity,
                    targetHealth,
                    () -> candidate.writeDirectVerified(entity, targetHealth, beforeHealth),
                    "runtime numeric field",
                    candidate.probeKey(),
                    true,
                    null)) {
                return true;
            }
        }

        // Ordered pairs can reach 160 times 159, so only pairs that pass the value, owner and
        // finiteness checks count against MAX_FORMULA_PROBES, and going past that cap returns
        // false for the whole call.
        int formulaProbeCount = 0;
        for (int i = 0; i < candidates.size(); i++) {
            RuntimeNumericFieldCandidate baseCandidate = candidates.get(i);
            Number baseValue = baseCandidate.readNumber();
            if (!isFormulaNumber(baseValue, entity, beforeHealth)) {
                continue;
            }
            for (int j = 0; j < candidates.size(); j++) {
                if (i == j) {
                    continue;
                }
                RuntimeNumericFieldCandidate lossCandidate = candidates.get(j);
                // Pairs stay inside one owner object, compared by identity, so the owner-equality
                // flag passed to the label check is true for every pair that reaches it.
                if (baseCandidate.owner() != lossCandidate.owner()) {
                    continue;
                }
                Number lossValue = lossCandidate.readNumber();
                if (!isFormulaNumber(lossValue, entity, beforeHealth)) {
                    continue;
                }
                // The lower-cased probe keys feed only the label check, so label matching ignores
                // the case of class and field names.
                String basePath = baseCandidate.probeKey().toLowerCase(Locale.ROOT);
                String losePath = lossCandidate.probeKey().toLowerCase(Locale.ROOT);
                float formulaLossTarget = HealthFormulaValues.formulaLossTarget(baseValue, lossValue, beforeHealth, targetHealth);
                boolean healthDifferencePair = HealthLedgerLabels.isHealthDifferencePair(
                        basePath,
                        losePath,
                        baseCandidate.owner() == lossCandidate.owner());
                // A pair is probed when the numbers give a finite loss for the target, or when the
                // labels mark it as a health difference pair; the verified write recomputes the
                // loss for each probe and for the target and rejects non-finite results.
                if (!Float.isFinite(formulaLossTarget) && !healthDifferencePair) {
                    continue;
                }
                if (++formulaProbeCount > MAX_FORMULA_PROBES) {
                    return false;
                }
                String probeName = "runtimeFormulaProbe:" + baseCandidate.probeKey() + "->" + lossCandidate.probeKey();
                if (HealthLedgerWriteEngine.tryIndependentWrite(
                        entity,
                        targetHealth,
                        () -> lossCandidate.writeFormulaLossVerified(
                                entity,
                                baseValue,
                                lossValue,
                                targetHealth,
                                beforeHealth),
                        "runtime formula field",
                        probeName,
                        true,
                        null)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses an identity-based visited set, so objects that override equals stay distinct and
     * reference cycles end. Each owner records a dotted path that starts at the entity's class
     * name, for example "pkg.MyEntity.stats.pool" for an object reached through field stats and
     * then field pool.
     */
    private static List<RuntimeFieldOwner> collectFieldOwners(LivingEntity entity) {
        List<RuntimeFieldOwner> result = new ArrayList<>();
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayDeque<RuntimeFieldOwner> queue = new ArrayDeque<>();
        queue.addLast(new RuntimeFieldOwner(entity, entity.getClass().getName(), 0));

        // Stops once 48 owners are collected; anything still queued at that point is dropped.
        while (!queue.isEmpty() && result.size() < MAX_GRAPH_OWNERS) {
            RuntimeFieldOwner current = queue.removeFirst();
            Object owner = current.owner();
            // The duplicate check happens on dequeue because one object can be queued twice before
            // it is first visited; the contains check below only sees objects already dequeued.
            if (owner == null || !visited.add(owner)) {
                continue;
            }
            result.add(current);
            // Owners at the depth limit are still returned for numeric scanning; only their
            // children are not followed.
            if (current.depth() >= MAX_GRAPH_DEPTH) {
                continue;
            }

            Class<?> ownerClass = owner.getClass();
            // For the entity, fields come only from classes that are LivingEntity or its
            // subclasses. For other owners, the superclass walk stops at the first library class.
            for (Field field : runtimeOwnerFields(ownerClass, owner instanceof LivingEntity)) {
                try {
                    if (!isRuntimeHolderField(field) || !HealthLedgerReflection.makeAccessible(field, owner)) {
                        continue;
                    }
                    Object childOwner = field.get(owner);
                    if (childOwner == null || visited.contains(childOwner) || !isRuntimeHolderObject(childOwner)) {
                        continue;
                    }
                    queue.addLast(new RuntimeFieldOwner(
                            childOwner,
                            current.path() + "." + field.getName(),
                            current.depth() + 1));
                } catch (Throwable ignored) {
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Collects in owner order, so the entity's own fields come before those of deeper owners, and
     * everything after the 160th accepted field is ignored.
     */
    private static List<RuntimeNumericFieldCandidate> collectNumericFieldCandidates(List<RuntimeFieldOwner> owners) {
        List<RuntimeNumericFieldCandidate> result = new ArrayList<>();
        for (RuntimeFieldOwner owner : owners) {
            for (Field field : runtimeOwnerFields(owner.owner().getClass(), owner.owner() instanceof LivingEntity)) {
                if (result.size() >= MAX_NUMERIC_FIELDS) {
                    return List.copyOf(result);
                }
                try {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers)
                            || Modifier.isFinal(modifiers)
                            || !HealthLedgerReflection.isNumericType(field.getType())
                            || isMinecraftField(field)
                            || isDeniedRuntimeNumericField(field)
                            || !HealthLedgerReflection.makeAccessible(field, owner.owner())) {
                        continue;
                    }
                    result.add(new RuntimeNumericFieldCandidate(owner.owner(), field, owner.path()));
                } catch (Throwable ignored) {
                }
            }
        }
        return List.copyOf(result);
    }

    private static boolean isMinecraftField(Field field) {
        Class<?> declaringClass = field.getDeclaringClass();
        return declaringClass != null && declaringClass.getName().startsWith("net.minecraft.");
    }

    /**
     * Matching is by substring anywhere in the normalized name, so a fragment such as "time" also
     * rejects names that contain it inside a longer word.
     */
    private static boolean isDeniedRuntimeNumericField(Field field) {
        String name = HealthLedgerNames.normalizeMemberName(field.getName());
        return name.contains("animation")
                || name.contains("cooldown")
                || name.contains("cycle")
                || name.contains("death")
                || name.contains("despawn")
                || name.contains("indicator")
                || name.contains("invul")
                || name.contains("particle")
                || name.contains("position")
                || name.contains("progress")
                || name.contains("spell")
                || name.contains("stuck")
                || name.contains("teleport")
                || name.contains("tick")
                || name.contains("time")
                || name.contains("timer")
                || name.contains("title")
                || name.contains("xrot")
                || name.contains("yrot");
    }

    /**
     * Walks from the runtime class up toward Object and adds each class's declared fields,
     * subclass first.
     */
    private static List<Field> runtimeOwnerFields(Class<?> ownerClass, boolean entityOwner) {
        List<Field> fields = new ArrayList<>();
        Class<?> supportOwnerClass = ownerClass;
        while (supportOwnerClass != null && supportOwnerClass != Object.class) {
            // For the entity this stops at the first superclass that is not a LivingEntity, so
            // fields of its base classes above LivingEntity are never collected.
            if (entityOwner && !LivingEntity.class.isAssignableFrom(supportOwnerClass)) {
                break;
            }
            if (!entityOwner && shouldSkipRuntimeHolderClass(supportOwnerClass)) {
                break;
            }
            Collections.addAll(fields, HealthLedgerReflection.declaredFieldsSafely(supportOwnerClass));
            supportOwnerClass = supportOwnerClass.getSuperclass();
        }
        return fields;
    }

    /**
     * The declared type is filtered here, and the runtime type is checked again in
     * isRuntimeHolderObject, because a field declared with a non-library interface type can still
     * hold a library instance.
     */
    private static boolean isRuntimeHolderField(Field field) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers)) {
            return false;
        }
        Class<?> type = field.getType();
        if (type.isPrimitive()
                || type.isArray()
                || type.isEnum()
                || Number.class.isAssignableFrom(type)
                || CharSequence.class.isAssignableFrom(type)
                || UUID.class.isAssignableFrom(type)
                || Class.class.isAssignableFrom(type)
                || Map.class.isAssignableFrom(type)
                || Collection.class.isAssignableFrom(type)) {
            return false;
        }
        return !shouldSkipRuntimeHolderClass(type);
    }

    private static boolean isRuntimeHolderObject(Object value) {
        return value != null && !shouldSkipRuntimeHolderClass(value.getClass());
    }

    /**
     * Name prefixes cover JDK, Minecraft, Forge and bytecode-library packages, whose objects are
     * never followed or scanned as holders.
     */
    private static boolean shouldSkipRuntimeHolderClass(Class<?> type) {
        if (type == null || type.isPrimitive() || type.isArray() || type.isEnum()) {
            return true;
        }
        String name = type.getName();
        return name.startsWith("java.")
                || name.startsWith("javax.")
                || name.startsWith("jdk.")
                || name.startsWith("sun.")
                || name.startsWith("com.sun.")
                || name.startsWith("net.minecraft.")
                || name.startsWith("net.minecraftforge.")
                || name.startsWith("org.objectweb.asm.")
                || name.startsWith("org.spongepowered.asm.")
                || name.startsWith("net.bytebuddy.");
    }

    /**
     * Accepts finite, non-negative values up to four times the larger of max health and prior
     * health, plus 64. For example, with max health 20 and before 15 the ceiling is 20 * 4 + 64 =
     * 144, so 150 is rejected and 0 is accepted. When max health is not finite, the ceiling uses
     * beforeHealth alone.
     */
    private static boolean isHealthLikeNumber(Number value, LivingEntity entity, float beforeHealth) {
        if (value == null) {
            return false;
        }
        float numericValue = value.floatValue();
        if (!Float.isFinite(numericValue) || numericValue < 0.0F) {
            return false;
        }
        float maxHealth = HealthLedgerRuntime.safeMaxHealth(entity);
        float ceiling = Float.isFinite(maxHealth)
                ? Math.max(maxHealth, beforeHealth) * 4.0F + 64.0F
                : beforeHealth * 4.0F + 64.0F;
        return numericValue <= ceiling;
    }

    /**
     * Base and loss values go through the same range test as direct health candidates.
     */
    private static boolean isFormulaNumber(Number value, LivingEntity entity, float beforeHealth) {
        return isHealthLikeNumber(value, entity, beforeHealth);
    }
}
