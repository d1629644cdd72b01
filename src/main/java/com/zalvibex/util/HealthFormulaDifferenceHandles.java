/*
 * Turns a pair of formula values, a base and a loss, into difference ledger handles and adds each
 * handle it can build to the caller's set. Same-kind pairs get a handle matched to their kind, and
 * method kinds are paired with setters found by matching dataflow keys. Mixed-kind pairs get a
 * ProvedFormulaDifferenceLedgerHandle only when the loss side is a field or a static map. Pairs
 * that fail a check add nothing, and reflection errors while scanning setters are swallowed for
 * each setter.
 */
package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

final class HealthFormulaDifferenceHandles {
    private HealthFormulaDifferenceHandles() {
    }

    static void addProvedDifferenceHandle(Class<?> entityClass, FormulaValueRef base, FormulaValueRef loss, Set<HealthLedgerHandle> handles) {
        if (base == null || loss == null) {
            return;
        }
        // Mixed kinds skip the per-kind checks below, and only the loss side is tested.
        if (base.kind() != loss.kind()) {
            if (isWritableFormulaLoss(loss)) {
                handles.add(new ProvedFormulaDifferenceLedgerHandle(base, loss));
            }
            return;
        }
        switch (base.kind()) {
            case INSTANCE_FIELD -> {
                // Identity comparison: base and loss must be two distinct Field objects.
                if (base.field() != null && loss.field() != null && base.field() != loss.field()) {
                    handles.add(new InstanceFieldDifferenceLedgerHandle(base.field(), loss.field(), LedgerSource.DIRECT_GET_HEALTH_FIELD,
                        LedgerSource.DIRECT_GET_HEALTH_FIELD, true));
                }
            }
            case NESTED_FIELD -> {
                // Both fields must share the very same holder field; a pair from different holders
                // adds nothing.
                if (base.holderField() != null && base.holderField() == loss.holderField()
                    && base.field() != null && loss.field() != null && base.field() != loss.field()) {
                    handles.add(new NestedInstanceFieldDifferenceLedgerHandle(base.holderField(), base.field(), loss.field(),
                        LedgerSource.NESTED_GET_HEALTH_FIELD, LedgerSource.NESTED_GET_HEALTH_FIELD, true));
                }
            }
            case INSTANCE_METHOD -> addProvedInstanceMethodDifferenceHandle(entityClass, base, loss, handles);
            case STATIC_METHOD -> addProvedStaticMethodDifferenceHandle(entityClass, base, loss, handles);
            case STATIC_MAP -> {
                // Two maps qualify only when they are different fields declared in the same class
                // and use the same key strategy.
                if (base.staticMapSource() != null && loss.staticMapSource() != null
                    && base.staticMapSource().field() != loss.staticMapSource().field()
                    && base.staticMapSource().keyStrategy() == loss.staticMapSource().keyStrategy()
                    && base.staticMapSource().field().getDeclaringClass() == loss.staticMapSource().field().getDeclaringClass()) {
                    handles.add(new StaticMapDifferenceLedgerHandle(base.staticMapSource(), loss.staticMapSource(), true));
                }
            }
        }
    }

    /**
     * Method kinds return false, so a mixed pair whose loss is a getter never gets a handle.
     */
    private static boolean isWritableFormulaLoss(FormulaValueRef loss) {
        return switch (loss.kind()) {
            case INSTANCE_FIELD -> loss.field() != null;
            case NESTED_FIELD -> loss.holderField() != null && loss.field() != null;
            case STATIC_MAP -> loss.staticMapSource() != null;
            case INSTANCE_METHOD, STATIC_METHOD -> false;
        };
    }

    private static void addProvedInstanceMethodDifferenceHandle(Class<?> entityClass, FormulaValueRef base, FormulaValueRef loss, Set<HealthLedgerHandle> handles) {
        Method baseGetter = base.method();
        Method lossGetter = loss.method();
        // The getters must be distinct and each declared on entityClass or one of its supertypes.
        if (baseGetter == null || lossGetter == null || baseGetter == lossGetter
            || !baseGetter.getDeclaringClass().isAssignableFrom(entityClass)
            || !lossGetter.getDeclaringClass().isAssignableFrom(entityClass)) {
            return;
        }
        String lossKey = loss.key();
        if (lossKey == null) {
            return;
        }
        // A setter qualifies when its dataflow key matches the loss getter's key.
        for (Method setter : HealthLedgerMethodPairScanner.callableMethodsSafely(entityClass)) {
            try {
                // A setter must be non-static, take one numeric argument and return void; each
                // qualifying setter adds its own handle, so several setters with the same key can
                // give several handles.
                if (setter == null
                    || Modifier.isStatic(setter.getModifiers())
                    || !lossKey.equals(HealthLedgerMethodKeys.dataflowFormulaMethodKey(setter, true))
                    || setter.getParameterCount() != 1
                    || setter.getReturnType() != void.class
                    || !HealthLedgerReflection.isNumericType(setter.getParameterTypes()[0])) {
                    continue;
                }
                MethodHandle setterHandle = HealthLedgerReflection.toMethodHandle(setter);
                // All three method handles must exist; when a getter handle is missing every
                // setter fails here, but the scan still runs.
                if (base.methodHandle() != null && loss.methodHandle() != null && setterHandle != null) {
                    handles.add(new MethodHandleHealthDifferenceLedgerHandle(
                        baseGetter, lossGetter, setter,
                        base.methodHandle(), loss.methodHandle(), setterHandle,
                        lossKey));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static void addProvedStaticMethodDifferenceHandle(Class<?> entityClass, FormulaValueRef base, FormulaValueRef loss, Set<HealthLedgerHandle> handles) {
        Method baseGetter = base.method();
        Method lossGetter = loss.method();
        // Static getters carry entityType, which must be the same type on both sides and
        // entityClass or one of its supertypes.
        if (baseGetter == null || lossGetter == null || baseGetter == lossGetter
            || base.entityType() == null || loss.entityType() == null
            || base.entityType() != loss.entityType()
            || !base.entityType().isAssignableFrom(entityClass)) {
            return;
        }
        String lossKey = loss.key();
        if (lossKey == null) {
            return;
        }
        // Static setters are searched only among methods declared in the loss getter's class, and
        // only the static modifier and the key match are checked, with no parameter-count,
        // return-type or numeric test.
        for (Method setter : HealthLedgerReflection.declaredMethodsSafely(lossGetter.getDeclaringClass())) {
            try {
                if (!Modifier.isStatic(setter.getModifiers())
                    || !lossKey.equals(HealthLedgerMethodKeys.dataflowFormulaStaticMethodKey(setter, true))) {
                    continue;
                }
                MethodHandle setterHandle = HealthLedgerReflection.toMethodHandle(setter);
                if (base.methodHandle() != null && loss.methodHandle() != null && setterHandle != null) {
                    handles.add(new StaticMethodHandleDifferenceLedgerHandle(
                        baseGetter, lossGetter, setter,
                        base.methodHandle(), loss.methodHandle(), setterHandle,
                        base.entityType(), lossKey));
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
