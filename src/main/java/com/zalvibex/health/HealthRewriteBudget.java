package com.zalvibex.health;

import java.util.HashSet;
import java.util.Set;

/**
 * Global, thread-local transaction envelope for every health discovery and
 * rewrite attempt. Public APIs open the envelope; lower layers inherit it.
 */
public final class HealthRewriteBudget {
    private static final long SINGLE_DEFAULT_NANOS = 12_000_000L;
    private static final long AEGIS_DEFAULT_NANOS = 3_000_000L;
    private static final ThreadLocal<State> ACTIVE = new ThreadLocal<>();

    private HealthRewriteBudget() {
    }

    /**
     * Only the outermost open on a thread installs state. Nested calls get NOOP, so their duration
     * and permits are ignored, and only the root scope's close clears the envelope.
     */
    public static Scope open(long durationNanos, int newClassPermits) {
        State existing = ACTIVE.get();
        if (existing != null) {
            // Outer aggregation is intentional and bounded by its root deadline.
            return Scope.NOOP;
        }
        long now = System.nanoTime();
        long boundedDuration = Math.max(0L, durationNanos);
        // Saturates near Long.MAX_VALUE instead of wrapping to a negative deadline. A negative
        // duration becomes 0, so the envelope is already expired.
        long deadline = Long.MAX_VALUE - now < boundedDuration
                ? Long.MAX_VALUE : now + boundedDuration;
        ACTIVE.set(new State(deadline, Math.max(0, newClassPermits)));
        return HealthRewriteBudget::clear;
    }

    /**
     * Opens a default envelope with one new-class permit: 12 ms for ABSOLUTE_SEVERANCE and 3 ms
     * for every other purpose, including AEGIS_DEEP_RESTORE.
     */
    static Scope ensure(HealthRewritePurpose purpose) {
        if (ACTIVE.get() != null) {
            return Scope.NOOP;
        }
        boolean absoluteSeverance = purpose == HealthRewritePurpose.ABSOLUTE_SEVERANCE;
        return open(absoluteSeverance ? SINGLE_DEFAULT_NANOS : AEGIS_DEFAULT_NANOS, 1);
    }

    /**
     * With no open envelope there is no limit, so this returns true.
     */
    public static boolean hasDiscoveryTime() {
        State state = ACTIVE.get();
        return state == null || System.nanoTime() < state.deadlineNanos;
    }

    /**
     * Claims permission to discover reflective information for one class.
     * Classes already claimed stay permitted until the deadline; new classes
     * beyond the permit count and expired envelopes are refused.
     */
    public static boolean claimDiscoveryClass(Class<?> type) {
        State state = ACTIVE.get();
        if (state == null) {
            return true;
        }
        if (type == null || System.nanoTime() >= state.deadlineNanos) {
            return false;
        }
        if (state.classes.contains(type)) {
            return true;
        }
        // With newClassPermits 1, the first distinct class is admitted and a second one is
        // refused. The first keeps passing until the deadline.
        if (state.classes.size() >= state.newClassPermits) {
            return false;
        }
        state.classes.add(type);
        return true;
    }

    /**
     * Claims one expensive reflective stage in a growing graph. Repeated visits
     * to the same stage cannot multiply its cost by graph revisit count.
     */
    public static boolean claimDiscoveryStage(Class<?> type, String stage) {
        State state = ACTIVE.get();
        if (state == null) {
            return true;
        }
        if (type == null || stage == null || System.nanoTime() >= state.deadlineNanos) {
            return false;
        }
        // Set.add returns false on a repeat, so each type#stage key is granted once per envelope.
        return state.stages.add(type.getName() + "#" + stage);
    }

    /**
     * Removes the thread-local so the next open on this thread starts with fresh state.
     */
    private static void clear() {
        ACTIVE.remove();
    }

    private static final class State {
        private final long deadlineNanos;
        private final int newClassPermits;
        private final Set<Class<?>> classes = new HashSet<>();
        private final Set<String> stages = new HashSet<>();

        private State(long deadlineNanos, int newClassPermits) {
            this.deadlineNanos = deadlineNanos;
            this.newClassPermits = newClassPermits;
        }
    }

    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        Scope NOOP = () -> { };

        @Override
        void close();
    }
}
