/*
 * Walks one method's bytecode and mirrors each instruction on a symbolic operand stack of
 * FormulaExpr values instead of real ones, so it can spot a returned "base - loss" expression
 * whose operands come from entity fields, holder fields, getters, static helpers or static maps
 * keyed by the entity. Each visit callback pops and pushes entries the way the instruction moves
 * the JVM stack, and anything not understood becomes FormulaMarker.UNKNOWN so later pattern checks
 * reject it. Results leave only through the two constructor sets: float- or map-returning calls go
 * into methodRefs, and found fields, maps and proved differences go into handles.
 */
package com.zalvibex.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bytebuddy.jar.asm.MethodVisitor;
import net.bytebuddy.jar.asm.Opcodes;
import net.bytebuddy.jar.asm.Type;
import net.minecraft.world.entity.Entity;

final class HealthFormulaMethodVisitor extends MethodVisitor {
    private final Class<?> entityClass;
    private final Set<MethodRef> methodRefs;
    private final Set<HealthLedgerHandle> handles;
    /**
     * Symbolic operand stack whose last element is the top; pop and peek give UNKNOWN on an empty
     * stack, so unmodelled instructions only lose precision instead of throwing.
     */
    private final ArrayDeque<FormulaExpr> stack = new ArrayDeque<>();

    HealthFormulaMethodVisitor(Class<?> entityClass, Set<MethodRef> methodRefs, Set<HealthLedgerHandle> handles) {
        // No delegate visitor is passed to super, so the instructions are only inspected and not
        // forwarded anywhere.
        super(Opcodes.ASM9);
        this.entityClass = entityClass;
        this.methodRefs = methodRefs;
        this.handles = handles;
    }

    @Override
    public void visitVarInsn(int opcode, int varIndex) {
        // In an instance method slot 0 is this, and in a static method it is the first parameter,
        // so a static helper taking the entity first also sees THIS_REF here.
        if (opcode == Opcodes.ALOAD && varIndex == 0) {
            push(FormulaMarker.THIS_REF);
        } else if (opcode >= Opcodes.ILOAD && opcode <= Opcodes.ALOAD) {
            push(FormulaMarker.UNKNOWN);
        } else if (opcode >= Opcodes.ISTORE && opcode <= Opcodes.ASTORE) {
            // Stores drop the value, so a difference kept in a local and loaded again comes back
            // as UNKNOWN and can no longer be proved.
            pop();
        }
    }

    @Override
    public void visitIntInsn(int opcode, int operand) {
        // Only zero is kept apart from other constants, because the one constant the patterns use
        // is the 0 in Math.max(0, base - loss).
        push(operand == 0 ? FormulaMarker.ZERO : FormulaMarker.UNKNOWN);
    }

    @Override
    public void visitLdcInsn(Object value) {
        // Numeric LDC constants close to zero count as ZERO; strings, class constants and non-zero
        // numbers are UNKNOWN.
        if (value instanceof Number number && HealthLedgerRuntime.approximately(number.floatValue(), 0.0F)) {
            push(FormulaMarker.ZERO);
        } else {
            push(FormulaMarker.UNKNOWN);
        }
    }

    @Override
    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
        if (opcode == Opcodes.GETSTATIC) {
            // A static Map field read becomes a FormulaMapRef so a following get(key) can be tied
            // to the entity; any other static read is UNKNOWN.
            push(resolveGetStaticExpr(owner, name));
            return;
        }
        if (opcode == Opcodes.GETFIELD) {
            // The receiver sits below nothing else for GETFIELD, and its expression decides
            // whether the field belongs to the entity (THIS_REF) or to a holder object
            // (FormulaHolderRef).
            FormulaExpr ownerExpr = pop();
            FormulaExpr value = resolveGetFieldExpr(ownerExpr, owner, name, descriptor);
            push(value);
            // Numeric fields are added as handles whatever resolveGetFieldExpr returned, so a
            // field the formula match rejects can still be registered.
            if (HealthLedgerReflection.isNumericDescriptor(descriptor)) {
                HealthLedgerDataflowScanner.addInstanceFieldHandle(owner, name, handles);
                HealthLedgerDataflowScanner.addNestedInstanceFieldHandle(entityClass, owner, name, handles);
            }
            return;
        }
        if (opcode == Opcodes.PUTFIELD) {
            // PUTFIELD consumes the value and then the object reference.
            pop();
            pop();
            return;
        }
        if (opcode == Opcodes.PUTSTATIC) {
            pop();
        }
    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
        // INVOKEINTERFACE calls are not recorded, and the receiver of a recorded call is not
        // checked, so any float- or map-returning static, virtual or special call is collected for
        // the caller.
        if ((opcode == Opcodes.INVOKESTATIC || opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKESPECIAL)
                && (descriptor.endsWith(")F") || HealthLedgerReflection.returnsMapDescriptor(descriptor))) {
            methodRefs.add(new MethodRef(owner, name, descriptor));
        }

        // Arguments are popped before the receiver because the receiver was pushed first and lies
        // beneath them.
        List<FormulaExpr> arguments = popArguments(descriptor);
        FormulaExpr ownerExpr = opcode == Opcodes.INVOKESTATIC ? null : pop();
        FormulaExpr value = resolveMethodExpr(opcode, owner, name, descriptor, arguments, ownerExpr);
        Type returnType = Type.getReturnType(descriptor);
        // Void calls push nothing, matching the real stack; every other call pushes its resolved
        // expression, often UNKNOWN.
        if (returnType.getSort() != Type.VOID) {
            push(value);
        }
    }

    @Override
    public void visitTypeInsn(int opcode, String type) {
        // CHECKCAST is not handled and so leaves its operand on the stack, which keeps a map value
        // reference intact between get(...) and a later floatValue() unbox.
        if (opcode == Opcodes.NEW || opcode == Opcodes.ANEWARRAY) {
            push(FormulaMarker.UNKNOWN);
        }
    }

    @Override
    public void visitInsn(int opcode) {
        switch (opcode) {
            case Opcodes.ICONST_M1, Opcodes.ICONST_1, Opcodes.ICONST_2, Opcodes.ICONST_3, Opcodes.ICONST_4,
                    Opcodes.ICONST_5, Opcodes.LCONST_1, Opcodes.FCONST_1, Opcodes.FCONST_2,
                    Opcodes.DCONST_1 -> push(FormulaMarker.UNKNOWN);
            case Opcodes.ICONST_0, Opcodes.LCONST_0, Opcodes.FCONST_0, Opcodes.DCONST_0 -> push(FormulaMarker.ZERO);
            case Opcodes.POP -> pop();
            // Both stack entries are the same object, so a duplicated reference keeps its identity
            // for the == checks against markers.
            case Opcodes.DUP -> push(peek());
            case Opcodes.IADD, Opcodes.LADD, Opcodes.FADD, Opcodes.DADD, Opcodes.IMUL, Opcodes.LMUL, Opcodes.FMUL,
                    Opcodes.DMUL, Opcodes.IDIV, Opcodes.LDIV, Opcodes.FDIV, Opcodes.DDIV -> {
                pop();
                pop();
                push(FormulaMarker.UNKNOWN);
            }
            // A subtraction of two tracked values is a candidate "base - loss" health formula
            case Opcodes.ISUB, Opcodes.LSUB, Opcodes.FSUB, Opcodes.DSUB -> {
                // The subtrahend was pushed last, so the first pop is the loss and the second the
                // base: for this.max - this.damage, base is max and loss is damage.
                FormulaExpr loss = pop();
                FormulaExpr base = pop();
                // Only two resolved references form a difference; 20.0F - this.damage gives
                // UNKNOWN because a constant is not a FormulaValueRef.
                if (base instanceof FormulaValueRef baseRef && loss instanceof FormulaValueRef lossRef) {
                    push(new FormulaDifferenceExpr(baseRef, lossRef));
                } else {
                    push(FormulaMarker.UNKNOWN);
                }
            }
            // Width conversions keep the expression, so (float) (maxD - lossD) with a D2F still
            // reaches the return as a difference.
            case Opcodes.I2F, Opcodes.I2D, Opcodes.L2F, Opcodes.L2D, Opcodes.F2D, Opcodes.D2F -> {
                FormulaExpr value = pop();
                push(value);
            }
            // A returned difference proves the base/loss pair
            case Opcodes.IRETURN, Opcodes.LRETURN, Opcodes.FRETURN, Opcodes.DRETURN, Opcodes.ARETURN ->
                    addFormulaDifferenceHandle(pop());
            default -> {
            }
        }
    }

    /**
     * The field is looked up only among those declared by the owner class named in the
     * instruction; lookup or access failures end in UNKNOWN.
     */
    private FormulaExpr resolveGetFieldExpr(FormulaExpr ownerExpr, String owner, String name, String descriptor) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) {
            return FormulaMarker.UNKNOWN;
        }
        try {
            Field field = ownerClass.getDeclaredField(name);
            if (Modifier.isStatic(field.getModifiers()) || !HealthLedgerReflection.makeAccessible(field, null)) {
                return FormulaMarker.UNKNOWN;
            }
            if (HealthLedgerReflection.isNumericDescriptor(descriptor)) {
                // The declaring class must be entityClass or one of its supertypes, so every
                // instance of the scanned entity has the field.
                if (ownerExpr == FormulaMarker.THIS_REF && field.getDeclaringClass().isAssignableFrom(entityClass)) {
                    return FormulaValueRef.instanceField(field);
                }
                // Second step of this.holder.value: the first GETFIELD made a FormulaHolderRef,
                // and the holder field's type must carry the numeric field.
                if (ownerExpr instanceof FormulaHolderRef holderRef
                        && field.getDeclaringClass().isAssignableFrom(holderRef.holderField().getType())) {
                    return FormulaValueRef.nestedField(holderRef.holderField(), field);
                }
                return FormulaMarker.UNKNOWN;
            }
            // Only a non-numeric field read directly from this becomes a holder, so nesting is
            // limited to one level; this.a.b.value ends as UNKNOWN.
            if (ownerExpr == FormulaMarker.THIS_REF && field.getDeclaringClass().isAssignableFrom(entityClass)) {
                return new FormulaHolderRef(field);
            }
        } catch (Throwable ignored) {
        }
        return FormulaMarker.UNKNOWN;
    }

    /**
     * Besides resolving the expression, a static Map field registers its own ledger handle and
     * those of sibling static maps of the same class.
     */
    private FormulaExpr resolveGetStaticExpr(String owner, String name) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) {
            return FormulaMarker.UNKNOWN;
        }
        try {
            Field field = ownerClass.getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers()) || !HealthLedgerReflection.makeAccessible(field, null)) {
                return FormulaMarker.UNKNOWN;
            }
            if (Map.class.isAssignableFrom(field.getType())) {
                StaticMapSource source = new StaticMapSource(field, LedgerSource.STATIC_MAP_DATAFLOW);
                handles.add(new StaticMapLedgerHandle(source));
                HealthLedgerDataflowScanner.addSiblingStaticMapHandles(ownerClass, handles);
                return new FormulaMapRef(source);
            }
        } catch (Throwable ignored) {
        }
        return FormulaMarker.UNKNOWN;
    }

    /**
     * Patterns are tried in order and the first match wins; a call that fits none, or whose return
     * is not numeric, yields UNKNOWN.
     */
    private FormulaExpr resolveMethodExpr(
            int opcode,
            String owner,
            String name,
            String descriptor,
            List<FormulaExpr> arguments,
            FormulaExpr ownerExpr
    ) {
        // MAP.get(this) gives an ENTITY-keyed map value and MAP.get(getUUID()) a UUID-keyed one; a
        // key not derived from the entity yields UNKNOWN.
        if (isMapRead(owner, name, descriptor) && ownerExpr instanceof FormulaMapRef mapRef && !arguments.isEmpty()) {
            MapKeyStrategy keyStrategy = formulaMapKeyStrategy(arguments.get(0));
            return keyStrategy == null
                    ? FormulaMarker.UNKNOWN
                    : FormulaValueRef.staticMap(mapRef.source().withKeyStrategy(keyStrategy));
        }
        // Unboxing a map value or field, as in ((Float) MAP.get(this)).floatValue(), keeps the
        // same reference.
        if (ownerExpr instanceof FormulaValueRef valueRef && isNumericUnbox(owner, name, descriptor)) {
            return valueRef;
        }
        // uuid.toString() on a UUID key switches the key strategy to STRING_UUID so the map is
        // later read with the string form.
        if (ownerExpr instanceof FormulaMapKeyRef keyRef
                && keyRef.strategy() == MapKeyStrategy.UUID
                && isUuidToString(owner, name, descriptor)) {
            return new FormulaMapKeyRef(MapKeyStrategy.STRING_UUID);
        }
        // A no-argument key accessor called on the entity produces a key reference for a following
        // map read or key conversion.
        if (ownerExpr == FormulaMarker.THIS_REF && arguments.isEmpty()) {
            MapKeyStrategy keyStrategy = entityKeyMethodStrategy(name, descriptor);
            if (keyStrategy != null) {
                return new FormulaMapKeyRef(keyStrategy);
            }
        }
        // Boxing an int key with Integer.valueOf keeps the ID key, as in
        // MAP.get(Integer.valueOf(getId())).
        if (opcode == Opcodes.INVOKESTATIC && arguments.size() == 1
                && arguments.get(0) instanceof FormulaMapKeyRef keyRef
                && isIntegerBox(owner, name, descriptor)) {
            return keyRef;
        }
        if (opcode == Opcodes.INVOKESTATIC && arguments.size() == 1
                && arguments.get(0) instanceof FormulaMapKeyRef keyRef
                && keyRef.strategy() == MapKeyStrategy.UUID
                && isStringValueOf(owner, name, descriptor)) {
            return new FormulaMapKeyRef(MapKeyStrategy.STRING_UUID);
        }
        // Math.max(0, base - loss), in either argument order, is unwrapped to the difference; the
        // clamp is accounted for later by the clamped check in
        // HealthFormulaValues.formulaLossTarget.
        if (opcode == Opcodes.INVOKESTATIC && isMathMax(owner, name, descriptor) && arguments.size() == 2) {
            FormulaExpr left = arguments.get(0);
            FormulaExpr right = arguments.get(1);
            if (left == FormulaMarker.ZERO && right instanceof FormulaDifferenceExpr) {
                return right;
            }
            if (right == FormulaMarker.ZERO && left instanceof FormulaDifferenceExpr) {
                return left;
            }
            return FormulaMarker.UNKNOWN;
        }

        // The remaining patterns resolve numeric getters, so non-numeric returns stop here.
        Type returnType = Type.getReturnType(descriptor);
        if (!HealthLedgerReflection.isNumericDescriptor(returnType.getDescriptor())) {
            return FormulaMarker.UNKNOWN;
        }

        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) {
            return FormulaMarker.UNKNOWN;
        }
        try {
            Method method = HealthLedgerReflection.findMethod(
                    ownerClass,
                    name,
                    HealthLedgerReflection.resolveArgumentClasses(descriptor)
            );
            if (method == null || !HealthLedgerReflection.isNumericType(method.getReturnType())) {
                return FormulaMarker.UNKNOWN;
            }
            if (opcode == Opcodes.INVOKESTATIC) {
                // Matches Helper.value(this): a static method with one parameter that is an Entity
                // subtype able to accept the scanned entity class.
                if (Modifier.isStatic(method.getModifiers())
                        && arguments.size() == 1
                        && arguments.get(0) == FormulaMarker.THIS_REF
                        && method.getParameterCount() == 1
                        && Entity.class.isAssignableFrom(method.getParameterTypes()[0])
                        && method.getParameterTypes()[0].isAssignableFrom(entityClass)) {
                    String key = HealthLedgerMethodKeys.dataflowFormulaStaticMethodKey(method, false);
                    MethodHandle handle = HealthLedgerReflection.toMethodHandle(method);
                    // Without a method key or a usable MethodHandle the value cannot be read at
                    // run time, so the call stays UNKNOWN.
                    return key == null || handle == null
                            ? FormulaMarker.UNKNOWN
                            : FormulaValueRef.staticMethod(method, handle, method.getParameterTypes()[0], key);
                }
                return FormulaMarker.UNKNOWN;
            }
            // Matches a no-argument instance getter declared on the entity class or a supertype
            // and called on this.
            if (ownerExpr == FormulaMarker.THIS_REF
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 0
                    && method.getDeclaringClass().isAssignableFrom(entityClass)) {
                String key = HealthLedgerMethodKeys.dataflowFormulaMethodKey(method, false);
                MethodHandle handle = HealthLedgerReflection.toMethodHandle(method);
                return key == null || handle == null
                        ? FormulaMarker.UNKNOWN
                        : FormulaValueRef.instanceMethod(method, handle, key);
            }
        } catch (Throwable ignored) {
            return FormulaMarker.UNKNOWN;
        }
        return FormulaMarker.UNKNOWN;
    }

    /**
     * Only a difference that reaches a return registers a handle; one that is stored, passed on or
     * discarded proves nothing.
     */
    private void addFormulaDifferenceHandle(FormulaExpr expr) {
        if (expr instanceof FormulaDifferenceExpr difference) {
            HealthFormulaDifferenceHandles.addProvedDifferenceHandle(
                    entityClass,
                    difference.base(),
                    difference.loss(),
                    handles
            );
        }
    }

    /**
     * Only the four primitive overloads of Math.max match; a differently typed max call is treated
     * as an ordinary numeric call.
     */
    private static boolean isMathMax(String owner, String name, String descriptor) {
        return "java/lang/Math".equals(owner)
                && "max".equals(name)
                && ("(FF)F".equals(descriptor)
                || "(DD)D".equals(descriptor)
                || "(II)I".equals(descriptor)
                || "(JJ)J".equals(descriptor));
    }

    private static boolean isMapRead(String owner, String name, String descriptor) {
        boolean get = "get".equals(name) && "(Ljava/lang/Object;)Ljava/lang/Object;".equals(descriptor);
        boolean getOrDefault = "getOrDefault".equals(name)
                && "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;".equals(descriptor);
        if (!get && !getOrDefault) {
            return false;
        }
        // Any owner whose name ends in "/Map" is accepted without loading it; otherwise the owner
        // is loaded and must implement Map, as HashMap does.
        if ("java/util/Map".equals(owner) || owner.endsWith("/Map")) {
            return true;
        }
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        return ownerClass != null && Map.class.isAssignableFrom(ownerClass);
    }

    /**
     * null means the key cannot be tied to the entity, which makes the map read UNKNOWN.
     */
    private static MapKeyStrategy formulaMapKeyStrategy(FormulaExpr expr) {
        if (expr == FormulaMarker.THIS_REF) {
            return MapKeyStrategy.ENTITY;
        }
        if (expr instanceof FormulaMapKeyRef keyRef) {
            return keyRef.strategy();
        }
        return null;
    }

    /**
     * Each accessor is accepted under either listed name and only with the exact descriptor; a
     * different return type yields no key.
     */
    private static MapKeyStrategy entityKeyMethodStrategy(String name, String descriptor) {
        if (("getUUID".equals(name) || "m_20148_".equals(name)) && "()Ljava/util/UUID;".equals(descriptor)) {
            return MapKeyStrategy.UUID;
        }
        if (("getStringUUID".equals(name) || "m_20149_".equals(name)) && "()Ljava/lang/String;".equals(descriptor)) {
            return MapKeyStrategy.STRING_UUID;
        }
        if (("getId".equals(name) || "m_19879_".equals(name)) && "()I".equals(descriptor)) {
            return MapKeyStrategy.ID;
        }
        return null;
    }

    /**
     * The name, return descriptor and owner are checked separately, so a mismatched combination
     * such as Integer.floatValue()F is still accepted as an unbox.
     */
    private static boolean isNumericUnbox(String owner, String name, String descriptor) {
        if (!("floatValue".equals(name)
                || "doubleValue".equals(name)
                || "intValue".equals(name)
                || "longValue".equals(name)
                || "shortValue".equals(name)
                || "byteValue".equals(name))) {
            return false;
        }
        if (!("()F".equals(descriptor)
                || "()D".equals(descriptor)
                || "()I".equals(descriptor)
                || "()J".equals(descriptor)
                || "()S".equals(descriptor)
                || "()B".equals(descriptor))) {
            return false;
        }
        return "java/lang/Number".equals(owner)
                || "java/lang/Float".equals(owner)
                || "java/lang/Double".equals(owner)
                || "java/lang/Integer".equals(owner)
                || "java/lang/Long".equals(owner)
                || "java/lang/Short".equals(owner)
                || "java/lang/Byte".equals(owner);
    }

    private static boolean isIntegerBox(String owner, String name, String descriptor) {
        return "java/lang/Integer".equals(owner)
                && "valueOf".equals(name)
                && "(I)Ljava/lang/Integer;".equals(descriptor);
    }

    private static boolean isUuidToString(String owner, String name, String descriptor) {
        return "java/util/UUID".equals(owner)
                && "toString".equals(name)
                && "()Ljava/lang/String;".equals(descriptor);
    }

    private static boolean isStringValueOf(String owner, String name, String descriptor) {
        return "java/lang/String".equals(owner)
                && "valueOf".equals(name)
                && "(Ljava/lang/Object;)Ljava/lang/String;".equals(descriptor);
    }

    /**
     * Popping in reverse and inserting at index 0 gives the arguments in declaration order: for
     * (FF)F the first pop is the second argument.
     */
    private List<FormulaExpr> popArguments(String descriptor) {
        Type[] types = Type.getArgumentTypes(descriptor);
        ArrayList<FormulaExpr> arguments = new ArrayList<>(types.length);
        for (int i = types.length - 1; i >= 0; i--) {
            arguments.add(0, pop());
        }
        return arguments;
    }

    private FormulaExpr peek() {
        FormulaExpr value = stack.peekLast();
        return value == null ? FormulaMarker.UNKNOWN : value;
    }

    private FormulaExpr pop() {
        FormulaExpr value = stack.pollLast();
        return value == null ? FormulaMarker.UNKNOWN : value;
    }

    private void push(FormulaExpr value) {
        // null is stored as UNKNOWN so the deque never holds null and pattern checks can compare
        // without null guards.
        stack.addLast(value == null ? FormulaMarker.UNKNOWN : value);
    }
}
