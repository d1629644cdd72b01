/*
 * Decides, by reading class bytes with ASM, whether a reflected void method only moves one numeric
 * argument into a store without computing on it. isSafe first filters on the reflected signature,
 * then reads the declaring class through HealthClassBytesResolver. It then scans the bytecode of
 * the method whose name and descriptor match. An arithmetic or bitwise opcode rejects the method,
 * as do increments, invokedynamic, any unrecognized call, or more than 96 real instructions.
 * Acceptance needs both a load of the argument's local slot and at least one recognized store: a
 * numeric field, a numeric array element, a java/util put, or a SynchedEntityData accessor call.
 */
package com.zalvibex.health;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

final class AbsoluteNumericWriterClassifier {
    private AbsoluteNumericWriterClassifier() {
    }

    /**
     * Checks the last parameter. A method with no parameters gives index -1, which the range check
     * in the two-argument overload rejects.
     */
    static boolean isSafe(Method reflectionMethod) {
        return reflectionMethod != null && isSafe(reflectionMethod, reflectionMethod.getParameterCount() - 1);
    }

    /**
     * The early checks need no bytecode. They return false for null, a non-void return, an
     * out-of-range index, a non-numeric parameter, or an abstract or native method.
     */
    static boolean isSafe(Method reflectionMethod, int replacementParameter) {
        if (reflectionMethod == null
                || reflectionMethod.getReturnType() != void.class
                || replacementParameter < 0
                || replacementParameter >= reflectionMethod.getParameterCount()
                || !isNumericType(reflectionMethod.getParameterTypes()[replacementParameter])
                || Modifier.isAbstract(reflectionMethod.getModifiers())
                || Modifier.isNative(reflectionMethod.getModifiers())) {
            return false;
        }

        // A null result, meaning the class bytes could not be read, is treated as a rejection.
        ClassNode owner = readClassNode(reflectionMethod.getDeclaringClass());
        if (owner == null) {
            return false;
        }

        String descriptor = Type.getMethodDescriptor(reflectionMethod);
        // The JVM local slot of the argument. This is what the VarInsnNode check below compares
        // against.
        int valueLocal = parameterLocal(reflectionMethod, replacementParameter);
        // The first node whose name and descriptor match decides the result. If no node matches,
        // the method falls through to false.
        for (MethodNode method : owner.methods) {
            if (!reflectionMethod.getName().equals(method.name) || !descriptor.equals(method.desc)) {
                continue;
            }

            boolean readsReplacementArgument = false;
            boolean hasReplacementSink = false;
            int opCount = 0;
            for (var iterator = method.instructions.iterator(); iterator.hasNext(); ) {
                AbstractInsnNode instruction = iterator.next();
                int opcode = instruction.getOpcode();
                // ASM pseudo-nodes such as labels, line numbers and frames have opcode -1. They
                // are skipped, so they do not count toward the 96-instruction limit.
                if (opcode < 0) {
                    continue;
                }
                opCount++;
                if (opCount > 96 || instruction instanceof IincInsnNode || instruction instanceof InvokeDynamicInsnNode) {
                    return false;
                }
                // Any of these opcodes rejects the method, even when it touches values other than
                // the argument.
                if (isArithmetic(opcode)) {
                    return false;
                }
                // Any load opcode counts, including ALOAD, so a boxed parameter also registers as
                // read. Loads from other slots are ignored.
                if (instruction instanceof VarInsnNode variable && variable.var == valueLocal && isLoad(opcode)) {
                    readsReplacementArgument = true;
                }
                // The store counts as a sink whatever value is being written, since data flow is
                // not tracked. The continue keeps field instructions out of the call checks below.
                if (instruction instanceof FieldInsnNode field) {
                    if ((opcode == Opcodes.PUTFIELD || opcode == Opcodes.PUTSTATIC)
                            && isNumericDescriptor(field.desc)) {
                        hasReplacementSink = true;
                        continue;
                    }
                }
                if (isNumericArrayStore(opcode)) {
                    hasReplacementSink = true;
                    continue;
                }
                // A call must match one of three allow-lists. Any other call, including a getter
                // or a logging call, makes the whole method return false.
                if (instruction instanceof MethodInsnNode call) {
                    if (isBoxingOrUnboxing(call) || isPureAbsoluteTransform(call)) {
                        continue;
                    }
                    if (isReplacementSink(call)) {
                        hasReplacementSink = true;
                        continue;
                    }
                    return false;
                }
            }
            // For example, a body that only loads the argument and does a PUTFIELD into a float
            // field returns true. A body that stores a constant but never loads the argument slot
            // returns false.
            return readsReplacementArgument && hasReplacementSink;
        }
        return false;
    }

    /**
     * Counts slots in declaration order, starting after "this" for instance methods. For example,
     * in an instance method (int a, long b, float c), index 2 gives 1 + 1 + 2 = 4.
     */
    private static int parameterLocal(Method method, int parameterIndex) {
        int local = Modifier.isStatic(method.getModifiers()) ? 0 : 1;
        Class<?>[] parameters = method.getParameterTypes();
        for (int i = 0; i < parameterIndex; i++) {
            Class<?> type = parameters[i];
            local += type == long.class || type == double.class ? 2 : 1;
        }
        return local;
    }

    /**
     * Any put(Object, Object...) on an owner under java/util matches, covering the Map interface
     * and its implementations. The SynchedEntityData rule needs an accessor as the first argument,
     * at least two arguments and a void return.
     */
    private static boolean isReplacementSink(MethodInsnNode call) {
        if ("java/util/Map".equals(call.owner)
                && "put".equals(call.name)
                && call.desc.startsWith("(Ljava/lang/Object;Ljava/lang/Object;)")) {
            return true;
        }
        if (call.owner.startsWith("java/util/")
                && "put".equals(call.name)
                && call.desc.startsWith("(Ljava/lang/Object;Ljava/lang/Object;)")) {
            return true;
        }
        // A void SynchedEntityData call taking an accessor and a value.
        return "net/minecraft/network/syncher/SynchedEntityData".equals(call.owner)
                && call.desc.startsWith("(Lnet/minecraft/network/syncher/EntityDataAccessor;")
                && call.desc.endsWith(")V")
                && Type.getArgumentTypes(call.desc).length >= 2;
    }

    /**
     * Matches on the java/lang owner prefix and the method name only. Any valueOf or xxxValue
     * overload on any java/lang class passes, whatever its descriptor.
     */
    private static boolean isBoxingOrUnboxing(MethodInsnNode call) {
        if (!call.owner.startsWith("java/lang/")) {
            return false;
        }
        return "valueOf".equals(call.name)
                || "byteValue".equals(call.name)
                || "shortValue".equals(call.name)
                || "intValue".equals(call.name)
                || "longValue".equals(call.name)
                || "floatValue".equals(call.name)
                || "doubleValue".equals(call.name);
    }

    /**
     * Any overload of min, max or abs on Math or StrictMath passes, since these are treated as not
     * changing the value.
     */
    private static boolean isPureAbsoluteTransform(MethodInsnNode call) {
        return ("java/lang/Math".equals(call.owner) || "java/lang/StrictMath".equals(call.owner))
                && ("min".equals(call.name) || "max".equals(call.name) || "abs".equals(call.name));
    }

    private static boolean isLoad(int opcode) {
        return opcode == Opcodes.ILOAD
                || opcode == Opcodes.LLOAD
                || opcode == Opcodes.FLOAD
                || opcode == Opcodes.DLOAD
                || opcode == Opcodes.ALOAD;
    }

    /**
     * Covers add, sub, mul, div, rem, neg, the shifts and the bitwise ops for all primitive
     * widths. Conversion opcodes such as I2F are not listed, so they pass.
     */
    private static boolean isArithmetic(int opcode) {
        return switch (opcode) {
            case Opcodes.IADD, Opcodes.LADD, Opcodes.FADD, Opcodes.DADD,
                    Opcodes.ISUB, Opcodes.LSUB, Opcodes.FSUB, Opcodes.DSUB,
                    Opcodes.IMUL, Opcodes.LMUL, Opcodes.FMUL, Opcodes.DMUL,
                    Opcodes.IDIV, Opcodes.LDIV, Opcodes.FDIV, Opcodes.DDIV,
                    Opcodes.IREM, Opcodes.LREM, Opcodes.FREM, Opcodes.DREM,
                    Opcodes.INEG, Opcodes.LNEG, Opcodes.FNEG, Opcodes.DNEG,
                    Opcodes.ISHL, Opcodes.LSHL, Opcodes.ISHR, Opcodes.LSHR,
                    Opcodes.IUSHR, Opcodes.LUSHR, Opcodes.IAND, Opcodes.LAND,
                    Opcodes.IOR, Opcodes.LOR, Opcodes.IXOR, Opcodes.LXOR -> true;
            default -> false;
        };
    }

    private static boolean isNumericArrayStore(int opcode) {
        return opcode == Opcodes.IASTORE
                || opcode == Opcodes.SASTORE
                || opcode == Opcodes.BASTORE
                || opcode == Opcodes.DASTORE
                || opcode == Opcodes.LASTORE
                || opcode == Opcodes.FASTORE;
    }

    /**
     * Primitive numeric descriptors are matched by their first character, and the six boxed types
     * by exact descriptor. Array descriptors start with '[' and fall to false.
     */
    private static boolean isNumericDescriptor(String descriptor) {
        if (descriptor == null || descriptor.isEmpty()) {
            return false;
        }
        return switch (descriptor.charAt(0)) {
            case 'B', 'S', 'I', 'J', 'F', 'D' -> true;
            default -> descriptor.equals("Ljava/lang/Byte;")
                    || descriptor.equals("Ljava/lang/Short;")
                    || descriptor.equals("Ljava/lang/Integer;")
                    || descriptor.equals("Ljava/lang/Long;")
                    || descriptor.equals("Ljava/lang/Float;")
                    || descriptor.equals("Ljava/lang/Double;");
        };
    }

    private static boolean isNumericType(Class<?> type) {
        return type == byte.class
                || type == Byte.class
                || type == short.class
                || type == Short.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == float.class
                || type == Float.class
                || type == double.class
                || type == Double.class;
    }

    /**
     * Delegates to the shared class-bytes reader. The fixed second argument is passed through
     * unchanged.
     */
    private static ClassNode readClassNode(Class<?> type) {
        return HealthClassBytesResolver.readClassNode(type, 2);
    }
}
