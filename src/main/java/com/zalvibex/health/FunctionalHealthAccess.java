/*
 * Reads and writes a number through an arbitrary object by finding, among every interface its
 * class implements, one abstract method of getter shape or setter shape and then invoking the
 * class's public method with that signature. A getter takes no parameters and returns a value; a
 * setter takes one parameter and returns void. Lookups, including misses, are cached per concrete
 * class in two concurrent maps, so the reflective search runs once per class. read() rejects
 * non-numeric and non-finite results, and write() converts the double to the setter's parameter
 * type. Both turn any thrown exception into null or false. The replay checks pair writer
 * resolution with the two classifier classes.
 */
package com.zalvibex.health;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes numeric values through functional-interface endpoints,
 * resolving their single abstract method reflectively.
 */
final class FunctionalHealthAccess {

    /**
     * Optional lets a class with no matching method be cached as empty, since ConcurrentHashMap
     * cannot hold null values, and keeps the search from rerunning for it.
     */
    private static final ConcurrentHashMap<Class<?>, Optional<Method>> GENERIC_READERS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, Optional<Method>> GENERIC_WRITERS = new ConcurrentHashMap<>();

    private FunctionalHealthAccess() {
    }

    static Number read(Object endpoint) {
        if (endpoint == null) return null;
        try {
            Method reader = genericReader(endpoint.getClass());
            if (reader == null) return null;
            Object value = reader.invoke(endpoint);
            // A Double.NaN or infinite result becomes null, as does any non-Number value such as a
            // String.
            return value instanceof Number number && Double.isFinite(number.doubleValue())
                ? number
                : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    static boolean canWrite(Object endpoint) {
        return endpoint != null && genericWriter(endpoint.getClass()) != null;
    }

    /**
     * A write can be replayed only when the endpoint's resolved writer is
     * classified as safe, or, for the overload taking a holder field, when the
     * lambda classifier accepts that field.
     */
    static boolean canSafelyReplayWrite(Object endpoint) {
        // A null endpoint or an unresolvable writer yields null here, so the method returns false.
        Method writer = concreteWriter(endpoint);
        return writer != null && AbsoluteNumericWriterClassifier.isSafe(writer);
    }

    static boolean canSafelyReplayWrite(Object endpoint, Object holder, Field endpointField) {
        if (canSafelyReplayWrite(endpoint)) {
            return true;
        }
        // The lambda classifier, given the holder's class and the field, is consulted only when
        // the writer-based check above has failed.
        return endpoint != null
            && holder != null
            && endpointField != null
            && FunctionalLambdaWriterClassifier.isSafe(holder.getClass(), endpointField);
    }

    static boolean write(Object endpoint, Number template, double value) {
        try {
            Method writer = endpoint == null ? null : genericWriter(endpoint.getClass());
            if (writer == null) return false;
            // The declared parameter type of the resolved writer picks the conversion; the
            // template only matters when that type is neither primitive nor boxed, for example
            // Number or Object.
            Object cast = castFor(writer.getParameterTypes()[0], template, value);
            writer.invoke(endpoint, cast);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Integral templates round with Math.round, then narrow with wraparound: 2.5 becomes 3, and
     * (byte) of 300 becomes 44. A Double template, a null template or any other template keeps the
     * double unchanged.
     */
    private static Object castLike(Number template, double value) {
        if (template instanceof Byte) return (byte) Math.round(value);
        if (template instanceof Short) return (short) Math.round(value);
        if (template instanceof Integer) return (int) Math.round(value);
        if (template instanceof Long) return Math.round(value);
        if (template instanceof Float) return (float) value;
        return value;
    }

    private static Method genericReader(Class<?> type) {
        return GENERIC_READERS.computeIfAbsent(type, ignored -> Optional.ofNullable(findSam(type, true))).orElse(null);
    }

    private static Method genericWriter(Class<?> type) {
        return GENERIC_WRITERS.computeIfAbsent(type, ignored -> Optional.ofNullable(findSam(type, false))).orElse(null);
    }

    private static Method concreteWriter(Object endpoint) {
        if (endpoint == null) return null;
        try {
            return genericWriter(endpoint.getClass());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Interfaces are tried in allInterfaces order. Within one interface, all public abstract
     * non-bridge methods of the requested shape must share a single signature, or that interface
     * is rejected and the next is tried. Duplicates with the same signature inherited along two
     * paths count once; default methods are skipped because they are not abstract.
     */
    private static Method findSam(Class<?> implementation, boolean reader) {
        Set<Class<?>> candidates = allInterfaces(implementation);
        for (Class<?> candidate : candidates) {
            Method sam = null;
            for (Method method : candidate.getMethods()) {
                if (!Modifier.isAbstract(method.getModifiers())
                    || method.isBridge()
                    || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                boolean valid = reader
                    ? method.getParameterCount() == 0 && method.getReturnType() != void.class
                    : method.getParameterCount() == 1 && method.getReturnType() == void.class;
                if (!valid) {
                    continue;
                }
                if (sam == null || sameSignature(sam, method)) {
                    sam = method;
                } else {
                    sam = null;
                    break;
                }
            }
            if (sam != null) {
                try {
                    // getMethod finds only public methods of the implementing class or its
                    // supertypes; a lookup failure moves on to the next interface, and
                    // trySetAccessible does not throw when access is refused.
                    Method concrete = implementation.getMethod(sam.getName(), sam.getParameterTypes());
                    concrete.trySetAccessible();
                    return concrete;
                } catch (Throwable ignored) {
                    // Fall through to the next interface.
                }
            }
        }
        return null;
    }

    /**
     * Breadth-first: the direct interfaces of the class and then of each superclass are queued
     * first, then their superinterfaces, and the LinkedHashSet drops repeats while keeping that
     * order, so nearer interfaces are searched first.
     */
    private static Set<Class<?>> allInterfaces(Class<?> type) {
        Set<Class<?>> result = new LinkedHashSet<>();
        Deque<Class<?>> pending = new ArrayDeque<>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Class<?> iface : current.getInterfaces()) {
                pending.addLast(iface);
            }
        }
        while (!pending.isEmpty()) {
            Class<?> current = pending.removeFirst();
            if (!result.add(current)) continue;
            for (Class<?> parent : current.getInterfaces()) {
                pending.addLast(parent);
            }
        }
        return result;
    }

    private static boolean sameSignature(Method left, Method right) {
        // Matching requires identical name, return type and exact parameter types, so overloads
        // such as set(int) and set(long) count as different and make the interface ambiguous.
        if (!left.getName().equals(right.getName()) || left.getReturnType() != right.getReturnType()) {
            return false;
        }
        Class<?>[] leftParameters = left.getParameterTypes();
        Class<?>[] rightParameters = right.getParameterTypes();
        if (leftParameters.length != rightParameters.length) {
            return false;
        }
        for (int i = 0; i < leftParameters.length; i++) {
            if (leftParameters[i] != rightParameters[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Primitive and boxed types are handled alike because Method.invoke unboxes; an int parameter
     * with value 19.6 receives 20.
     */
    private static Object castFor(Class<?> type, Number template, double value) {
        if (type == byte.class || type == Byte.class) return (byte) Math.round(value);
        if (type == short.class || type == Short.class) return (short) Math.round(value);
        if (type == int.class || type == Integer.class) return (int) Math.round(value);
        if (type == long.class || type == Long.class) return Math.round(value);
        if (type == float.class || type == Float.class) return (float) value;
        if (type == double.class || type == Double.class) return value;
        return castLike(template, value);
    }
}
