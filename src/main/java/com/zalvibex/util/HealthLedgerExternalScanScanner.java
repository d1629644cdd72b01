/*
 * Finds health write handles by following the methods that decide whether an entity is alive, dead
 * or hurt, rather than its health getters. For the entity class and each LivingEntity superclass,
 * methods matching the entry names and descriptors are recorded and their bodies scanned at once.
 * Queued callees are then scanned breadth-first up to a fixed budget. Each scanned body adds
 * field, holder-held field, static map and static entity-setter handles into one shared set, over
 * which the dataflow scanner then adds difference handles.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.bytebuddy.jar.asm.ClassReader;
import net.bytebuddy.jar.asm.ClassVisitor;
import net.bytebuddy.jar.asm.MethodVisitor;
import net.bytebuddy.jar.asm.Opcodes;
import net.bytebuddy.jar.asm.Type;
import net.minecraft.world.entity.LivingEntity;

/** Scanner following alive/hurt entry methods and their callees into health fields, maps and setters. */
final class HealthLedgerExternalScanScanner {
    /**
     * Cap on dequeues, counting already-visited repeats, so long call chains end after 48 steps.
     */
    private static final int METHOD_SCAN_BUDGET = 48;

    private HealthLedgerExternalScanScanner() {
    }

    /**
     * Returns the mutable working set itself, not a copy, in discovery order.
     */
    static Set<HealthLedgerHandle> scan(Class<?> plainEntityClass) {
        LinkedHashSet<HealthLedgerHandle> handles = new LinkedHashSet<>();
        LinkedHashSet<MethodRef> entries = new LinkedHashSet<>();
        for (Class<?> current = plainEntityClass; current != null && LivingEntity.class.isAssignableFrom(current);
             current = current.getSuperclass()) {
            // Passes the concrete class along so nested field lookups search from it even while a
            // superclass is being read.
            collectEntryMethodRefs(current, entries, handles, plainEntityClass);
        }

        // The queue is a snapshot taken after all classes are read, holding entry methods and the
        // calls their bodies made, in the order they were found.
        ArrayDeque<MethodRef> queue = new ArrayDeque<>(entries);
        Set<MethodRef> visited = new HashSet<>();
        int budget = METHOD_SCAN_BUDGET;
        while (!queue.isEmpty() && budget-- > 0) {
            MethodRef method = queue.removeFirst();
            if (!visited.add(method)) continue;
            scanMethod(method, handles, queue, plainEntityClass);
        }

        HealthLedgerDataflowScanner.addDifferenceLedgerHandles(handles);
        HealthLedgerRuntime.debug("external scan handles={} class={}", handles.size(), plainEntityClass.getName());
        return handles;
    }

    private static void collectEntryMethodRefs(Class<?> startClass,
                                               Set<MethodRef> entries,
                                               Set<HealthLedgerHandle> handles,
                                               Class<?> plainEntityClass) {
        byte[] bytes = HealthLedgerReflection.readClassBytes(startClass);
        if (bytes == null) return;
        try {
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    if (!isExternalEntryMethod(name, descriptor)) return null;
                    // The owner recorded is the class being read, so the walk later finds this
                    // method again in the same bytes and scans its body a second time.
                    entries.add(new MethodRef(Type.getInternalName(startClass), name, descriptor));
                    // entries::add puts calls seen in entry bodies into the seed set rather than
                    // directly into the walk queue.
                    return new ExternalScanMethodVisitor(plainEntityClass, handles, entries::add);
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Throwable ignored) {
        }
    }

    private static void scanMethod(MethodRef target,
                                   Set<HealthLedgerHandle> handles,
                                   ArrayDeque<MethodRef> queue,
                                   Class<?> plainEntityClass) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(target.owner());
        if (ownerClass == null) return;
        byte[] bytes = HealthLedgerReflection.readClassBytes(ownerClass);
        if (bytes == null) return;
        try {
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    if (!target.name().equals(name) || !target.descriptor().equals(descriptor)) return null;
                    // During the walk, discovered calls go to the back of the queue, keeping the
                    // order breadth-first.
                    return new ExternalScanMethodVisitor(plainEntityClass, handles, queue::addLast);
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matches no-argument boolean methods whose names pass the alive or dead-or-dying checks,
     * hurt-named methods ending in a float parameter and returning boolean, and
     * actually-hurt-named methods ending in a float parameter and returning void; a hurt-named
     * (F)Z matches but (F)V does not.
     */
    private static boolean isExternalEntryMethod(String name, String descriptor) {
        return ("()Z".equals(descriptor)
                && (HealthLedgerNames.isAliveName(name) || HealthLedgerNames.isDeadOrDyingName(name)))
                || (HealthLedgerNames.isHurtName(name) && descriptor.endsWith("F)Z"))
                || (HealthLedgerNames.isActuallyHurtName(name) && descriptor.endsWith("F)V"));
    }

    /**
     * Constructors and static initializers, whose names start with '<', are never followed, and
     * neither are JDK or SLF4J classes; other calls are followed only when their return type
     * passes the checks below.
     */
    private static boolean shouldFollowCall(String owner, String name, String descriptor) {
        if (owner == null || name == null || descriptor == null || name.startsWith("<")) return false;
        if (owner.startsWith("java/") || owner.startsWith("javax/") || owner.startsWith("sun/") || owner.startsWith("jdk/")) {
            return false;
        }
        if (owner.startsWith("org/slf4j/")) {
            return false;
        }
        // The return type decides: ()V and (I)Z are followed, while a String return is followed
        // only if the map check accepts the descriptor.
        Type returnType = Type.getReturnType(descriptor);
        return returnType.getSort() == Type.VOID
                || returnType.getSort() == Type.BOOLEAN
                || HealthLedgerReflection.isNumericDescriptor(returnType.getDescriptor())
                || HealthLedgerReflection.returnsMapDescriptor(descriptor);
    }

    /**
     * Applies the same static Map filter as the dataflow scanner, but tags handles as
     * external-scan maps and does not add sibling maps from the owner class.
     */
    private static void addExternalStaticMapHandle(String owner, String fieldName, Set<HealthLedgerHandle> handles) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) return;
        try {
            Field field = ownerClass.getDeclaredField(fieldName);
            if (!Modifier.isStatic(field.getModifiers())
                    || !Map.class.isAssignableFrom(field.getType())
                    || !HealthLedgerReflection.makeAccessible(field, null)) {
                return;
            }
            for (MapKeyStrategy strategy : MapKeyStrategy.values()) {
                handles.add(new StaticMapLedgerHandle(new StaticMapSource(field, LedgerSource.EXTERNAL_SCAN_STATIC_MAP, strategy)));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addExternalStaticSetterHandle(String owner,
                                                      String methodName,
                                                      String descriptor,
                                                      Set<HealthLedgerHandle> handles) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) return;
        try {
            // The descriptor's argument types pick the overload, so only a method with exactly
            // those parameter types is considered.
            Method method = HealthLedgerReflection.findMethod(ownerClass, methodName, HealthLedgerReflection.resolveArgumentClasses(descriptor));
            if (!StaticEntitySetterSource.isCandidate(method)) return;
            // The first parameter's type is taken as the entity type the setter accepts.
            Class<?> entityType = method.getParameterTypes()[0];
            // The key joins declaring class, method name and entity type, so two overloads with
            // the same first parameter type share one key.
            String key = "external:" + method.getDeclaringClass().getName() + "#" + method.getName() + "|" + entityType.getName();
            handles.add(new StaticEntitySetterSource(method, entityType, key));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Chooses where discovered calls go: the entry set while entries are collected, or the walk
     * queue afterwards.
     */
    private interface MethodSink {
        void add(MethodRef method);
    }

    /**
     * Instruction visitor shared by entry and walk scans; it reacts only to field and method
     * instructions and writes only into its handle set and method sink.
     */
    private static final class ExternalScanMethodVisitor extends MethodVisitor {
        private final Class<?> plainEntityClass;
        private final Set<HealthLedgerHandle> handles;
        private final MethodSink methodSink;

        private ExternalScanMethodVisitor(Class<?> plainEntityClass,
                                          Set<HealthLedgerHandle> handles,
                                          MethodSink methodSink) {
            super(Opcodes.ASM9);
            this.plainEntityClass = plainEntityClass;
            this.handles = handles;
            this.methodSink = methodSink;
        }

        @Override
        public void visitFieldInsn(int opcode, String owner, String fieldName, String descriptor) {
            // Only GETFIELD reads count, so a field that is only written, never read, in the
            // scanned bodies is not picked up here.
            if (opcode == Opcodes.GETFIELD && HealthLedgerReflection.isNumericDescriptor(descriptor)) {
                // Numeric field reads may be direct entity fields or values inside a holder field.
                HealthLedgerDataflowScanner.addInstanceFieldHandle(owner, fieldName, handles, LedgerSource.EXTERNAL_SCAN_FIELD);
                HealthLedgerDataflowScanner.addNestedInstanceFieldHandle(plainEntityClass, owner, fieldName, handles, LedgerSource.EXTERNAL_SCAN_NESTED_FIELD);
            } else if (opcode == Opcodes.GETSTATIC) {
                addExternalStaticMapHandle(owner, fieldName, handles);
            }
        }

        @Override
        public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
            // Every static call is first tried as an entity setter, whether or not it is also
            // followed below.
            if (opcode == Opcodes.INVOKESTATIC) {
                addExternalStaticSetterHandle(owner, name, descriptor, handles);
            }
            // Interface and dynamic calls are never followed, even when their return type would
            // pass.
            if ((opcode == Opcodes.INVOKESTATIC || opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKESPECIAL)
                    && shouldFollowCall(owner, name, descriptor)) {
                methodSink.add(new MethodRef(owner, name, descriptor));
            }
        }
    }
}
