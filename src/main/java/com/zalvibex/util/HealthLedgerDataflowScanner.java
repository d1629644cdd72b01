/*
 * Builds the set of write handles that can change a living entity's health by combining several
 * discovery passes over one entity class. Method-pair and bytecode analysis add their handles
 * first. The scan then walks the class and each LivingEntity superclass, reading each class's
 * bytecode for float-returning no-argument health getters and registering its static synched-data
 * accessor fields. Methods reached from those getters are followed breadth-first under a call
 * budget, collecting the numeric instance fields, holder-held values and static maps they read.
 * Finally, fields whose labels form a health difference pair get combined difference handles, all
 * added into one shared insertion-ordered set.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bytebuddy.jar.asm.ClassReader;
import net.bytebuddy.jar.asm.ClassVisitor;
import net.bytebuddy.jar.asm.MethodVisitor;
import net.bytebuddy.jar.asm.Opcodes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

/** Scanner following health getters and their callees into health fields and maps. */
final class HealthLedgerDataflowScanner {
    private HealthLedgerDataflowScanner() {
    }

    /**
     * Returns an unmodifiable list in discovery order. Every bytecode and reflection step in this
     * class catches its own Throwable, so a class that cannot be read or resolved here adds
     * nothing rather than failing the scan.
     */
    static List<HealthLedgerHandle> scan(Class<?> plainEntityClass) {
        // Insertion-ordered, so handles found by several passes are kept once under whatever
        // equality the handle types define, and earlier passes come first in the result.
        LinkedHashSet<HealthLedgerHandle> handles = new LinkedHashSet<>();
        // Seed methods for the dataflow walk, handed to each getter's visitor, which may add
        // methods to follow.
        LinkedHashSet<MethodRef> health = new LinkedHashSet<>();

        HealthLedgerMethodPairScanner.addHealthMethodPairHandles(plainEntityClass, handles);
        HealthLedgerBytecodeAnalyzer.addBytecodeLedgerHandles(plainEntityClass, handles);

        // Stops at the first class that is not a LivingEntity, so classes above LivingEntity are
        // never scanned; an argument that is not a LivingEntity skips the loop entirely.
        for (Class<?> current = plainEntityClass; current != null && LivingEntity.class.isAssignableFrom(current);
             current = current.getSuperclass()) {
            collectHealthGetterRefs(current, health, handles);
            addSynchedDataAccessorHandles(current, handles);
        }

        // Breadth-first walk seeded from the getter methods; the visited set stops the same owner,
        // name and descriptor from being scanned twice.
        ArrayDeque<MethodRef> queue = new ArrayDeque<>(health);
        Set<MethodRef> visited = new HashSet<>();
        // The budget is spent on every dequeue, including already-visited repeats: if 8 of the
        // first 32 dequeued refs are repeats, only 24 methods are scanned and anything still
        // queued is dropped.
        int budget = 32;
        while (!queue.isEmpty() && budget-- > 0) {
            MethodRef method = queue.removeFirst();
            if (!visited.add(method)) continue;
            collectStaticMapRefs(method, handles, queue, plainEntityClass);
        }

        // Runs last so difference pairs can draw on handles from every earlier pass, including the
        // getters and the walk.
        addDifferenceLedgerHandles(handles);
        return List.copyOf(handles);
    }

    /**
     * Splits handles by kind and pairs only within a kind; other handle types, including existing
     * difference handles, are ignored. The split loop finishes before any add, so the set is never
     * modified while it is being iterated.
     */
    static void addDifferenceLedgerHandles(Set<HealthLedgerHandle> handles) {
        List<InstanceFieldLedgerHandle> directFields = new ArrayList<>();
        List<NestedInstanceFieldLedgerHandle> nestedFields = new ArrayList<>();
        List<StaticMapLedgerHandle> staticMaps = new ArrayList<>();
        for (HealthLedgerHandle handle : handles) {
            if (handle instanceof InstanceFieldLedgerHandle direct) {
                directFields.add(direct);
            } else if (handle instanceof NestedInstanceFieldLedgerHandle nested) {
                nestedFields.add(nested);
            } else if (handle instanceof StaticMapLedgerHandle staticMap) {
                staticMaps.add(staticMap);
            }
        }
        addInstanceFieldDifferenceHandles(directFields, handles);
        addNestedFieldDifferenceHandles(nestedFields, handles);
        addStaticMapDifferenceHandles(staticMaps, handles);
    }

    private static void addInstanceFieldDifferenceHandles(List<InstanceFieldLedgerHandle> directFields,
                                                          Set<HealthLedgerHandle> handles) {
        // Every ordered pair is tried, so A with B and B with A are both checked, and each order
        // may add its own handle; cost grows with the square of the field count.
        for (InstanceFieldLedgerHandle positive : directFields) {
            for (InstanceFieldLedgerHandle negative : directFields) {
                // Skips pairing a handle with itself, and skips two handles over the same Field
                // object, for example one field found under two sources.
                if (positive == negative || positive.field() == negative.field()) continue;
                String positiveLabel = HealthLedgerLabels.fieldLabel(positive.field());
                String negativeLabel = HealthLedgerLabels.fieldLabel(negative.field());
                // Owner equality is passed to the label check rather than required here, unlike
                // the static map case below.
                boolean sameOwner = positive.field().getDeclaringClass() == negative.field().getDeclaringClass();
                if (HealthLedgerLabels.isHealthDifferencePair(positiveLabel, negativeLabel, sameOwner)) {
                    handles.add(new InstanceFieldDifferenceLedgerHandle(positive.field(), negative.field(),
                            positive.source(), negative.source(), false));
                }
            }
        }
    }

    private static void addNestedFieldDifferenceHandles(List<NestedInstanceFieldLedgerHandle> nestedFields,
                                                        Set<HealthLedgerHandle> handles) {
        for (NestedInstanceFieldLedgerHandle positive : nestedFields) {
            for (NestedInstanceFieldLedgerHandle negative : nestedFields) {
                // Only values reached through the same holder field are paired; values under two
                // different holder fields are never combined.
                if (positive == negative || positive.holderField() != negative.holderField()
                        || positive.valueField() == negative.valueField()) {
                    continue;
                }
                String positiveLabel = HealthLedgerLabels.nestedFieldLabel(positive.holderField(), positive.valueField());
                String negativeLabel = HealthLedgerLabels.nestedFieldLabel(negative.holderField(), negative.valueField());
                // Passes true for same owner because both values are reached through one holder
                // field.
                if (HealthLedgerLabels.isHealthDifferencePair(positiveLabel, negativeLabel, true)) {
                    handles.add(new NestedInstanceFieldDifferenceLedgerHandle(positive.holderField(),
                            positive.valueField(), negative.valueField(), positive.source(), negative.source(), false));
                }
            }
        }
    }

    private static void addStaticMapDifferenceHandles(List<StaticMapLedgerHandle> staticMaps,
                                                      Set<HealthLedgerHandle> handles) {
        for (StaticMapLedgerHandle positive : staticMaps) {
            for (StaticMapLedgerHandle negative : staticMaps) {
                // Compares the backing map Field, so the several key-strategy variants of one map
                // never pair with each other.
                if (positive == negative || positive.source().field() == negative.source().field()) continue;
                String positiveLabel = HealthLedgerLabels.fieldLabel(positive.source().field());
                String negativeLabel = HealthLedgerLabels.fieldLabel(negative.source().field());
                boolean sameOwner = positive.source().field().getDeclaringClass()
                        == negative.source().field().getDeclaringClass();
                // Unlike direct fields, maps declared on different classes are dropped before the
                // label check is even consulted.
                if (sameOwner && HealthLedgerLabels.isHealthDifferencePair(positiveLabel, negativeLabel, true)) {
                    handles.add(new StaticMapDifferenceLedgerHandle(positive.source(), negative.source(), false));
                }
            }
        }
    }

    /**
     * Reads the class file of this one class only, so inherited methods are not seen here. It
     * visits only no-argument methods returning float whose names pass the health-getter name
     * check. A null byte array returns at once, and any failure while reading ends the scan
     * without an error.
     */
    private static void collectHealthGetterRefs(Class<?> startClass, Set<MethodRef> methods, Set<HealthLedgerHandle> handles) {
        byte[] bytes = HealthLedgerReflection.readClassBytes(startClass);
        if (bytes == null) return;
        try {
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    // Returning null tells ASM to skip the method body entirely.
                    if (!"()F".equals(descriptor) || !HealthLedgerNames.isHealthGetterName(name)) return null;
                    return new HealthFormulaMethodVisitor(startClass, methods, handles);
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Finds target in its owner's class file by exact name and descriptor and scans its
     * instructions. Static field reads become map handles, numeric instance field reads become
     * direct and nested field handles, and calls returning float or a Map are queued for the walk.
     * Before that, every static map declared on the owner class is added.
     */
    private static void collectStaticMapRefs(MethodRef target,
                                             Set<HealthLedgerHandle> handles,
                                             ArrayDeque<MethodRef> queue,
                                             Class<?> originalEntityClass) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(target.owner());
        // Owners that cannot be resolved are skipped here, and owners whose bytes cannot be read
        // stop just after their sibling maps are added.
        if (ownerClass == null) return;
        addSiblingStaticMapHandles(ownerClass, handles);
        byte[] bytes = HealthLedgerReflection.readClassBytes(ownerClass);
        if (bytes == null) return;
        try {
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    if (!target.name().equals(name) || !target.descriptor().equals(descriptor)) return null;
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitFieldInsn(int opcode, String owner, String fieldName, String fieldDescriptor) {
                            // Every GETSTATIC is passed on whatever its type; addStaticMapHandle
                            // discards fields that are not static maps.
                            if (opcode == Opcodes.GETSTATIC) {
                                addStaticMapHandle(owner, fieldName, handles);
                            } else if (opcode == Opcodes.GETFIELD && HealthLedgerReflection.isNumericDescriptor(fieldDescriptor)) {
                                // Numeric field reads may be direct entity fields or values inside a holder field.
                                addInstanceFieldHandle(owner, fieldName, handles);
                                addNestedInstanceFieldHandle(originalEntityClass, owner, fieldName, handles);
                            }
                        }

                        @Override
                        public void visitMethodInsn(int opcode, String owner, String methodName, String methodDescriptor, boolean isInterface) {
                            // Only static, virtual and special calls are queued; interface and
                            // dynamic calls are not followed.
                            if ((opcode == Opcodes.INVOKESTATIC || opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKESPECIAL)
                                    && (methodDescriptor.endsWith(")F") || HealthLedgerReflection.returnsMapDescriptor(methodDescriptor))) {
                                // The owner is the class named in the call instruction; if that
                                // class does not itself declare the method, the later scan finds
                                // no matching method and adds nothing.
                                queue.addLast(new MethodRef(owner, methodName, methodDescriptor));
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getDeclaredField does not search supertypes, so only a field declared on the named owner is
     * found; it must be static, of a Map type, and made accessible.
     */
    private static void addStaticMapHandle(String owner, String fieldName, Set<HealthLedgerHandle> handles) {
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) return;
        try {
            Field field = ownerClass.getDeclaredField(fieldName);
            if (!Modifier.isStatic(field.getModifiers())
                    || !Map.class.isAssignableFrom(field.getType())
                    || !HealthLedgerReflection.makeAccessible(field, null)) {
                return;
            }
            addStaticMapHandleVariants(field, LedgerSource.STATIC_MAP_DATAFLOW, handles);
            // Also registers every static map on the same class under the global source tag, so
            // the field just found appears under both tags.
            addSiblingStaticMapHandles(ownerClass, handles);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Registers each static Map field declared on ownerClass, one handle per key strategy; a field
     * that throws is skipped without ending the loop.
     */
    static void addSiblingStaticMapHandles(Class<?> ownerClass, Set<HealthLedgerHandle> handles) {
        for (Field field : HealthLedgerReflection.declaredFieldsSafely(ownerClass)) {
            try {
                if (!Modifier.isStatic(field.getModifiers())
                        || !Map.class.isAssignableFrom(field.getType())
                        || !HealthLedgerReflection.makeAccessible(field, null)) {
                    continue;
                }
                addStaticMapHandleVariants(field, LedgerSource.STATIC_MAP_GLOBAL, handles);
            } catch (Throwable ignored) {
            }
        }
    }

    private static void addStaticMapHandleVariants(Field field, LedgerSource source, Set<HealthLedgerHandle> handles) {
        // One handle per MapKeyStrategy constant, so a single map yields as many handles as there
        // are strategies.
        for (MapKeyStrategy strategy : MapKeyStrategy.values()) {
            handles.add(new StaticMapLedgerHandle(new StaticMapSource(field, source, strategy)));
        }
    }

    /**
     * Tags fields found by the getter dataflow walk with the direct-getter source.
     */
    static void addInstanceFieldHandle(String owner, String fieldName, Set<HealthLedgerHandle> handles) {
        addInstanceFieldHandle(owner, fieldName, handles, LedgerSource.DIRECT_GET_HEALTH_FIELD);
    }

    /** Adds a handle for a non-static numeric field declared on the given owner. */
    static void addInstanceFieldHandle(String owner, String fieldName, Set<HealthLedgerHandle> handles, LedgerSource source) {
        // getDeclaredField throws for a field inherited from a supertype of owner; that exception
        // is caught below and no handle is added.
        Class<?> ownerClass = HealthLedgerReflection.resolveClass(owner);
        if (ownerClass == null) return;
        try {
            Field field = ownerClass.getDeclaredField(fieldName);
            if (Modifier.isStatic(field.getModifiers())
                    || !HealthLedgerReflection.isNumericType(field.getType())
                    || !HealthLedgerReflection.makeAccessible(field, null)) {
                return;
            }
            handles.add(new InstanceFieldLedgerHandle(field, source));
        } catch (Throwable ignored) {
        }
    }

    static void addNestedInstanceFieldHandle(Class<?> entityClass, String owner, String fieldName, Set<HealthLedgerHandle> handles) {
        addNestedInstanceFieldHandle(entityClass, owner, fieldName, handles, LedgerSource.NESTED_GET_HEALTH_FIELD);
    }

    /**
     * Handles numeric value fields held inside another object. It searches every instance field on
     * entityClass and its LivingEntity superclasses whose declared type can hold the value field's
     * owner, and pairs each one with the value field.
     */
    static void addNestedInstanceFieldHandle(Class<?> entityClass, String owner, String fieldName, Set<HealthLedgerHandle> handles, LedgerSource source) {
        Class<?> valueHolderClass = HealthLedgerReflection.resolveClass(owner);
        if (valueHolderClass == null) return;
        Field valueField;
        try {
            valueField = valueHolderClass.getDeclaredField(fieldName);
            if (Modifier.isStatic(valueField.getModifiers())
                    || !HealthLedgerReflection.isNumericType(valueField.getType())
                    || !HealthLedgerReflection.makeAccessible(valueField, null)) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }
        // One value field can give several handles: two entity fields both typed as the holder
        // class yield two nested handles.
        for (Class<?> current = entityClass; current != null && LivingEntity.class.isAssignableFrom(current); current = current.getSuperclass()) {
            // Entity fields whose type can hold the value field's owner.
            for (Field holderField : HealthLedgerReflection.declaredFieldsSafely(current)) {
                try {
                    if (Modifier.isStatic(holderField.getModifiers())
                            || !valueHolderClass.isAssignableFrom(holderField.getType())
                            || !HealthLedgerReflection.makeAccessible(holderField, null)) {
                        continue;
                    }
                    handles.add(new NestedInstanceFieldLedgerHandle(holderField, valueField, source));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Collects every static EntityDataAccessor field declared on clazz. Each accessor whose label
     * reads as health gets its own handle, and one combined difference handle covers all of the
     * class's accessors when there are at least two.
     */
    private static void addSynchedDataAccessorHandles(Class<?> clazz, Set<HealthLedgerHandle> handles) {
        List<Field> healthAccessors = new ArrayList<>();
        for (Field field : HealthLedgerReflection.declaredFieldsSafely(clazz)) {
            try {
                if (!Modifier.isStatic(field.getModifiers())
                        || !EntityDataAccessor.class.isAssignableFrom(field.getType())
                        || !HealthLedgerReflection.makeAccessible(field, null)) {
                    continue;
                }
                // The list takes every accessor, health-labelled or not, so the difference handle
                // below sees all of them.
                healthAccessors.add(field);
                if (HealthLedgerLabels.isHealthLabel(HealthLedgerLabels.accessorLabel(field))) {
                    handles.add(new SynchedDataAccessorLedgerHandle(field));
                }
            } catch (Throwable ignored) {
            }
        }
        // A difference needs two accessors; a class declaring exactly one accessor gets no
        // combined handle.
        if (healthAccessors.size() < 2) {
            return;
        }
        // List.copyOf gives the handle an unmodifiable snapshot of the accessors in
        // declaration-scan order.
        handles.add(new SynchedDataDifferenceLedgerHandle(List.copyOf(healthAccessors)));
    }

}
