/*
 * Defines records for field, array, map and method accesses and a TraceResult that groups lists of
 * each; trace ignores the entity and always returns one shared result whose four lists are empty.
 */
package com.zalvibex.health;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/**
 * Data model for health traces. Tracing itself always yields an empty result.
 */
public final class RadicalHealthTrace {
    private RadicalHealthTrace() {
    }

    /**
     * The same EMPTY instance is returned on every call, including for a null entity.
     */
    public static TraceResult trace(LivingEntity entity) {
        return TraceResult.EMPTY;
    }

    public record FieldAccess(Object holder, String ownerInternal, String fieldName, boolean staticField) {
    }

    public record ArrayAccess(Object array, int index) {
    }

    public record MapAccess(Object map, Object key) {
    }

    public record MethodAccess(Object receiver, List<Object> arguments, Number value, String ownerInternal,
                               String methodName, String descriptor, boolean staticMethod) {
        /**
         * Shorthand for method accesses with no recorded arguments, which fills in an empty list.
         */
        public MethodAccess(Object receiver, Number value, String ownerInternal, String methodName,
                            String descriptor, boolean staticMethod) {
            this(receiver, List.of(), value, ownerInternal, methodName, descriptor, staticMethod);
        }
    }

    public record TraceResult(List<FieldAccess> fields, List<ArrayAccess> arrays, List<MapAccess> maps,
                              List<MethodAccess> methods) {
        /**
         * Built from List.of, so callers cannot add to the empty lists.
         */
        private static final TraceResult EMPTY = new TraceResult(
                List.<FieldAccess>of(), List.<ArrayAccess>of(), List.<MapAccess>of(), List.<MethodAccess>of());
    }
}
