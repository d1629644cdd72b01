/*
 * Describes one readable value in a health formula as a tagged record. The kind says which of the
 * other components are meaningful, and each static factory fills only those and leaves the rest
 * null. Consumers such as HealthFormulaDifferenceHandles switch on kind before reading field,
 * holderField, the method parts, entityType, key or staticMapSource.
 */
package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

record FormulaValueRef(
    FormulaValueKind kind,
    Field field,
    Field holderField,
    Method method,
    MethodHandle methodHandle,
    Class<?> entityType,
    String key,
    StaticMapSource staticMapSource
) implements FormulaExpr {
    static FormulaValueRef instanceField(Field field) {
        return new FormulaValueRef(FormulaValueKind.INSTANCE_FIELD, field, null, null, null, null, null, null);
    }

    /**
     * The parameters take the holder first, but the record stores field before holderField, so the
     * positional constructor call swaps them.
     */
    static FormulaValueRef nestedField(Field holderField, Field field) {
        return new FormulaValueRef(FormulaValueKind.NESTED_FIELD, field, holderField, null, null, null, null, null);
    }

    static FormulaValueRef instanceMethod(Method method, MethodHandle methodHandle, String key) {
        return new FormulaValueRef(FormulaValueKind.INSTANCE_METHOD, null, null, method, methodHandle, null, key, null);
    }

    static FormulaValueRef staticMethod(Method method, MethodHandle methodHandle, Class<?> entityType, String key) {
        return new FormulaValueRef(FormulaValueKind.STATIC_METHOD, null, null, method, methodHandle, entityType, key, null);
    }

    static FormulaValueRef staticMap(StaticMapSource source) {
        return new FormulaValueRef(FormulaValueKind.STATIC_MAP, null, null, null, null, null, null, source);
    }
}
