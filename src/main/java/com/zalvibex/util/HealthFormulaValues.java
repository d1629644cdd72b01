/*
 * Runtime side of a proved "base - loss" health formula: reads the base and loss an entity
 * currently holds, works out the loss that would make the formula give a target health, and writes
 * it back. Values are addressed through a FormulaValueRef whose kind picks an instance field, a
 * field of a holder object, a getter, a static helper or an entry in a static map keyed by the
 * entity. Only fields and existing map entries are written; method-backed refs are read-only.
 * Field writes register a rollback to the old loss with HealthLedgerWriteContext before the value
 * changes.
 */
package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

final class HealthFormulaValues {
    /**
     * Tolerance for slightly negative inputs and for the clamped loss-beyond-base check.
     */
    private static final float EPSILON = 0.01F;

    private HealthFormulaValues() {
    }

    /**
     * Returns NaN unless base - loss, raw or clamped at zero, matches beforeHealth; e.g. base 20,
     * loss 5, before 15, target 10 gives raw 15, a match, and a new loss of 10.
     */
    static float formulaLossTarget(Number baseNumber, Number lossNumber, float beforeHealth, float targetHealth) {
        float baseValue = baseNumber.floatValue();
        float lossValue = lossNumber.floatValue();
        if (!Float.isFinite(baseValue) || !Float.isFinite(lossValue) || baseValue < -EPSILON || lossValue < -EPSILON) {
            return Float.NaN;
        }
        float rawComputedHealth = baseValue - lossValue;
        boolean rawFormulaMatch = HealthLedgerRuntime.approximately(rawComputedHealth, beforeHealth);
        // Clamped case: base 20, loss 25 gives raw -5, which only matches a beforeHealth of 0
        // after Math.max(0, ...).
        boolean clampedFormulaMatch = !rawFormulaMatch
                && HealthLedgerRuntime.approximately(Math.max(0.0F, rawComputedHealth), beforeHealth);
        if (!rawFormulaMatch && !clampedFormulaMatch) {
            return Float.NaN;
        }
        // With loss already beyond base and a target of zero the clamped formula already gives
        // zero, so NaN is returned and the caller gets no loss to write.
        if (clampedFormulaMatch && lossValue > baseValue + EPSILON && targetHealth <= EPSILON) {
            return Float.NaN;
        }

        // A target above base gives a negative loss: base 20, target 25 gives -5 and NaN, while
        // values within EPSILON below zero are clamped to 0.
        float newLoss = baseValue - targetHealth;
        if (!Float.isFinite(newLoss) || newLoss < -EPSILON) {
            return Float.NaN;
        }
        return Math.max(0.0F, newLoss);
    }

    /**
     * Each kind checks that its ref members are present and that the entity has the matching type,
     * and yields null otherwise; non-Number results also become null, while exceptions from field
     * reads or handle calls propagate.
     */
    static Number readFormulaNumber(FormulaValueRef ref, LivingEntity entity) throws Throwable {
        Object value = switch (ref.kind()) {
            case INSTANCE_FIELD -> {
                Field field = ref.field();
                yield field != null
                        && field.getDeclaringClass().isAssignableFrom(entity.getClass())
                        && HealthLedgerReflection.makeAccessible(field, entity)
                        ? field.get(entity)
                        : null;
            }
            case NESTED_FIELD -> {
                Field holderField = ref.holderField();
                Field field = ref.field();
                if (holderField == null
                        || field == null
                        || !holderField.getDeclaringClass().isAssignableFrom(entity.getClass())
                        || !HealthLedgerReflection.makeAccessible(holderField, entity)) {
                    yield null;
                }
                // The holder is read from the entity on every call, so a replaced holder object is
                // followed.
                Object holder = holderField.get(entity);
                yield holder != null
                        && field.getDeclaringClass().isAssignableFrom(holder.getClass())
                        && HealthLedgerReflection.makeAccessible(field, holder)
                        ? field.get(holder)
                        : null;
            }
            case INSTANCE_METHOD -> {
                Method method = ref.method();
                MethodHandle handle = ref.methodHandle();
                yield method != null
                        && handle != null
                        && !Modifier.isStatic(method.getModifiers())
                        && method.getDeclaringClass().isAssignableFrom(entity.getClass())
                        ? handle.invoke(entity)
                        : null;
            }
            case STATIC_METHOD -> {
                Method method = ref.method();
                MethodHandle handle = ref.methodHandle();
                Class<?> entityType = ref.entityType();
                yield method != null
                        && handle != null
                        && entityType != null
                        && entityType.isInstance(entity)
                        && Modifier.isStatic(method.getModifiers())
                        ? handle.invoke(entity)
                        : null;
            }
            case STATIC_MAP -> {
                StaticMapSource source = ref.staticMapSource();
                if (source == null || !HealthLedgerReflection.makeAccessible(source.field(), null)) {
                    yield null;
                }
                Object mapValue = HealthLedgerMaps.readStaticMapField(source);
                // The key is derived from the entity by the source's key strategy; with no key or
                // no Map in the field the value is null.
                Object key = source.mapKey(entity);
                yield mapValue instanceof Map<?, ?> map && key != null
                        ? HealthLedgerMaps.readCandidateValue(map, key)
                        : null;
            }
        };
        return value instanceof Number number ? number : null;
    }

    /**
     * Returns true only when a value was stored; a false return leaves the entity unchanged.
     */
    static boolean writeFormulaLossValue(FormulaValueRef loss, LivingEntity entity, Number oldLoss, float newLoss)
            throws Throwable {
        return switch (loss.kind()) {
            case INSTANCE_FIELD -> {
                Field field = loss.field();
                if (field == null
                        || !field.getDeclaringClass().isAssignableFrom(entity.getClass())
                        || !HealthLedgerReflection.makeAccessible(field, entity)) {
                    yield false;
                }
                // The rollback is registered before the write, so the old loss can be restored
                // even if setting the new value throws.
                HealthLedgerWriteContext.recordRollback(() -> {
                    try {
                        HealthLedgerNumbers.setNumericFieldValue(field, entity, oldLoss);
                    } catch (Throwable ignored) {
                    }
                });
                HealthLedgerNumbers.setNumericFieldValue(field, entity, HealthLedgerNumbers.convertNumber(oldLoss, newLoss));
                yield true;
            }
            case NESTED_FIELD -> {
                Field holderField = loss.holderField();
                Field field = loss.field();
                if (holderField == null
                        || field == null
                        || !holderField.getDeclaringClass().isAssignableFrom(entity.getClass())
                        || !HealthLedgerReflection.makeAccessible(holderField, entity)) {
                    yield false;
                }
                Object holder = holderField.get(entity);
                if (holder == null
                        || !field.getDeclaringClass().isAssignableFrom(holder.getClass())
                        || !HealthLedgerReflection.makeAccessible(field, holder)) {
                    yield false;
                }
                HealthLedgerWriteContext.recordRollback(() -> {
                    try {
                        HealthLedgerNumbers.setNumericFieldValue(field, holder, oldLoss);
                    } catch (Throwable ignored) {
                    }
                });
                HealthLedgerNumbers.setNumericFieldValue(field, holder, HealthLedgerNumbers.convertNumber(oldLoss, newLoss));
                yield true;
            }
            // Getter-backed and helper-backed losses have nowhere to write to, so they always
            // report false.
            case INSTANCE_METHOD, STATIC_METHOD -> false;
            case STATIC_MAP -> {
                StaticMapSource source = loss.staticMapSource();
                if (source == null || !HealthLedgerReflection.makeAccessible(source.field(), null)) {
                    yield false;
                }
                Object mapValue = HealthLedgerMaps.readStaticMapField(source);
                Object key = source.mapKey(entity);
                // Only an entry that writeExistingEntry accepts for this key is updated, and its
                // result is returned as the write outcome.
                yield mapValue instanceof Map<?, ?> map
                        && key != null
                        && HealthLedgerMaps.writeExistingEntry(
                        map,
                        key,
                        HealthLedgerNumbers.convertNumber(oldLoss, newLoss)
                );
            }
        };
    }

    /**
     * Builds a diagnostic text of the form kind:target, such as "instanceMethod:" followed by the
     * declaring class name, a dot and the method name; missing members show as kind:null.
     */
    static String formulaRefLabel(FormulaValueRef ref) {
        if (ref == null) {
            return "null";
        }
        return switch (ref.kind()) {
            case INSTANCE_FIELD -> ref.field() == null
                    ? "instanceField:null"
                    : "instanceField:" + HealthLedgerLabels.fieldLabel(ref.field());
            case NESTED_FIELD -> ref.holderField() == null || ref.field() == null
                    ? "nestedField:null"
                    : "nestedField:" + HealthLedgerLabels.nestedFieldLabel(ref.holderField(), ref.field());
            case INSTANCE_METHOD -> ref.method() == null
                    ? "instanceMethod:null"
                    : "instanceMethod:" + ref.method().getDeclaringClass().getName() + "." + ref.method().getName();
            case STATIC_METHOD -> ref.method() == null
                    ? "staticMethod:null"
                    : "staticMethod:" + ref.method().getDeclaringClass().getName() + "." + ref.method().getName();
            case STATIC_MAP -> ref.staticMapSource() == null
                    ? "staticMap:null"
                    : "staticMap:" + HealthLedgerLabels.fieldLabel(ref.staticMapSource().field()) + ":" + ref.staticMapSource().keyStrategy();
        };
    }
}
