/*
 * Keeps a protected entity's health, synched health data, removal and object-header class pointer
 * from changing while an aegis is registered for it, or while its persistent data holds positive
 * remaining awakening ticks. Protection state lives in static maps keyed two ways: by a
 * UUID-or-identity string, and by weak object identity. Per-thread nesting counters mark scopes in
 * which writes pass through unchanged (callTrusted), death dispatch runs, or gateway reads are
 * recorded into a bitmask between begin and end calls. Entity fields and methods are reached by
 * reflection, trying each listed name in turn and caching the result per class. When the JVM
 * layout check succeeds, a lease captured per entity can read the object's klass word and
 * compare-and-set it back to its captured value.
 */
package com.zalvibex.agent;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import sun.misc.Unsafe;

public final class SweetMagicTinkerAgentHooks {
    /**
     * Result codes of repairAegisClassIdentity and ClassIdentityLease.repair; the only negative
     * code means the restore could not be done or is disabled.
     */
    public static final int CLASS_IDENTITY_STABLE = 0;
    public static final int CLASS_IDENTITY_RESTORED = 1;
    public static final int CLASS_IDENTITY_DRIFT_DETECTED = 2;
    public static final int CLASS_IDENTITY_RECONTESTED = 3;
    public static final int CLASS_IDENTITY_RESTORE_FAILED = -1;
    /**
     * Single-bit flags OR-ed into an open gateway probe by the matching read hook, so
     * ENDING_GATEWAY_ALL equals 15 when all four reads happened.
     */
    public static final int ENDING_GATEWAY_HEALTH = 1;
    public static final int ENDING_GATEWAY_ABSORPTION = 1 << 1;
    public static final int ENDING_GATEWAY_ALIVE = 1 << 2;
    public static final int ENDING_GATEWAY_DYING = 1 << 3;
    public static final int ENDING_GATEWAY_ALL = ENDING_GATEWAY_HEALTH | ENDING_GATEWAY_ABSORPTION
            | ENDING_GATEWAY_ALIVE | ENDING_GATEWAY_DYING;
    /**
     * Persistent-data keys: hasEndingAwakening reads the first as an int tick count and
     * readFrozenHealth reads the second as a float.
     */
    private static final String AWAKENING_REMAINING_TICKS = "sweetmagictinker:ending_sword_aegis_remaining_ticks";
    private static final String FROZEN_HEALTH = "sweetmagictinker:ending_sword_aegis_frozen_health";
    /**
     * Per-class reflective lookups filled through computeIfAbsent; a lookup that finds nothing
     * yields null, which ConcurrentHashMap never stores, so that search is repeated on the next
     * call for that class.
     */
    private static final Map<Class<?>, Method> GET_HEALTH_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_ENTITY_DATA_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_PERSISTENT_DATA_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_UUID_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> SYNCHED_DATA_GET_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> SYNCHED_DATA_GET_ITEM_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> COMPOUND_TAG_GET_INT_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> COMPOUND_TAG_GET_FLOAT_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> LOCK_HEALTH_MIN_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> SYNCHED_DATA_ENTITY_FIELDS = new ConcurrentHashMap<>();
    /**
     * Memoised result of computePlayerLike per runtime class, so the superclass walk runs once per
     * class.
     */
    private static final Map<Class<?>, Boolean> PLAYER_LIKE_CLASSES = new ConcurrentHashMap<>();
    /**
     * Aegis states keyed by entityKey strings; each value holds its entity weakly, and entries
     * whose entity was collected are pruned once the map grows past 256 entries.
     */
    private static final Map<String, AegisState> ACTIVE_AEGIS = new ConcurrentHashMap<>();
    /**
     * Same states keyed by the entity object itself, compared with ==, so two instances sharing a
     * UUID never share an entry here.
     */
    private static final WeakIdentityMap<AegisState> ACTIVE_AEGIS_BY_IDENTITY = new WeakIdentityMap<>();
    /**
     * Leases captured by primeClassIdentity before activation, reused by activationIdentityLease
     * in place of a fresh capture.
     */
    private static final WeakIdentityMap<ClassIdentityLease> PRIMED_CLASS_IDENTITIES = new WeakIdentityMap<>();
    /**
     * Last log time in nanoseconds per identity hash, used only to throttle the header-mutation
     * message.
     */
    private static final Map<Integer, Long> HEADER_MUTATION_BLOCK_LOG_NANOS = new ConcurrentHashMap<>();
    /**
     * Per-thread count of header mutations that shouldBlockObjectHeaderMutation refused, drained
     * one at a time by consumeBlockedObjectHeaderMutation.
     */
    private static final ThreadLocal<Map<Object, Integer>> BLOCKED_HEADER_MUTATIONS =
            ThreadLocal.withInitial(IdentityHashMap::new);
    /**
     * Remembered synched data items whose writes and reads are intercepted, each mapped to its
     * weakly held owner; items are held strongly until their owner is gone or deactivated.
     */
    private static final Map<Object, SynchedItemState> SYNCHED_DATA_ITEMS = new ConcurrentHashMap<>();
    private static final WeakIdentityMap<EndingHealthProjection> ENDING_HEALTH_PROJECTIONS
            = new WeakIdentityMap<>();
    /**
     * Per-thread nesting depth of runEndingDeathDispatch for each entity instance.
     */
    private static final ThreadLocal<Map<Object, Integer>> ENDING_DEATH_DISPATCH
            = ThreadLocal.withInitial(IdentityHashMap::new);
    /**
     * Per-thread open probe windows, mapping an entity to the bitmask of gateway reads seen since
     * beginEndingGatewayProbe.
     */
    private static final ThreadLocal<Map<Object, Integer>> ENDING_GATEWAY_PROBES
            = ThreadLocal.withInitial(IdentityHashMap::new);
    /**
     * Per-thread nesting depth of callTrusted per entity instance; a positive depth is what
     * isTrustedWrite checks.
     */
    private static final ThreadLocal<Map<Object, Integer>> TRUSTED_WRITES
            = ThreadLocal.withInitial(IdentityHashMap::new);

    /**
     * Health value reported for an entity while a projection is active; never negative.
     */
    private record EndingHealthProjection(float targetHealth) {
    }

    private SweetMagicTinkerAgentHooks() {
    }

    /**
     * Runnable adapter over callTrusted that discards the null result.
     */
    public static void runTrusted(Object entity, Runnable action) {
        callTrusted(entity, () -> {
            action.run();
            return null;
        });
    }

    /**
     * Raises this thread's depth for the entity, runs the action, and lowers the depth in finally,
     * so an exception still unwinds the mark. Nested calls stack: after an inner call returns,
     * depth goes back from 2 to 1 and the entity stays marked. A null entity runs the action with
     * nothing marked.
     */
    public static <T> T callTrusted(Object entity, Supplier<T> action) {
        if (entity == null) {
            return action.get();
        }
        Map<Object, Integer> active = TRUSTED_WRITES.get();
        active.merge(entity, 1, Integer::sum);
        try {
            return action.get();
        } finally {
            // Defaulting to 1 makes a missing entry count as a single level, so the entry is
            // removed rather than stored as a negative depth.
            int remaining = active.getOrDefault(entity, 1) - 1;
            if (remaining <= 0) {
                active.remove(entity);
            } else {
                active.put(entity, remaining);
            }
            // Dropping the thread-local once no entity is marked keeps idle threads from holding
            // an empty map.
            if (active.isEmpty()) {
                TRUSTED_WRITES.remove();
            }
        }
    }

    /**
     * True only on the thread currently inside callTrusted for this exact instance.
     */
    public static boolean isTrustedWrite(Object entity) {
        return entity != null && TRUSTED_WRITES.get().containsKey(entity);
    }

    public static boolean shouldBridgeTrustedHealthWrite(Object entity) {
        return isTrustedWrite(entity);
    }

    /**
     * Rejects NaN and infinite targets; a negative target is stored as 0, so -3 becomes 0. A later
     * call replaces the earlier projection.
     */
    public static boolean activateEndingHealthProjection(Object entity, float targetHealth) {
        if (entity == null || !Float.isFinite(targetHealth)) {
            return false;
        }
        ENDING_HEALTH_PROJECTIONS.put(entity, new EndingHealthProjection(Math.max(0F, targetHealth)));
        return true;
    }

    public static void clearEndingHealthProjection(Object entity) {
        if (entity != null) {
            ENDING_HEALTH_PROJECTIONS.remove(entity);
        }
    }

    public static boolean hasEndingHealthProjection(Object entity) {
        return entity != null && ENDING_HEALTH_PROJECTIONS.get(entity) != null;
    }

    /**
     * NaN is the "no projection" sentinel, which callers test with Float.isNaN.
     */
    public static float getEndingHealthProjection(Object entity) {
        EndingHealthProjection projection = entity == null ? null : ENDING_HEALTH_PROJECTIONS.get(entity);
        return projection == null ? Float.NaN : projection.targetHealth();
    }

    /**
     * Records the health bit in any open probe, then returns the projection if one exists, else
     * the original; original 12 with projection 0 returns 0.
     */
    public static float resolveEndingHealthReturn(Object entity, float originalValue) {
        markEndingGatewayProbe(entity, ENDING_GATEWAY_HEALTH);
        float projected = getEndingHealthProjection(entity);
        return Float.isNaN(projected) ? originalValue : projected;
    }

    /**
     * Any active projection forces absorption to 0, whatever the projected health value is.
     */
    public static float resolveEndingAbsorptionReturn(Object entity, float originalValue) {
        markEndingGatewayProbe(entity, ENDING_GATEWAY_ABSORPTION);
        return hasEndingHealthProjection(entity) ? 0F : originalValue;
    }

    /**
     * Opens a window with an empty mask; until this runs, markEndingGatewayProbe ignores reads for
     * the entity.
     */
    public static void beginEndingGatewayProbe(Object entity) {
        if (entity != null) {
            ENDING_GATEWAY_PROBES.get().put(entity, 0);
        }
    }

    /**
     * Returns the collected mask and closes the window; a health read plus an alive check gives 1
     * | 4 = 5, and an entity with no open window gives 0.
     */
    public static int endEndingGatewayProbe(Object entity) {
        if (entity == null) {
            return 0;
        }
        Map<Object, Integer> probes = ENDING_GATEWAY_PROBES.get();
        int observed = probes.getOrDefault(entity, 0);
        probes.remove(entity);
        if (probes.isEmpty()) {
            ENDING_GATEWAY_PROBES.remove();
        }
        return observed;
    }

    /**
     * Only ORs into an existing window, so reads outside begin/end leave no trace.
     */
    private static void markEndingGatewayProbe(Object entity, int boundary) {
        if (entity == null) {
            return;
        }
        Map<Object, Integer> probes = ENDING_GATEWAY_PROBES.get();
        if (probes.containsKey(entity)) {
            probes.put(entity, probes.get(entity) | boundary);
        }
    }

    /**
     * Same depth counting as callTrusted, kept in its own map. A null action does nothing; a null
     * entity runs the action unmarked.
     */
    public static void runEndingDeathDispatch(Object entity, Runnable action) {
        if (action == null) {
            return;
        }
        if (entity == null) {
            action.run();
            return;
        }
        Map<Object, Integer> active = ENDING_DEATH_DISPATCH.get();
        active.merge(entity, 1, Integer::sum);
        try {
            action.run();
        } finally {
            int remaining = active.getOrDefault(entity, 1) - 1;
            if (remaining <= 0) {
                active.remove(entity);
            } else {
                active.put(entity, remaining);
            }
            if (active.isEmpty()) {
                ENDING_DEATH_DISPATCH.remove();
            }
        }
    }

    /**
     * Returns 1 whenever a projection exists, even one whose target is 0, and -1 when none exists.
     */
    public static int getProjectedAlive(Object entity) {
        markEndingGatewayProbe(entity, ENDING_GATEWAY_ALIVE);
        EndingHealthProjection projection = entity == null ? null : ENDING_HEALTH_PROJECTIONS.get(entity);
        if (projection == null) {
            return -1;
        }
        return 1;
    }

    /**
     * Returns 0 whenever a projection exists and -1 when none exists; the target value is not
     * consulted.
     */
    public static int getProjectedDeadOrDying(Object entity) {
        markEndingGatewayProbe(entity, ENDING_GATEWAY_DYING);
        EndingHealthProjection projection = entity == null ? null : ENDING_HEALTH_PROJECTIONS.get(entity);
        if (projection == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Registers under both the string key and the identity map. It requires a finite, positive
     * health and a non-null key. A lease already held by this instance is reused, so re-activation
     * keeps the first captured baseline.
     */
    public static void activateAegis(Object entity, float frozenHealth) {
        if (entity == null || !Float.isFinite(frozenHealth) || frozenHealth <= 0F) {
            return;
        }
        String key = entityKey(entity);
        if (key == null) {
            return;
        }
        // Pruning only past 256 entries bounds the cost: collected entities are dropped from both
        // the keyed and data-item maps.
        if (ACTIVE_AEGIS.size() > 256) {
            ACTIVE_AEGIS.entrySet().removeIf(entry -> entry.getValue().entity().get() == null);
            SYNCHED_DATA_ITEMS.entrySet().removeIf(entry -> entry.getValue().entity().get() == null);
        }
        AegisState identityState = ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease identityLease = identityState == null
                ? activationIdentityLease(entity)
                : identityState.identityLease();
        AegisState state = new AegisState(new WeakReference<>(entity), frozenHealth, identityLease);
        AegisState previous = ACTIVE_AEGIS.put(key, state);
        // When the same key, for example the same UUID, was held by another live instance, that
        // instance's identity entry is dropped so it stops counting as protected by identity.
        if (previous != null) {
            Object previousEntity = previous.entity().get();
            if (previousEntity != null && previousEntity != entity) {
                ACTIVE_AEGIS_BY_IDENTITY.remove(previousEntity);
            }
        }
        ACTIVE_AEGIS_BY_IDENTITY.put(entity, state);
        // Registers the entity's current health data item so direct item writes are intercepted
        // too.
        rememberHealthDataItem(entity);
    }

    /**
     * Identity-only registration with no string-key entry; registeredAegisState checks identity
     * first, so the entity still counts as registered while this instance lives.
     */
    public static void activateIdentityAegis(Object entity, float frozenHealth) {
        if (entity == null || !Float.isFinite(frozenHealth) || frozenHealth <= 0F) {
            return;
        }
        AegisState previous = ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease lease = previous == null
                ? activationIdentityLease(entity)
                : previous.identityLease();
        ACTIVE_AEGIS_BY_IDENTITY.put(entity, new AegisState(new WeakReference<>(entity), frozenHealth, lease));
        rememberHealthDataItem(entity);
    }

    /**
     * A cached lease answers with its usability. A failed capture is not cached, so a later call
     * retries; success stores the lease for activationIdentityLease to pick up.
     */
    public static boolean primeClassIdentity(Object entity) {
        if (entity == null) {
            return false;
        }
        ClassIdentityLease existing = PRIMED_CLASS_IDENTITIES.get(entity);
        if (existing != null) {
            return existing.isUsable();
        }
        ClassIdentityLease captured = ClassIdentityLease.capture(entity, "constructor");
        if (captured != null && captured.isUsable()) {
            PRIMED_CLASS_IDENTITIES.put(entity, captured);
            return true;
        }
        return false;
    }

    /**
     * Tries the primed lease first, then a fresh capture. A hidden class yields a rejected lease
     * only when the layout is available; otherwise the result is null. A rejected lease makes
     * repair report RESTORE_FAILED, while a null lease makes it report STABLE.
     */
    private static ClassIdentityLease activationIdentityLease(Object entity) {
        ClassIdentityLease primed = PRIMED_CLASS_IDENTITIES.get(entity);
        if (primed != null) {
            return primed;
        }
        ClassIdentityLease captured = ClassIdentityLease.capture(entity, "activation");
        if (captured != null) {
            return captured;
        }
        try {
            if (KlassLayoutHolder.INSTANCE != null && entity != null && entity.getClass().isHidden()) {
                return ClassIdentityLease.rejected("hidden-at-activation", KlassLayoutHolder.INSTANCE);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Clears every trace for this instance: identity state, log throttle slot, data items owned by
     * it or by collected entities, and the keyed entry.
     */
    public static void deactivateAegis(Object entity) {
        ACTIVE_AEGIS_BY_IDENTITY.remove(entity);
        if (entity != null) {
            HEADER_MUTATION_BLOCK_LOG_NANOS.remove(System.identityHashCode(entity));
        }
        SYNCHED_DATA_ITEMS.entrySet().removeIf(entry -> {
            Object owner = entry.getValue().entity().get();
            return owner == null || owner == entity;
        });
        String key = entityKey(entity);
        if (key == null) {
            return;
        }
        // Returning null from computeIfPresent removes the entry, but only when the key still
        // belongs to this instance, so a newer registration under the same UUID survives.
        ACTIVE_AEGIS.computeIfPresent(key, (ignored, state) ->
                state.entity().get() == entity ? null : state);
    }

    public static boolean isAegisRegistered(Object entity) {
        return registeredAegisState(entity) != null;
    }

    public static float getRegisteredAegisHealth(Object entity) {
        AegisState state = registeredAegisState(entity);
        return state == null ? Float.NaN : state.frozenHealth();
    }

    /**
     * Without a state or lease there is no baseline to compare, so STABLE is reported.
     */
    public static int repairAegisClassIdentity(Object entity, boolean allowUnsafeRestore) {
        AegisState state = entity == null ? null : ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease lease = state == null ? null : state.identityLease();
        return lease == null ? CLASS_IDENTITY_STABLE : lease.repair(entity, allowUnsafeRestore);
    }

    /**
     * True when no lease exists, otherwise true only while the current klass word equals the
     * baseline.
     */
    public static boolean isAegisClassIdentitySafe(Object entity) {
        AegisState state = entity == null ? null : ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease lease = state == null ? null : state.identityLease();
        return lease == null || lease.isBaseline(entity);
    }

    public static boolean hasAegisClassIdentityLease(Object entity) {
        AegisState state = entity == null ? null : ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        return state != null && state.identityLease() != null && state.identityLease().isUsable();
    }

    /**
     * Refuses the mutation only for an identity-registered instance with a usable lease. Each
     * refusal is counted for the current thread and logged at most once per second per identity
     * hash; two entities sharing a hash share one throttle slot.
     */
    public static boolean shouldBlockObjectHeaderMutation(Object entity) {
        if (entity == null) {
            return false;
        }
        AegisState state = ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease lease = state == null ? null : state.identityLease();
        if (state == null || state.entity().get() != entity || lease == null || !lease.isUsable()) {
            return false;
        }
        int identity = System.identityHashCode(entity);
        long now = System.nanoTime();
        Long previous = HEADER_MUTATION_BLOCK_LOG_NANOS.put(identity, now);
        // 1,000,000,000 ns is one second.
        if (previous == null || now - previous >= 1_000_000_000L) {
            System.err.println("[SweetMagicTinkerAgent] blocked raw object-header mutation for active Aegis identity="
                    + Integer.toHexString(identity));
        }
        BLOCKED_HEADER_MUTATIONS.get().merge(entity, 1, Integer::sum);
        return true;
    }

    /**
     * Consumes one recorded refusal on this thread, returning true if there was one; a count of 3
     * becomes 2, and a count of 1 removes the entry.
     */
    public static boolean consumeBlockedObjectHeaderMutation(Object entity) {
        if (entity == null) {
            return false;
        }
        Map<Object, Integer> blocked = BLOCKED_HEADER_MUTATIONS.get();
        Integer count = blocked.get(entity);
        if (count == null || count <= 0) {
            return false;
        }
        if (count.intValue() == 1) {
            blocked.remove(entity);
        } else {
            blocked.put(entity, count.intValue() - 1);
        }
        return true;
    }

    /**
     * Rejected leases carry no baseline class, so they also report "unavailable".
     */
    public static String getAegisBaselineClassName(Object entity) {
        AegisState state = entity == null ? null : ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease lease = state == null ? null : state.identityLease();
        return lease == null || lease.baselineClass == null
                ? "unavailable"
                : lease.baselineClass.getName();
    }

    public static String getAegisBaselineCaptureSource(Object entity) {
        AegisState state = entity == null ? null : ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        ClassIdentityLease lease = state == null ? null : state.identityLease();
        return lease == null ? "unavailable" : lease.captureSource;
    }

    public static boolean shouldBlockDamage(Object entity) {
        return hasEndingAwakening(entity);
    }

    /**
     * A null reason is blocked. The enum names KILLED and DISCARDED are blocked, and dimension
     * change or unload reasons are allowed. Any other reason is blocked only if its public
     * shouldDestroy() returns true, and any reflection failure allows removal.
     */
    public static boolean shouldBlockRemoval(Object entity, Object reason) {
        if (!hasEndingAwakening(entity)) {
            return false;
        }
        if (reason == null) {
            return true;
        }
        if (reason instanceof Enum<?> enumReason) {
            String name = enumReason.name();
            if ("KILLED".equals(name) || "DISCARDED".equals(name)) {
                return true;
            }
            if ("CHANGED_DIMENSION".equals(name)
                    || "UNLOADED_TO_CHUNK".equals(name)
                    || "UNLOADED_WITH_PLAYER".equals(name)) {
                return false;
            }
        }
        try {
            Method method = reason.getClass().getMethod("shouldDestroy");
            Object result = method.invoke(reason);
            return result instanceof Boolean value && value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * With a positive frozen health, every value outside tolerance is blocked; frozen 20 blocks
     * 19.9 (difference 0.1 > 0.05) but allows 20.03. Without one, non-positive or lower values are
     * blocked and increases pass.
     */
    public static boolean shouldBlockHealthWrite(Object entity, float requestedHealth) {
        if (!hasEndingAwakening(entity) || isTrustedWrite(entity)) {
            return false;
        }
        float frozenHealth = readFrozenHealth(entity);
        if (!Float.isNaN(frozenHealth) && frozenHealth > 0F) {
            return !approximately(requestedHealth, frozenHealth);
        }
        // readHealth runs inside callTrusted, so any hook consulting isTrustedWrite sees a bypass
        // during this read.
        float currentHealth = readHealth(entity);
        return requestedHealth <= 0F
                || (!Float.isNaN(currentHealth) && requestedHealth < currentHealth);
    }

    /**
     * Priority order: projection, then NaN when unprotected or inside callTrusted, then frozen
     * health, then the larger of lock floor and raw health, then raw health above 1, else 1. For
     * example, floor 5 with raw 3 gives 5, and no floor with raw 0.5 gives 1.
     */
    public static float getProtectedHealth(Object entity) {
        float projected = getEndingHealthProjection(entity);
        if (!Float.isNaN(projected)) {
            return projected;
        }
        if (!hasEndingAwakening(entity) || isTrustedWrite(entity)) {
            return Float.NaN;
        }
        float frozenHealth = readFrozenHealth(entity);
        if (!Float.isNaN(frozenHealth) && frozenHealth > 0F) {
            return frozenHealth;
        }
        float floor = readLockHealthFloor(entity);
        float rawHealth = readRawHealth(entity);
        if (!Float.isNaN(floor) && floor > 0F) {
            return Float.isNaN(rawHealth) ? floor : Math.max(floor, rawHealth);
        }
        if (!Float.isNaN(rawHealth) && rawHealth > 1F) {
            return rawHealth;
        }
        return 1F;
    }

    /**
     * Same rule as shouldBlockHealthWrite, applied at the synched data set call. Non-numeric
     * values, unknown owners and non-health accessors always pass.
     */
    public static boolean shouldBlockSynchedDataSet(Object synchedEntityData, Object accessor, Object value) {
        Object entity = readSynchedEntityDataOwner(synchedEntityData);
        if (!(value instanceof Number number) || isTrustedWrite(entity)) {
            return false;
        }
        if (!hasEndingAwakening(entity) || !isHealthAccessor(entity, accessor)) {
            return false;
        }
        float requestedHealth = number.floatValue();
        float frozenHealth = readFrozenHealth(entity);
        if (!Float.isNaN(frozenHealth) && frozenHealth > 0F) {
            return !approximately(requestedHealth, frozenHealth);
        }
        float currentHealth = readHealth(entity);
        return requestedHealth <= 0F
                || (!Float.isNaN(currentHealth) && requestedHealth < currentHealth);
    }

    /**
     * A null result means the caller keeps the real value; otherwise a boxed Float of the
     * protected health is returned.
     */
    public static Object getProtectedSynchedDataValue(Object synchedEntityData, Object accessor) {
        Object entity = readSynchedEntityDataOwner(synchedEntityData);
        if (!hasEndingAwakening(entity) || isTrustedWrite(entity) || !isHealthAccessor(entity, accessor)) {
            return null;
        }
        float protectedHealth = getProtectedHealth(entity);
        return Float.isFinite(protectedHealth) && protectedHealth > 0F ? protectedHealth : null;
    }

    /**
     * Records the item only while the owner is protected and the accessor is its health accessor,
     * so unrelated data items are never intercepted.
     */
    public static void rememberSynchedDataItem(Object synchedEntityData, Object accessor, Object dataItem) {
        if (dataItem == null) {
            return;
        }
        Object entity = readSynchedEntityDataOwner(synchedEntityData);
        if (entity == null || !hasEndingAwakening(entity) || !isHealthAccessor(entity, accessor)) {
            return;
        }
        SYNCHED_DATA_ITEMS.put(dataItem, new SynchedItemState(new WeakReference<>(entity), accessor));
    }

    /**
     * A remembered item whose owner was collected is forgotten on the spot. While the owner is
     * protected, non-numeric writes are always blocked, and numeric writes pass only within
     * tolerance of the protected health.
     */
    public static boolean shouldBlockDataItemWrite(Object dataItem, Object value) {
        SynchedItemState state = SYNCHED_DATA_ITEMS.get(dataItem);
        Object entity = state == null ? null : state.entity().get();
        if (entity == null || !hasEndingAwakening(entity) || isTrustedWrite(entity)) {
            if (state != null && entity == null) {
                SYNCHED_DATA_ITEMS.remove(dataItem);
            }
            return false;
        }
        if (value instanceof Number number) {
            float protectedHealth = getProtectedHealth(entity);
            return !Float.isFinite(protectedHealth) || !approximately(number.floatValue(), protectedHealth);
        }
        return true;
    }

    /**
     * Mirrors shouldBlockDataItemWrite's pruning; a null result leaves the item's real value in
     * place.
     */
    public static Object getProtectedDataItemValue(Object dataItem) {
        SynchedItemState state = SYNCHED_DATA_ITEMS.get(dataItem);
        Object entity = state == null ? null : state.entity().get();
        if (entity == null || !hasEndingAwakening(entity) || isTrustedWrite(entity)) {
            if (state != null && entity == null) {
                SYNCHED_DATA_ITEMS.remove(dataItem);
            }
            return null;
        }
        float protectedHealth = getProtectedHealth(entity);
        return Float.isFinite(protectedHealth) && protectedHealth > 0F ? protectedHealth : null;
    }

    /**
     * Protected when an aegis is registered, or, for player classes only, when the persistent-data
     * tick count is a positive int.
     */
    private static boolean hasEndingAwakening(Object entity) {
        if (entity == null) {
            return false;
        }
        if (isAegisRegistered(entity)) {
            return true;
        }
        if (!isPlayerLike(entity)) {
            return false;
        }
        Object persistentData = readPersistentData(entity);
        if (persistentData == null) {
            return false;
        }
        Object remaining = invokeOneArg(persistentData, COMPOUND_TAG_GET_INT_METHODS,
                AWAKENING_REMAINING_TICKS, "getInt", "m_128451_");
        return remaining instanceof Number number && number.intValue() > 0;
    }

    /**
     * A registered positive aegis health wins. Otherwise the persistent-data float is used, and a
     * missing compound or missing method yields NaN through invokeOneArg's null.
     */
    private static float readFrozenHealth(Object entity) {
        float registered = getRegisteredAegisHealth(entity);
        if (Float.isFinite(registered) && registered > 0F) {
            return registered;
        }
        Object persistentData = readPersistentData(entity);
        Object frozen = invokeOneArg(persistentData, COMPOUND_TAG_GET_FLOAT_METHODS,
                FROZEN_HEALTH, "getFloat", "m_128457_");
        return frozen instanceof Number number ? number.floatValue() : Float.NaN;
    }

    private static Object readPersistentData(Object entity) {
        return invokeNoArg(entity, GET_PERSISTENT_DATA_METHODS, "getPersistentData", "m_20088_");
    }

    /**
     * Identity lookup first; an identity entry whose weak reference no longer points at this
     * instance is discarded. Keyed fallback removes its entry only via remove(key, state) when the
     * referent was collected, so a concurrent replacement is kept.
     */
    private static AegisState registeredAegisState(Object entity) {
        AegisState identityState = ACTIVE_AEGIS_BY_IDENTITY.get(entity);
        if (identityState != null) {
            if (identityState.entity().get() == entity) {
                return identityState;
            }
            ACTIVE_AEGIS_BY_IDENTITY.remove(entity);
        }
        String key = entityKey(entity);
        if (key == null) {
            return null;
        }
        AegisState state = ACTIVE_AEGIS.get(key);
        if (state == null) {
            return null;
        }
        Object registeredEntity = state.entity().get();
        if (registeredEntity == entity) {
            return state;
        }
        if (registeredEntity == null) {
            ACTIVE_AEGIS.remove(key, state);
        }
        return null;
    }

    /**
     * The entity is held weakly so registration alone never keeps it alive.
     */
    private record AegisState(
            WeakReference<Object> entity,
            float frozenHealth,
            ClassIdentityLease identityLease
    ) {
    }

    private record SynchedItemState(WeakReference<Object> entity, Object accessor) {
    }

    /**
     * Identity-keyed map with weakly held keys: buckets are grouped by identity hash and entries
     * are matched with ==. Collected keys are enqueued and purged at the start of each get, put
     * and remove. Values are held strongly until purged.
     */
    private static final class WeakIdentityMap<V> {
        private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
        private final Map<Integer, CopyOnWriteArrayList<IdentityEntry<V>>> buckets = new ConcurrentHashMap<>();

        V get(Object key) {
            if (key == null) {
                return null;
            }
            expungeStaleEntries();
            CopyOnWriteArrayList<IdentityEntry<V>> bucket = buckets.get(System.identityHashCode(key));
            if (bucket == null) {
                return null;
            }
            // Distinct objects can share an identity hash, so the whole bucket is scanned.
            for (IdentityEntry<V> entry : bucket) {
                if (entry.key.get() == key) {
                    return entry.value;
                }
            }
            return null;
        }

        V put(Object key, V value) {
            expungeStaleEntries();
            int identityHash = System.identityHashCode(key);
            CopyOnWriteArrayList<IdentityEntry<V>> bucket = buckets.computeIfAbsent(identityHash,
                    ignored -> new CopyOnWriteArrayList<>());
            // Overwrites in place; the volatile value lets readers iterating the bucket see the
            // new value.
            for (IdentityEntry<V> entry : bucket) {
                if (entry.key.get() == key) {
                    V previous = entry.value;
                    entry.value = value;
                    return previous;
                }
            }
            bucket.add(new IdentityEntry<>(new IdentityWeakReference(key, queue), value));
            return null;
        }

        V remove(Object key) {
            if (key == null) {
                return null;
            }
            expungeStaleEntries();
            int identityHash = System.identityHashCode(key);
            CopyOnWriteArrayList<IdentityEntry<V>> bucket = buckets.get(identityHash);
            if (bucket == null) {
                return null;
            }
            for (IdentityEntry<V> entry : bucket) {
                // Another thread may remove the same entry first, in which case bucket.remove
                // returns false and the scan continues.
                if (entry.key.get() == key && bucket.remove(entry)) {
                    if (bucket.isEmpty()) {
                        // The two-argument remove drops the bucket only if it is still this list
                        // instance, so a bucket freshly created by another thread is kept.
                        buckets.remove(identityHash, bucket);
                    }
                    return entry.value;
                }
            }
            return null;
        }

        /**
         * The referent is already cleared when polled, which is why each reference carries its own
         * identity hash to find its bucket.
         */
        private void expungeStaleEntries() {
            IdentityWeakReference stale;
            while ((stale = (IdentityWeakReference) queue.poll()) != null) {
                CopyOnWriteArrayList<IdentityEntry<V>> bucket = buckets.get(stale.identityHash);
                if (bucket == null) {
                    continue;
                }
                IdentityWeakReference queued = stale;
                // Entries are matched by the reference object itself, since the referent can no
                // longer be compared.
                bucket.removeIf(entry -> entry.key == queued);
                if (bucket.isEmpty()) {
                    buckets.remove(stale.identityHash, bucket);
                }
            }
        }

        private static final class IdentityEntry<V> {
            private final IdentityWeakReference key;
            private volatile V value;

            private IdentityEntry(IdentityWeakReference key, V value) {
                this.key = key;
                this.value = value;
            }
        }

        private static final class IdentityWeakReference extends WeakReference<Object> {
            private final int identityHash;

            private IdentityWeakReference(Object referent, ReferenceQueue<Object> queue) {
                super(referent, queue);
                this.identityHash = System.identityHashCode(referent);
            }
        }
    }

    /**
     * Prefers "uuid:" plus the UUID's string form. Without a UUID the key is "identity:", the
     * class name, "@" and the hex identity hash, which is unique only while that instance lives.
     */
    private static String entityKey(Object entity) {
        if (entity == null) {
            return null;
        }
        Object uuid = invokeNoArg(entity, GET_UUID_METHODS, "getUUID", "m_20148_");
        if (uuid != null) {
            return "uuid:" + uuid;
        }
        return "identity:" + entity.getClass().getName() + "@"
                + Integer.toHexString(System.identityHashCode(entity));
    }

    /**
     * Tolerance is max(0.05, 0.00001 × larger magnitude): 20 vs 20.04 matches, and 10000 vs
     * 10000.08 matches because the tolerance is 0.1. Any non-finite value never matches.
     */
    private static boolean approximately(float first, float second) {
        if (!Float.isFinite(first) || !Float.isFinite(second)) {
            return false;
        }
        return Math.abs(first - second) <= Math.max(0.05F,
                Math.max(Math.abs(first), Math.abs(second)) * 0.00001F);
    }

    private static boolean isPlayerLike(Object entity) {
        return entity != null && PLAYER_LIKE_CLASSES.computeIfAbsent(entity.getClass(),
                SweetMagicTinkerAgentHooks::computePlayerLike);
    }

    /**
     * Walks the superclass chain comparing class names, so subclasses of the listed player types
     * count as player-like.
     */
    private static boolean computePlayerLike(Class<?> entityClass) {
        for (Class<?> type = entityClass; type != null; type = type.getSuperclass()) {
            String name = type.getName();
            if ("net.minecraft.world.entity.player.Player".equals(name)
                    || "net.minecraft.server.level.ServerPlayer".equals(name)
                    || "net.minecraft.client.player.LocalPlayer".equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the exact accessor instance or an accessor with the same id; any reflection failure
     * means no match.
     */
    private static boolean isHealthAccessor(Object entity, Object accessor) {
        if (entity == null || accessor == null) {
            return false;
        }
        try {
            int id = readAccessorId(accessor);
            Object healthAccessor = readLivingHealthAccessor(entity.getClass());
            return healthAccessor == accessor
                    || (healthAccessor != null && id == readAccessorId(healthAccessor));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads a numeric minHealth field found anywhere in the entity data's class hierarchy; NaN
     * when it is absent or unreadable.
     */
    private static float readLockHealthFloor(Object entity) {
        Object entityData = readEntityData(entity);
        if (entityData == null) {
            return Float.NaN;
        }
        try {
            Field field = LOCK_HEALTH_MIN_FIELDS.computeIfAbsent(entityData.getClass(),
                    type -> findField(type, "minHealth"));
            if (field == null) {
                return Float.NaN;
            }
            Object value = field.get(entityData);
            return value instanceof Number number ? number.floatValue() : Float.NaN;
        } catch (Throwable ignored) {
            return Float.NaN;
        }
    }

    /**
     * Reads the health value straight from entity data with the health accessor, inside
     * callTrusted so interception sees a bypass for this read.
     */
    private static float readRawHealth(Object entity) {
        Object entityData = readEntityData(entity);
        Object healthAccessor = readLivingHealthAccessor(entity == null ? null : entity.getClass());
        if (entityData == null || healthAccessor == null) {
            return Float.NaN;
        }
        Object value = callTrusted(entity, () -> invokeOneArg(entityData, SYNCHED_DATA_GET_METHODS,
                healthAccessor, "get", "m_135370_"));
        return value instanceof Number number ? number.floatValue() : Float.NaN;
    }

    private static Object readEntityData(Object entity) {
        return invokeNoArg(entity, GET_ENTITY_DATA_METHODS, "getEntityData", "m_20088_");
    }

    /**
     * Fetches the live data item for the health accessor and remembers it; a null at any step
     * makes invokeOneArg or rememberSynchedDataItem return without effect.
     */
    private static void rememberHealthDataItem(Object entity) {
        Object entityData = readEntityData(entity);
        Object accessor = readLivingHealthAccessor(entity == null ? null : entity.getClass());
        Object item = invokeOneArg(entityData, SYNCHED_DATA_GET_ITEM_METHODS,
                accessor, "getItem", "m_135379_");
        rememberSynchedDataItem(entityData, accessor, item);
    }

    /**
     * Searches only the class in the hierarchy named LivingEntity. It tries the named static
     * fields first, then the first static field of EntityDataAccessor type with a non-negative id.
     * Nothing is cached, so the search runs on every call.
     */
    private static Object readLivingHealthAccessor(Class<?> entityClass) {
        if (entityClass == null) {
            return null;
        }
        for (Class<?> type = entityClass; type != null; type = type.getSuperclass()) {
            if (!"net.minecraft.world.entity.LivingEntity".equals(type.getName())) {
                continue;
            }
            for (String name : new String[]{"DATA_HEALTH_ID", "f_20961_"}) {
                Field field = findField(type, name);
                if (field != null) {
                    try {
                        return field.get(null);
                    } catch (Throwable ignored) {
                    }
                }
            }
            for (Field field : type.getDeclaredFields()) {
                if (!field.getType().getName().equals("net.minecraft.network.syncher.EntityDataAccessor")) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (readAccessorId(value) < 0) {
                        continue;
                    }
                    return value;
                } catch (Throwable ignored) {
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Tries public getters by name first, then the first int or Integer field in the class
     * hierarchy; -1 when neither yields a number.
     */
    private static int readAccessorId(Object accessor) {
        if (accessor == null) {
            return -1;
        }
        for (String methodName : new String[]{"getId", "m_135015_"}) {
            try {
                Method method = accessor.getClass().getMethod(methodName);
                Object value = method.invoke(accessor);
                if (!(value instanceof Number number)) {
                    continue;
                }
                return number.intValue();
            } catch (Throwable ignored) {
            }
        }
        for (Field field : allFields(accessor.getClass())) {
            if (field.getType() != int.class && field.getType() != Integer.class) {
                continue;
            }
            try {
                field.setAccessible(true);
                return ((Number) field.get(accessor)).intValue();
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    /**
     * Finds the entity that owns a synched data object through a per-class cached field; null on
     * any failure.
     */
    private static Object readSynchedEntityDataOwner(Object synchedEntityData) {
        if (synchedEntityData == null) {
            return null;
        }
        try {
            Field field = SYNCHED_DATA_ENTITY_FIELDS.computeIfAbsent(synchedEntityData.getClass(),
                    SweetMagicTinkerAgentHooks::findSynchedDataEntityField);
            return field == null ? null : field.get(synchedEntityData);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Named fields first, then the first field in the hierarchy whose type name passes
     * isEntityTypeName.
     */
    private static Field findSynchedDataEntityField(Class<?> dataClass) {
        for (String name : new String[]{"entity", "f_135344_"}) {
            Field field = findField(dataClass, name);
            if (field != null) {
                return field;
            }
        }
        for (Field field : allFields(dataClass)) {
            if (!isEntityTypeName(field.getType().getName())) {
                continue;
            }
            try {
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static boolean isEntityTypeName(String name) {
        return "net.minecraft.world.entity.Entity".equals(name)
                || name.endsWith(".Entity")
                || name.contains("world.entity.Entity");
    }

    private static float readHealth(Object entity) {
        Object value = callTrusted(entity, () ->
                invokeNoArg(entity, GET_HEALTH_METHODS, "getHealth", "m_21223_"));
        return value instanceof Number number ? number.floatValue() : Float.NaN;
    }

    /**
     * Resolves and caches the method per target class, then invokes it; a null target, a missing
     * method or any thrown exception gives null.
     */
    private static Object invokeNoArg(Object target, Map<Class<?>, Method> cache, String... names) {
        if (target == null) {
            return null;
        }
        try {
            Method method = cache.computeIfAbsent(target.getClass(), type -> findNoArgMethod(type, names));
            return method == null ? null : method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null argument also short-circuits to null. The first method with the name and one
     * parameter is used, whatever that parameter's type.
     */
    private static Object invokeOneArg(Object target, Map<Class<?>, Method> cache, Object arg, String... names) {
        if (target == null || arg == null) {
            return null;
        }
        try {
            Method method = cache.computeIfAbsent(target.getClass(), type -> findOneArgMethod(type, names));
            return method == null ? null : method.invoke(target, arg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Name order comes before hierarchy depth: the first name is searched through all superclasses
     * before the second name is tried.
     */
    private static Method findNoArgMethod(Class<?> type, String... names) {
        for (String name : names) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                try {
                    Method method = current.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static Method findOneArgMethod(Class<?> type, String... names) {
        for (String name : names) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                for (Method method : current.getDeclaredMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        return method;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first declaration found walking up from the given class, made accessible; null
     * if no class in the chain declares the name.
     */
    private static Field findField(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Subclass fields come before superclass fields, which sets the first-match order used by
     * readAccessorId and findSynchedDataEntityField.
     */
    private static Field[] allFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            Collections.addAll(fields, current.getDeclaredFields());
        }
        return fields.toArray(Field[]::new);
    }

    /**
     * Records the klass word an entity had when captured. It later detects drift and, if allowed,
     * compare-and-sets the word back, disabling itself after repeated failures.
     */
    private static final class ClassIdentityLease {
        private static final int MAX_REPAIR_ATTEMPTS = 3;
        private static final int MAX_CONSECUTIVE_EXCEPTIONS = 3;

        private final Class<?> baselineClass;
        private final long baselineKlassWord;
        private final KlassLayout layout;
        private final String captureSource;
        /**
         * Once true, this stays set: isUsable turns false and repair reports RESTORE_FAILED.
         */
        private volatile boolean repairUnavailable;
        private volatile int consecutiveExceptions;

        private ClassIdentityLease(Class<?> baselineClass, long baselineKlassWord, KlassLayout layout,
                                   String captureSource) {
            this.baselineClass = baselineClass;
            this.baselineKlassWord = baselineKlassWord;
            this.layout = layout;
            this.captureSource = captureSource;
        }

        /**
         * Cross-checks the entity's klass word against a fresh instance of the same class
         * allocated without running a constructor. The words must match and be non-zero, otherwise
         * null. Hidden classes and a missing layout also give null.
         */
        private static ClassIdentityLease capture(Object entity, String captureSource) {
            KlassLayout layout = KlassLayoutHolder.INSTANCE;
            if (entity == null || layout == null) {
                return null;
            }
            try {
                Class<?> baselineClass = entity.getClass();
                if (baselineClass.isHidden()) {
                    return null;
                }
                // A freshly allocated instance of the same class must carry the same klass word.
                Object independent = layout.unsafe.allocateInstance(baselineClass);
                long entityWord = layout.readKlassWord(entity);
                long independentWord = layout.readKlassWord(independent);
                if (entityWord == 0L || entityWord != independentWord
                        || independent.getClass() != baselineClass) {
                    return null;
                }
                return new ClassIdentityLease(baselineClass, entityWord, layout, captureSource);
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * A lease with no baseline that is unusable from creation, so header blocking ignores it
         * and repair reports failure.
         */
        private static ClassIdentityLease rejected(String captureSource, KlassLayout layout) {
            ClassIdentityLease lease = new ClassIdentityLease(null, 0L, layout, captureSource);
            lease.repairUnavailable = true;
            return lease;
        }

        private boolean isUsable() {
            return baselineClass != null && baselineKlassWord != 0L && !repairUnavailable;
        }

        /**
         * Flow: a matching word gives STABLE; a mismatch without permission gives DRIFT_DETECTED.
         * Otherwise up to three CAS-then-verify rounds follow: baseline B and current X becomes B
         * gives RESTORED. If another writer leaves Y, the next round expects Y, and three
         * contested rounds give RECONTESTED.
         */
        private int repair(Object entity, boolean allowUnsafeRestore) {
            if (entity == null) {
                return CLASS_IDENTITY_STABLE;
            }
            if (!isUsable()) {
                return CLASS_IDENTITY_RESTORE_FAILED;
            }
            try {
                long currentWord = layout.readKlassWord(entity);
                if (currentWord == baselineKlassWord) {
                    this.consecutiveExceptions = 0;
                    return CLASS_IDENTITY_STABLE;
                }
                // Detect-only mode: drift is reported and nothing is written.
                if (!allowUnsafeRestore) {
                    return CLASS_IDENTITY_DRIFT_DETECTED;
                }
                if (repairUnavailable || currentWord == 0L) {
                    return CLASS_IDENTITY_RESTORE_FAILED;
                }
                boolean wroteBaseline = false;
                for (int attempt = 0; attempt < MAX_REPAIR_ATTEMPTS; attempt++) {
                    if (currentWord == baselineKlassWord) {
                        this.consecutiveExceptions = 0;
                        return wroteBaseline
                                ? CLASS_IDENTITY_RESTORED
                                : CLASS_IDENTITY_STABLE;
                    }
                    wroteBaseline |= layout.compareAndSetKlassWord(
                            entity, currentWord, baselineKlassWord);
                    // The full fence orders the CAS before the verifying read.
                    layout.unsafe.fullFence();
                    long verifiedWord = layout.readKlassWord(entity);
                    if (verifiedWord == baselineKlassWord) {
                        this.consecutiveExceptions = 0;
                        return CLASS_IDENTITY_RESTORED;
                    }
                    // A zero word after a write is treated like an exception and counts toward
                    // disabling the lease.
                    if (verifiedWord == 0L) {
                        return recordRepairException();
                    }
                    currentWord = verifiedWord;
                }
                return CLASS_IDENTITY_RECONTESTED;
            } catch (Throwable ignored) {
                return recordRepairException();
            }
        }

        /**
         * Null counts as baseline; an unusable lease or a failed read counts as not baseline.
         */
        private boolean isBaseline(Object entity) {
            if (entity == null) {
                return true;
            }
            if (!isUsable()) {
                return false;
            }
            try {
                return layout.readKlassWord(entity) == baselineKlassWord;
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Three consecutive failures with no success in between disable repair permanently for
         * this lease.
         */
        private int recordRepairException() {
            int failures = consecutiveExceptions + 1;
            consecutiveExceptions = failures;
            if (failures >= MAX_CONSECUTIVE_EXCEPTIONS) {
                repairUnavailable = true;
            }
            return CLASS_IDENTITY_RESTORE_FAILED;
        }
    }

    /**
     * The layout is detected on first access to INSTANCE through class initialisation; a null
     * result stays null for the life of the class.
     */
    private static final class KlassLayoutHolder {
        private static final KlassLayout INSTANCE = KlassLayout.detect();
    }

    /**
     * Offset and width of an object's klass word, read and written through Unsafe.
     */
    private static final class KlassLayout {
        private final Unsafe unsafe;
        private final long klassOffset;
        private final boolean compressedClassPointers;

        private KlassLayout(Unsafe unsafe, long klassOffset, boolean compressedClassPointers) {
            this.unsafe = unsafe;
            this.klassOffset = klassOffset;
            this.compressedClassPointers = compressedClassPointers;
        }

        /**
         * Accepts only HotSpot or OpenJDK VMs with 8-byte addresses and a readable
         * UseCompressedClassPointers option. The klass offset is placed at 8, after the mark word,
         * so fields must start at 12 with compressed pointers or 16 without. Two different probe
         * classes must then read distinct non-zero words, or detection returns null.
         */
        private static KlassLayout detect() {
            try {
                String vmName = System.getProperty("java.vm.name", "");
                if (!vmName.contains("HotSpot") && !vmName.contains("OpenJDK")) {
                    return null;
                }
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                Object value = field.get(null);
                if (!(value instanceof Unsafe unsafe) || unsafe.addressSize() != 8) {
                    return null;
                }
                HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
                if (bean == null) {
                    return null;
                }
                // getVMOption throws for an unknown option; the outer catch turns that into a null
                // layout.
                boolean compressed = Boolean.parseBoolean(bean.getVMOption("UseCompressedClassPointers").getValue());
                // The klass word follows the mark word; instance fields must start after it.
                long klassOffset = unsafe.addressSize();
                long minimumFieldOffset = klassOffset + (compressed ? 4L : 8L);
                Field firstProbeField = HeaderProbeA.class.getDeclaredField("marker");
                Field secondProbeField = HeaderProbeB.class.getDeclaredField("marker");
                if (unsafe.objectFieldOffset(firstProbeField) < minimumFieldOffset
                        || unsafe.objectFieldOffset(secondProbeField) < minimumFieldOffset) {
                    return null;
                }
                KlassLayout layout = new KlassLayout(unsafe, klassOffset, compressed);
                HeaderProbeA first = new HeaderProbeA();
                HeaderProbeB second = new HeaderProbeB();
                long firstWord = layout.readKlassWord(first);
                long secondWord = layout.readKlassWord(second);
                if (firstWord == 0L || secondWord == 0L || firstWord == secondWord) {
                    return null;
                }
                return layout;
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * With compressed pointers only 32 bits are read and widened unsigned, so an int of -1
         * becomes 4294967295 rather than a negative long.
         */
        private long readKlassWord(Object instance) {
            return compressedClassPointers
                    ? Integer.toUnsignedLong(unsafe.getIntVolatile(instance, klassOffset))
                    : unsafe.getLongVolatile(instance, klassOffset);
        }

        /**
         * In compressed mode both values are truncated to int, matching the 32-bit read in
         * readKlassWord.
         */
        private boolean compareAndSetKlassWord(Object instance, long expected, long word) {
            return compressedClassPointers
                    ? unsafe.compareAndSwapInt(instance, klassOffset, (int) expected, (int) word)
                    : unsafe.compareAndSwapLong(instance, klassOffset, expected, word);
        }
    }

    /**
     * Two distinct classes, each with one long field, exist only so detect can check field offsets
     * and compare the klass words of different classes.
     */
    private static final class HeaderProbeA {
        @SuppressWarnings("unused")
        private long marker = 1393753992385309920L;
    }

    private static final class HeaderProbeB {
        @SuppressWarnings("unused")
        private long marker = 163971054138006495L;
    }
}
