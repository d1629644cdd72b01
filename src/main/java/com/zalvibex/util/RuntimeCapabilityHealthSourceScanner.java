/*
 * Finds numeric getter and setter pairs that look like health inside a living entity's Forge
 * capability objects, and writes a target health through the first pair that works. It reads the
 * entity's capability dispatcher and walks its fields breadth-first, going at most three levels
 * deep and keeping at most 64 candidates. Along the way it unwraps LazyOptional values and skips
 * JDK and game types. It then pairs no-argument numeric getters with one-argument void setters
 * whose filtered property names match. A pair writes only if its getter currently reads close to
 * the prior health, and it restores the old value when the entity's health does not land on the
 * target.
 */
package com.zalvibex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

final class RuntimeCapabilityHealthSourceScanner {
    /**
     * Caps the collected write candidates rather than the objects visited; the traversal loop
     * stops once the list reaches this size.
     */
    private static final int MAX_OBJECTS = 64;
    /**
     * Depth counts field hops from the dispatcher, which is depth 0; objects at depth 3 can still
     * be recorded but are not expanded.
     */
    private static final int MAX_DEPTH = 3;
    /**
     * Counted across every object in one tryWrite call, so the 97th pair ends the call with false
     * even when later pairs remain untried.
     */
    private static final int MAX_METHOD_PAIRS = 96;

    private RuntimeCapabilityHealthSourceScanner() {
    }

    /**
     * A null entity or a negative, NaN or infinite target returns false before any reflection;
     * beforeHealth is used only to recognise which getters currently hold the entity's health.
     */
    static boolean tryWrite(LivingEntity entity, float targetHealth, float beforeHealth) {
        if (entity == null || !Float.isFinite(targetHealth) || targetHealth < 0.0F) {
            return false;
        }

        List<CapabilityObjectCandidate> objects = collectCapabilityObjects(entity);
        if (objects.isEmpty()) {
            return false;
        }

        HealthLedgerRuntime.debug("runtime capability objects={}", objects.size());
        int probed = 0;
        for (CapabilityObjectCandidate object : objects) {
            // Pairs are tried in breadth-first object order and, within one object, in the order
            // their getters were found.
            for (CapabilityMethodPair pair : collectMethodPairs(object.value(), object.path())) {
                probed++;
                if (probed > MAX_METHOD_PAIRS) {
                    return false;
                }
                // The pair's write runs inside the supplied lambda; a true result ends the whole
                // scan, a false one moves on to the next pair.
                if (HealthLedgerWriteEngine.tryIndependentWrite(
                        entity,
                        targetHealth,
                        () -> pair.writeIfCandidate(entity, targetHealth, beforeHealth),
                        "runtime capability method pair",
                        pair.key(),
                        true,
                        null)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Visited objects are tracked by identity, so objects that are equal but distinct are each
     * scanned and reference cycles cannot loop; without a dispatcher the result is empty.
     */
    private static List<CapabilityObjectCandidate> collectCapabilityObjects(LivingEntity entity) {
        ArrayList<CapabilityObjectCandidate> objects = new ArrayList<>();
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayDeque<CapabilityObjectCandidate> queue = new ArrayDeque<>();

        Object dispatcher = readCapabilityDispatcher(entity);
        if (dispatcher != null) {
            queue.addLast(new CapabilityObjectCandidate(dispatcher, "forgeCapabilities", 0));
        }

        while (!queue.isEmpty() && objects.size() < MAX_OBJECTS) {
            CapabilityObjectCandidate current = queue.removeFirst();
            Object value = unwrapLazyOptional(current.value());
            // The visited check runs after unwrapping, so a LazyOptional and the object it
            // resolves to count as one visit, and an absent optional is dropped.
            if (value == null || !visited.add(value)) {
                continue;
            }

            // Recording and expansion are separate decisions: the Forge dispatcher itself is not
            // writable but is still expanded, which is how mod objects beneath it are reached.
            if (isWritableCapabilityObject(value)) {
                objects.add(new CapabilityObjectCandidate(value, current.path(), current.depth()));
            }

            // Classes rejected by shouldStopTraversal are still visited and may be recorded, but
            // their fields are never followed.
            if (current.depth() >= MAX_DEPTH || shouldStopTraversal(value)) {
                continue;
            }

            for (Object child : childObjects(value)) {
                // These checks use contains rather than add, so a child reached twice can be
                // queued twice; the add at the top of the loop discards the second copy.
                if (child == null || visited.contains(child)) {
                    continue;
                }

                Object unwrapped = unwrapLazyOptional(child);
                if (unwrapped == null || visited.contains(unwrapped)) {
                    continue;
                }
                // The path grows by simple class name per hop, for example a child of class Foo
                // under the dispatcher gets "forgeCapabilities->Foo".
                queue.addLast(new CapabilityObjectCandidate(
                        unwrapped,
                        current.path() + "->" + simpleName(unwrapped),
                        current.depth() + 1));
            }
        }

        return List.copyOf(objects);
    }

    private static Object readCapabilityDispatcher(LivingEntity entity) {
        // The method is tried first; if it is missing, throws, is not accessible or returns null,
        // the capabilities field is read instead.
        Method getCapabilities = findNoArgMethod(entity.getClass(), "getCapabilities");
        if (getCapabilities != null && HealthLedgerReflection.makeAccessible(getCapabilities, entity)) {
            try {
                Object dispatcher = getCapabilities.invoke(entity);
                if (dispatcher != null) {
                    return dispatcher;
                }
            } catch (Throwable ignored) {
                // Fall back to the field lookup below.
            }
        }

        // The field lookup is the last fallback, and any failure reading it yields null, which
        // leaves the scan with nothing to visit.
        Field capabilities = findField(entity.getClass(), "capabilities");
        if (capabilities != null && HealthLedgerReflection.makeAccessible(capabilities, entity)) {
            try {
                return capabilities.get(entity);
            } catch (Throwable ignored) {
                return null;
            }
        }

        return null;
    }

    /**
     * Reads every declared field, static or instance, from the owner's class chain and flattens
     * the values into candidate children; an inaccessible or unreadable field is skipped, not
     * fatal.
     */
    private static List<Object> childObjects(Object owner) {
        ArrayList<Object> children = new ArrayList<>();
        Class<?> ownerClass = owner.getClass();
        for (Field field : fieldsForTraversal(ownerClass)) {
            if (!HealthLedgerReflection.makeAccessible(field, owner)) {
                continue;
            }

            try {
                addChildValue(children, field.get(owner));
            } catch (Throwable ignored) {
                // One unreadable field does not abort the scan.
            }
        }
        return children;
    }

    private static List<Field> fieldsForTraversal(Class<?> ownerClass) {
        ArrayList<Field> fields = new ArrayList<>();
        // Walks from the runtime class upward and stops at the first JDK-prefixed class, so
        // subclass fields come before inherited ones and JDK internals are never read.
        for (Class<?> current = ownerClass; current != null && current != Object.class; current = current.getSuperclass()) {
            String name = current.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.")
                    || name.startsWith("sun.") || name.startsWith("com.sun.")) {
                break;
            }
            Collections.addAll(fields, HealthLedgerReflection.declaredFieldsSafely(current));
        }
        return fields;
    }

    /**
     * Flattens recursively at any nesting depth, so an array of lists of maps still yields its
     * leaf objects. Map keys and primitive arrays are ignored.
     */
    private static void addChildValue(List<Object> children, Object value) {
        if (value == null) {
            return;
        }

        if (value instanceof Map<?, ?> map) {
            for (Object entryValue : map.values()) {
                addChildValue(children, entryValue);
            }
            return;
        }

        if (value instanceof Collection<?> collection) {
            for (Object element : collection) {
                addChildValue(children, element);
            }
            return;
        }

        Class<?> type = value.getClass();
        // Only object arrays are walked; a float[] or int[] holds no objects to visit and is
        // dropped here.
        if (type.isArray() && !type.getComponentType().isPrimitive()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                addChildValue(children, Array.get(value, i));
            }
            return;
        }

        if (isTraversableObject(value)) {
            children.add(value);
        }
    }

    /**
     * A LazyOptional that is absent or throws while resolving becomes null, which every caller
     * treats as nothing to visit; other values pass through unchanged.
     */
    private static Object unwrapLazyOptional(Object value) {
        if (value instanceof LazyOptional<?> lazyOptional) {
            try {
                Optional<?> optional = lazyOptional.resolve();
                return optional.orElse(null);
            } catch (Throwable ignored) {
                return null;
            }
        }

        return value;
    }

    /**
     * Rejects enums, boxed numbers, strings, Class objects and any JDK or game class, so a Boolean
     * is excluded by its java. prefix even though no type check names it.
     */
    private static boolean isTraversableObject(Object value) {
        if (value == null) {
            return false;
        }

        Class<?> type = value.getClass();
        // A runtime object's class is never primitive, so boxed values are caught by the Number
        // check instead.
        if (type.isPrimitive()
                || type.isEnum()
                || Number.class.isAssignableFrom(type)
                || CharSequence.class.isAssignableFrom(type)
                || Class.class.isAssignableFrom(type)) {
            return false;
        }

        String name = type.getName();
        return !name.startsWith("java.")
                && !name.startsWith("javax.")
                && !name.startsWith("jdk.")
                && !name.startsWith("sun.")
                && !name.startsWith("com.sun.")
                && !name.startsWith("net.minecraft.");
    }

    private static boolean shouldStopTraversal(Object value) {
        String name = value.getClass().getName();
        return name.startsWith("net.minecraft.")
                || name.startsWith("org.objectweb.asm.")
                || name.startsWith("org.spongepowered.asm.")
                || name.startsWith("net.bytebuddy.");
    }

    /**
     * Excludes Forge capability and util plumbing such as the dispatcher and LazyOptional holders,
     * along with game and java/javax classes; everything else is treated as mod-owned state worth
     * probing.
     */
    private static boolean isWritableCapabilityObject(Object value) {
        if (value == null) {
            return false;
        }

        String name = value.getClass().getName();
        return !name.startsWith("net.minecraftforge.common.capabilities.")
                && !name.startsWith("net.minecraftforge.common.util.")
                && !name.startsWith("net.minecraft.")
                && !name.startsWith("java.")
                && !name.startsWith("javax.");
    }

    /**
     * Getters and setters are keyed by property name, and putIfAbsent keeps the first match;
     * because methodsFor lists subclass methods first, a subclass declaration wins over an
     * inherited one.
     */
    private static List<CapabilityMethodPair> collectMethodPairs(Object owner, String path) {
        LinkedHashMap<String, Method> getters = new LinkedHashMap<>();
        LinkedHashMap<String, Method> setters = new LinkedHashMap<>();

        for (Method method : methodsFor(owner.getClass())) {
            if (method.isBridge() || method.isSynthetic()) {
                continue;
            }

            int modifiers = method.getModifiers();
            // Static methods carry no per-object state, and abstract or native ones are skipped
            // before any invocation is attempted.
            if (Modifier.isStatic(modifiers) || Modifier.isAbstract(modifiers) || Modifier.isNative(modifiers)) {
                continue;
            }

            // A method that qualifies as a getter is never also considered as a setter, because of
            // the continue below.
            if (method.getParameterCount() == 0
                    && HealthLedgerReflection.isNumericType(method.getReturnType())
                    && isAllowedCapabilityGetter(method)) {
                getters.putIfAbsent(propertyName(method.getName()), method);
                continue;
            }

            // The setter must return void and take exactly one numeric argument; fluent setters
            // that return this are not paired.
            if (method.getParameterCount() == 1
                    && method.getReturnType() == void.class
                    && HealthLedgerReflection.isNumericType(method.getParameterTypes()[0])
                    && isAllowedCapabilitySetter(method)) {
                setters.putIfAbsent(propertyName(method.getName()), method);
            }
        }

        ArrayList<CapabilityMethodPair> pairs = new ArrayList<>();
        // Pairs follow getter order, and a getter with no setter of the same property name is
        // dropped, as is any lone setter.
        for (Map.Entry<String, Method> entry : getters.entrySet()) {
            Method setter = setters.get(entry.getKey());
            if (setter != null) {
                pairs.add(new CapabilityMethodPair(owner, entry.getValue(), setter, path));
            }
        }
        return List.copyOf(pairs);
    }

    private static List<Method> methodsFor(Class<?> ownerClass) {
        ArrayList<Method> methods = new ArrayList<>();
        // Unlike the field walk, this loop also stops at game classes, so vanilla getters and
        // setters are never paired.
        for (Class<?> current = ownerClass; current != null && current != Object.class; current = current.getSuperclass()) {
            String name = current.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.")
                    || name.startsWith("sun.") || name.startsWith("com.sun.") || name.startsWith("net.minecraft.")) {
                break;
            }
            Collections.addAll(methods, HealthLedgerReflection.declaredMethodsSafely(current));
        }
        return methods;
    }

    private static boolean isAllowedCapabilityGetter(Method method) {
        String property = propertyName(method.getName());
        return isAllowedCapabilityProperty(property);
    }

    private static boolean isAllowedCapabilitySetter(Method method) {
        String property = propertyName(method.getName());
        return isAllowedCapabilityProperty(property);
    }

    /**
     * Exclusions are checked first, so "maxhealth" is rejected despite containing "health". The
     * checks are case-sensitive substring tests, so "hp" also matches any longer name containing
     * those letters. "data" and "value" qualify only as the whole name.
     */
    private static boolean isAllowedCapabilityProperty(String property) {
        if (property.isEmpty()
                || property.contains("max")
                || property.contains("base")
                || property.contains("absorption")
                || property.contains("armor")
                || property.contains("cooldown")
                || property.contains("delay")
                || property.contains("duration")
                || property.contains("invul")
                || property.contains("mana")
                || property.contains("soul")
                || property.contains("stamina")
                || property.contains("tick")
                || property.contains("time")
                || property.contains("timer")
                || property.contains("xp")
                || property.contains("experience")
                || property.contains("level")) {
            return false;
        }

        return property.contains("health")
                || property.contains("hp")
                || property.contains("life")
                || property.contains("vital")
                || property.equals("data")
                || property.equals("value");
    }

    /**
     * Strips one leading get or set after normalization; a bare "get" or "set" is returned
     * unchanged and then fails the property filter because it contains none of the accepted words.
     */
    private static String propertyName(String methodName) {
        String normalized = HealthLedgerNames.normalizeMemberName(methodName);
        if (normalized.startsWith("get") && normalized.length() > 3) {
            return normalized.substring(3);
        }
        if (normalized.startsWith("set") && normalized.length() > 3) {
            return normalized.substring(3);
        }
        return normalized;
    }

    /**
     * Returns the declaration nearest the runtime class; any reflection error other than a missing
     * field stops the search with null.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Finds only the zero-parameter overload, searching superclasses in the same way as findField.
     */
    private static Method findNoArgMethod(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Anonymous classes have an empty simple name, so their full binary name is used in the path
     * instead.
     */
    private static String simpleName(Object value) {
        if (value == null) {
            return "null";
        }
        String simpleName = value.getClass().getSimpleName();
        return simpleName == null || simpleName.isEmpty() ? value.getClass().getName() : simpleName;
    }

    /**
     * Depth counts field hops from the capability dispatcher, and the path records the class names
     * along the way.
     */
    private record CapabilityObjectCandidate(Object value, String path, int depth) {
    }

    private record CapabilityMethodPair(Object owner, Method getter, Method setter, String path) {
        /**
         * The order is fixed: check the current value, register the rollback, write under the
         * write flag, then verify against the entity's own health. An exception after the rollback
         * is registered leaves it registered.
         */
        boolean writeIfCandidate(LivingEntity entity, float targetHealth, float beforeHealth) {
            try {
                if (!HealthLedgerReflection.makeAccessible(getter, owner)
                        || !HealthLedgerReflection.makeAccessible(setter, owner)) {
                    return false;
                }

                Object oldValue = getter.invoke(owner);
                // For example, with beforeHealth 20 the getter must currently return roughly 20; a
                // property holding 5 is assumed unrelated and left untouched.
                if (!(oldValue instanceof Number oldNumber) || !isHealthLikeCurrentValue(oldNumber, entity, beforeHealth)) {
                    return false;
                }

                float oldHealth = oldNumber.floatValue();
                Class<?> parameterType = setter.getParameterTypes()[0];
                // Registered before the setter runs, so the old value can still be restored if
                // this write stays in place but a later step fails.
                HealthLedgerWriteContext.recordRollback(() -> restore(oldHealth, parameterType));

                // endWrite sits in a finally block so the flag is always closed, even when the
                // setter throws.
                LivingEntityUtil.WriteFlag.beginWrite();
                try {
                    setter.invoke(owner, HealthLedgerNumbers.convertNumericArgument(parameterType, targetHealth));
                } finally {
                    LivingEntityUtil.WriteFlag.endWrite();
                }

                Object afterValue = getter.invoke(owner);
                float afterMethod = afterValue instanceof Number afterNumber ? afterNumber.floatValue() : Float.NaN;
                float afterHealth = HealthLedgerRuntime.safeHealth(entity);
                // Success is judged on the entity's health, not the getter, so a setter that only
                // changes its own field is undone; afterMethod is used only for logging.
                boolean success = HealthLedgerRuntime.approximately(afterHealth, targetHealth);
                HealthLedgerRuntime.debug("runtime capability method pair path={} getter={}.{} setter={}.{} old={} target={} afterMethod={} after={} success={}",
                        path,
                        getter.getDeclaringClass().getName(),
                        getter.getName(),
                        setter.getDeclaringClass().getName(),
                        setter.getName(),
                        oldHealth,
                        targetHealth,
                        afterMethod,
                        afterHealth,
                        success);

                if (!success) {
                    restore(oldHealth, parameterType);
                    return false;
                }

                return true;
            } catch (Throwable error) {
                HealthLedgerRuntime.debug("runtime capability method pair failed key={} error={}", key(), error.toString());
                return false;
            }
        }

        /**
         * The key has the form path:declaringClass.getter->declaringClass.setter, for example
         * "forgeCapabilities->Foo:pkg.Foo.getHealth->pkg.Foo.setHealth".
         */
        String key() {
            return path + ":" + getter.getDeclaringClass().getName() + "." + getter.getName()
                    + "->" + setter.getDeclaringClass().getName() + "." + setter.getName();
        }

        /**
         * Writes the old value back under the same write flag, converting it to the setter's
         * parameter type; every error is swallowed.
         */
        private void restore(float oldHealth, Class<?> parameterType) {
            try {
                if (!HealthLedgerReflection.makeAccessible(setter, owner)) {
                    return;
                }
                LivingEntityUtil.WriteFlag.beginWrite();
                try {
                    setter.invoke(owner, HealthLedgerNumbers.convertNumericArgument(parameterType, oldHealth));
                } finally {
                    LivingEntityUtil.WriteFlag.endWrite();
                }
            } catch (Throwable ignored) {
                // Rollback is best-effort.
            }
        }

        /**
         * For example, with beforeHealth 20 and maxHealth 40 the ceiling is 40 × 4 + 64 = 224, so
         * 20 passes. If maxHealth is not finite, the ceiling comes from beforeHealth alone: 20 × 4
         * + 64 = 144.
         */
        private static boolean isHealthLikeCurrentValue(Number value, LivingEntity entity, float beforeHealth) {
            float numeric = value.floatValue();
            if (!Float.isFinite(numeric) || numeric < 0.0F || !HealthLedgerRuntime.approximately(numeric, beforeHealth)) {
                return false;
            }

            float maxHealth = HealthLedgerRuntime.safeMaxHealth(entity);
            float ceiling = Float.isFinite(maxHealth)
                    ? Math.max(maxHealth, beforeHealth) * 4.0F + 64.0F
                    : beforeHealth * 4.0F + 64.0F;
            return numeric <= ceiling;
        }
    }
}
