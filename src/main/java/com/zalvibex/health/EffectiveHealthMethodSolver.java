/*
 * Tries to move a foreign entity's effective health to match a requested public health value by
 * finding a readable numeric method that a death check compares against a constant, then a
 * getter/setter pair that moves that reader. Readers come from a breadth-first bytecode walk
 * starting at the hierarchy's isAlive/isDeadOrDying-style methods; instance pairs come from
 * reflection over the foreign hierarchy, and static pairs from owners reached by the same walk.
 * Each candidate pairing is solved by one linear probe, then checked for stable readback and by
 * HealthRewriteVerifier, and it is undone on any failure. Discovery results are cached per runtime
 * class, and plans that succeed are kept newest first so later calls try them before searching
 * again.
 */
package com.zalvibex.health;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Finds a reader/writer pair that can change the result of a foreign effective-death predicate.
 *
 * <p>Every accepted candidate must pass a short readback proof and the caller's final rewrite
 * verification. Failed attempts restore the original writer input and are never cached as proven.</p>
 */
final class EffectiveHealthMethodSolver {
    /**
     * Floor for "near zero" tests on health values and the minimum absolute tolerance in
     * approximately().
     */
    private static final float EPSILON = 0.0005F;
    /**
     * Search limits: call depth from a death-check root, and the number of readers, instance
     * pairs, static pairs and reachable owners kept per runtime class.
     */
    private static final int MAX_SCAN_DEPTH = 6;
    private static final int MAX_READERS = 12;
    private static final int MAX_PAIRS = 32;
    private static final int MAX_STATIC_PAIRS = 24;
    private static final int MAX_REACHABLE_OWNERS = 48;
    /**
     * Per-runtime-class discovery caches filled by computeIfAbsent. An empty or partial list from
     * a run cut short by the discovery budget is stored as is and is not recomputed.
     */
    private static final Map<Class<?>, List<ReaderMethod>> READERS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<MethodPair>> PAIRS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<StaticMethodPair>> STATIC_PAIRS = new ConcurrentHashMap<>();
    /**
     * Plan ids of the form "readerId|pairId" that passed full verification, newest first and at
     * most eight per class.
     */
    private static final Map<Class<?>, List<String>> PROVEN_PLANS = new ConcurrentHashMap<>();

    private EffectiveHealthMethodSolver() {}

    /**
     * A null type or a class with no stored plan ids gives false.
     */
    static boolean hasProvenPlan(Class<?> type) {
        return type != null && !PROVEN_PLANS.getOrDefault(type, List.of()).isEmpty();
    }

    /**
     * Returns true only after a candidate has been written, read back stably and accepted by
     * HealthRewriteVerifier. Stored plans are tried first; after that, if discovery time remains,
     * every reader is paired with every instance pair and then with every static pair until one
     * succeeds. Non-finite inputs or a null entity give false at once, with nothing touched.
     */
    static boolean tryRewrite(LivingEntity entity, float requestedPublicHealth, float beforePublicHealth) {
        if (entity == null || !Float.isFinite(requestedPublicHealth) || !Float.isFinite(beforePublicHealth)) {
            return false;
        }
        Class<?> type = entity.getClass();
        // Once the discovery budget is spent, only classes with a stored plan go on. Their caches
        // were filled on the call that stored the plan, so the computeIfAbsent calls below do not
        // scan again.
        boolean provenOnly = !HealthRewriteBudget.hasDiscoveryTime();
        if (provenOnly && !hasProvenPlan(type)) {
            return false;
        }
        List<ReaderMethod> readers = READERS.computeIfAbsent(type, EffectiveHealthMethodSolver::discoverThresholdReaders);
        List<MethodPair> pairs = PAIRS.computeIfAbsent(type, EffectiveHealthMethodSolver::discoverMethodPairs);
        List<StaticMethodPair> staticPairs =
                STATIC_PAIRS.computeIfAbsent(type, EffectiveHealthMethodSolver::discoverStaticMethodPairs);
        // A rewrite needs at least one reader and at least one writer of either kind.
        if (readers.isEmpty() || (pairs.isEmpty() && staticPairs.isEmpty())) {
            return false;
        }
        // Id-keyed lookups let stored plan ids be resolved against the current discovery lists. An
        // id that no longer resolves is skipped.
        Map<String, ReaderMethod> readerById = new LinkedHashMap<>();
        for (ReaderMethod reader : readers) {
            readerById.put(reader.id(), reader);
        }
        Map<String, MethodPair> pairById = new LinkedHashMap<>();
        for (MethodPair pair : pairs) {
            pairById.put(pair.id(), pair);
        }
        Map<String, StaticMethodPair> staticPairById = new LinkedHashMap<>();
        for (StaticMethodPair pair : staticPairs) {
            staticPairById.put(pair.id(), pair);
        }
        // Shared across the stored-plan pass and both search passes, so each reader/pair
        // combination is attempted at most once per call.
        Set<String> seen = new HashSet<>();
        // A stored id ends in either an instance pair id or a static pair id, and the latter
        // carries the "static:" prefix. At most one of the two lookups below can match it, which
        // is why seen.add is reached only for the lookup that did.
        for (String planId : PROVEN_PLANS.getOrDefault(type, List.of())) {
            int separator = planId.indexOf('|');
            // Reader ids never start with '|', so a missing or leading separator marks an id that
            // cannot be split.
            if (separator <= 0) {
                continue;
            }
            ReaderMethod reader = readerById.get(planId.substring(0, separator));
            MethodPair pair = pairById.get(planId.substring(separator + 1));
            if (reader != null && pair != null && seen.add(planId)
                    && tryPair(entity, requestedPublicHealth, beforePublicHealth, reader, pair)) {
                // Re-storing moves the id to the front of the list.
                rememberPlan(type, reader, pair);
                return true;
            }
            StaticMethodPair staticPair = staticPairById.get(planId.substring(separator + 1));
            if (reader != null
                    && staticPair != null
                    && seen.add(planId)
                    && tryStaticPair(entity, requestedPublicHealth, beforePublicHealth, reader, staticPair)) {
                rememberStaticPlan(type, reader, staticPair);
                return true;
            }
        }
        // One counter spans both search passes. The instance pass stops at 384 inspected
        // combinations, and the static pass runs on from that count up to 672. Each break leaves
        // only the inner loop, so later readers each add one more count and break again.
        int inspected = 0;
        if (!provenOnly) {
            for (ReaderMethod reader : readers) {
                for (MethodPair pair : pairs) {
                    String id = planId(reader, pair);
                    if (++inspected > 384) {
                        break;
                    }
                    // The budget is checked before each attempt, so a search that is under way
                    // stops trying new combinations once time is up.
                    if (seen.add(id)
                            && HealthRewriteBudget.hasDiscoveryTime()
                            && tryPair(entity, requestedPublicHealth, beforePublicHealth, reader, pair)) {
                        rememberPlan(type, reader, pair);
                        return true;
                    }
                }
            }
        }
        if (!provenOnly) {
            for (ReaderMethod reader : readers) {
                for (StaticMethodPair pair : staticPairs) {
                    String id = staticPlanId(reader, pair);
                    if (++inspected > 672) {
                        break;
                    }
                    if (seen.add(id)
                            && HealthRewriteBudget.hasDiscoveryTime()
                            && tryStaticPair(entity, requestedPublicHealth, beforePublicHealth, reader, pair)) {
                        rememberStaticPlan(type, reader, pair);
                        return true;
                    }
                }
            }
        }
        // Reached when no candidate passed. The log carries the entity type, class, id and
        // candidate counts.
        HealthDiagnostics.health("effective-failed:" + type.getName(), 1_000L,
                "effective health solver exhausted entity={} class={} id={} readers={} instancePairs={} staticPairs={} target={}",
                net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_()), type.getName(), entity.m_19879_(),
                readers.size(), pairs.size(), staticPairs.size(), requestedPublicHealth);
        return false;
    }

    /**
     * Treats the reader as a linear function of the getter's value. One probe on either side of
     * the original input measures the slope, the solved input is written, and then readback
     * stability, the death gate for a zero target and HealthRewriteVerifier must all hold. Any
     * failed step moves on to the next probe, and the finally block puts the original input back
     * unless the attempt was committed.
     */
    private static boolean tryPair(
            LivingEntity entity,
            float requestedPublicHealth,
            float beforePublicHealth,
            ReaderMethod reader,
            MethodPair pair) {
        Number baselineNumber = invokeNumber(reader.method(), entity);
        Number originalNumber = invokeNumber(pair.getter(), entity);
        if (baselineNumber == null || originalNumber == null) {
            return false;
        }
        double baselineEffective = baselineNumber.doubleValue();
        double originalInput = originalNumber.doubleValue();
        // A baseline at or below EPSILON gives no ratio to scale from, so such readers are
        // rejected.
        if (!Double.isFinite(baselineEffective)
                || !Double.isFinite(originalInput)
                || baselineEffective <= EPSILON) {
            return false;
        }
        // The target keeps the reader's ratio to public health. For example, baseline 20, before
        // 100 and requested 50 give 20 * 50 / 100 = 10. A requested value at or below EPSILON aims
        // for exactly 0.
        double requestedEffective = requestedPublicHealth <= EPSILON
                ? 0.0D
                : baselineEffective * requestedPublicHealth / Math.max(EPSILON, beforePublicHealth);
        // When the reader is already at the target there is nothing to solve, and false is
        // returned without writing.
        if (!Double.isFinite(requestedEffective) || approximately(baselineEffective, requestedEffective)) {
            return false;
        }
        // Probe step is at least 1 and grows with the input's size and the distance to cover. For
        // example, input 40 and baseline 20 with target 10 give max(1, 40/32 = 1.25, 10/16 =
        // 0.625) = 1.25.
        double scale = Math.max(
                1.0D,
                Math.max(Math.abs(originalInput) * (1.0D / 32.0D),
                        Math.abs(baselineEffective - requestedEffective) * (1.0D / 16.0D)));
        // The downward probe is tried only if the upward one fails at some step.
        double[] probes = {originalInput + scale, originalInput - scale};
        for (double probe : probes) {
            boolean committed = false;
            try {
                // A continue inside this try still runs the finally block, so the original input
                // is restored before the next probe.
                if (!invokeSetter(pair.setter(), entity, probe)) {
                    continue;
                }
                // The getter is read back instead of using the probe value, because the setter or
                // castNumber may round or clamp the value written.
                Number actualProbeInput = invokeNumber(pair.getter(), entity);
                Number observedNumber = invokeNumber(reader.method(), entity);
                if (actualProbeInput == null || observedNumber == null) {
                    continue;
                }
                double inputDelta = actualProbeInput.doubleValue() - originalInput;
                double observed = observedNumber.doubleValue();
                double slope = (observed - baselineEffective) / inputDelta;
                // Rejects a probe that barely moved the input or a reader that did not respond,
                // and also rejects slopes too extreme to extrapolate from.
                if (!Double.isFinite(observed)
                        || !Double.isFinite(slope)
                        || Math.abs(inputDelta) < 1.0e-6D
                        || Math.abs(slope) < 1.0e-9D
                        || Math.abs(slope) > 1.0e9D) {
                    continue;
                }
                // Worked through the example above: probe 41.25 reads 20.625, so the slope is
                // 0.625 / 1.25 = 0.5, and solved = 40 + (10 - 20) / 0.5 = 20.
                double solved = originalInput + (requestedEffective - baselineEffective) / slope;
                // Values beyond nine quintillion are dropped because they could not survive
                // castNumber's long rounding.
                if (!Double.isFinite(solved) || Math.abs(solved) > 9_000_000_000_000_000.0D) {
                    continue;
                }
                // The reader must give the target on three reads in a row, so a value that drifts
                // or reverts is not accepted.
                if (!invokeSetter(pair.setter(), entity, solved)
                        || !stableReaderValue(reader.method(), entity, requestedEffective)) {
                    continue;
                }
                // activateEffectiveDeathGate is called only for a zero target. For positive
                // targets the gate counts as open without calling it.
                boolean deathGate = requestedPublicHealth > EPSILON
                        || HealthLedgerService.activateEffectiveDeathGate(entity);
                if (!deathGate || !HealthRewriteVerifier.verify(entity, requestedPublicHealth)) {
                    continue;
                }
                // Set only on the committing path, just before committed is marked and true is
                // returned.
                entity.f_19864_ = true;
                committed = true;
                HealthDiagnostics.health("effective-success:" + entity.getClass().getName(), 0L,
                        "effective health rewrite succeeded entity={} class={} id={} reader={} pair={} effectiveBefore={} effectiveTarget={} solvedInput={} deathGate={}",
                        net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_()),
                        entity.getClass().getName(), entity.m_19879_(), reader.id(), pair.id(),
                        baselineEffective, requestedEffective, solved, deathGate);
                return true;
            } catch (Throwable error) {
                // Any throwable from a reflective call or a verifier aborts this probe only. The
                // finally block still restores the input, and the next probe is tried.
                HealthDiagnostics.health("effective-error:" + entity.getClass().getName(), 1_000L,
                        "effective solver candidate threw entity={} class={} reader={} pair={} error={}: {}",
                        net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_()),
                        entity.getClass().getName(), reader.id(), pair.id(), error.getClass().getName(),
                        error.getMessage());
            } finally {
                // Restores the input on every exit except a committed success, including
                // exceptions and each continue.
                if (!committed) {
                    invokeSetter(pair.setter(), entity, originalInput);
                }
            }
        }
        return false;
    }

    /**
     * Same probe-solve-verify sequence as tryPair, except the getter and setter are static methods
     * that take the entity as an argument, with the entity placed at the pair's entityIndex.
     */
    private static boolean tryStaticPair(
            LivingEntity entity,
            float requestedPublicHealth,
            float beforePublicHealth,
            ReaderMethod reader,
            StaticMethodPair pair) {
        Number baselineNumber = invokeNumber(reader.method(), entity);
        Number originalNumber = invokeStaticNumber(pair.getter(), entity);
        if (baselineNumber == null || originalNumber == null) {
            return false;
        }
        double baselineEffective = baselineNumber.doubleValue();
        double originalInput = originalNumber.doubleValue();
        if (!Double.isFinite(baselineEffective)
                || !Double.isFinite(originalInput)
                || baselineEffective <= EPSILON) {
            return false;
        }
        double requestedEffective = requestedPublicHealth <= EPSILON
                ? 0.0D
                : baselineEffective * requestedPublicHealth / Math.max(EPSILON, beforePublicHealth);
        if (!Double.isFinite(requestedEffective) || approximately(baselineEffective, requestedEffective)) {
            return false;
        }
        double scale = Math.max(
                1.0D,
                Math.max(Math.abs(originalInput) * (1.0D / 32.0D),
                        Math.abs(baselineEffective - requestedEffective) * (1.0D / 16.0D)));
        double[] probes = {originalInput + scale, originalInput - scale};
        for (double probe : probes) {
            boolean committed = false;
            try {
                // The setter receives the entity and the probe value in the parameter order
                // recorded in the pair.
                if (!invokeStaticSetter(pair, entity, probe)) {
                    continue;
                }
                Number actualProbeInput = invokeStaticNumber(pair.getter(), entity);
                Number observedNumber = invokeNumber(reader.method(), entity);
                if (actualProbeInput == null || observedNumber == null) {
                    continue;
                }
                double inputDelta = actualProbeInput.doubleValue() - originalInput;
                double observed = observedNumber.doubleValue();
                double slope = (observed - baselineEffective) / inputDelta;
                if (!Double.isFinite(observed)
                        || !Double.isFinite(slope)
                        || Math.abs(inputDelta) < 1.0e-6D
                        || Math.abs(slope) < 1.0e-9D
                        || Math.abs(slope) > 1.0e9D) {
                    continue;
                }
                double solved = originalInput + (requestedEffective - baselineEffective) / slope;
                if (!Double.isFinite(solved) || Math.abs(solved) > 9_000_000_000_000_000.0D) {
                    continue;
                }
                if (!invokeStaticSetter(pair, entity, solved)
                        || !stableReaderValue(reader.method(), entity, requestedEffective)) {
                    continue;
                }
                boolean deathGate = requestedPublicHealth > EPSILON
                        || HealthLedgerService.activateEffectiveDeathGate(entity);
                if (!deathGate || !HealthRewriteVerifier.verify(entity, requestedPublicHealth)) {
                    continue;
                }
                entity.f_19864_ = true;
                committed = true;
                HealthDiagnostics.health("effective-static-success:" + entity.getClass().getName(), 0L,
                        "effective static-ledger rewrite succeeded entity={} class={} id={} reader={} pair={} effectiveBefore={} effectiveTarget={} solvedInput={} deathGate={}",
                        net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_()),
                        entity.getClass().getName(), entity.m_19879_(), reader.id(), pair.id(),
                        baselineEffective, requestedEffective, solved, deathGate);
                return true;
            } catch (Throwable error) {
                HealthDiagnostics.health("effective-static-error:" + entity.getClass().getName(), 1_000L,
                        "effective static-ledger candidate threw entity={} class={} reader={} pair={} error={}: {}",
                        net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_()),
                        entity.getClass().getName(), reader.id(), pair.id(), error.getClass().getName(),
                        error.getMessage());
            } finally {
                // As in tryPair, the static ledger is returned to its original value unless the
                // rewrite was committed.
                if (!committed) {
                    invokeStaticSetter(pair, entity, originalInput);
                }
            }
        }
        return false;
    }

    /**
     * A null read or any read outside tolerance of the target fails the check.
     */
    private static boolean stableReaderValue(Method reader, LivingEntity entity, double target) {
        for (int index = 0; index < 3; index++) {
            Number value = invokeNumber(reader, entity);
            if (value == null || !approximately(value.doubleValue(), target)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Breadth-first walk over method bytecode, starting at the death-check roots in each foreign
     * class of the hierarchy. A called no-arg numeric method becomes a reader when its result is
     * compared with a constant right after the call. Readers closer to a root come first in the
     * result.
     */
    private static List<ReaderMethod> discoverThresholdReaders(Class<?> runtimeType) {
        Map<Class<?>, ClassNode> nodes = new HashMap<>();
        Deque<MethodScan> pending = new ArrayDeque<>();
        Set<String> visited = new LinkedHashSet<>();
        Map<String, ReaderMethod> readers = new LinkedHashMap<>();
        // Only classes whose bytecode can be read contribute roots. The parsed nodes are kept so
        // later calls into the same class do not parse it again.
        for (Class<?> current : foreignHierarchy(runtimeType)) {
            ClassNode node = readClassNode(current);
            if (node == null) {
                continue;
            }
            nodes.put(current, node);
            for (MethodNode method : node.methods) {
                if (isDeathReaderRoot(method)) {
                    pending.addLast(new MethodScan(current, method, 0));
                }
            }
        }
        // The reader cap is checked only between scans, so one method can push the count past
        // twelve; the final limit trims the extra.
        while (!pending.isEmpty() && readers.size() < MAX_READERS && HealthRewriteBudget.hasDiscoveryTime()) {
            MethodScan scan = pending.removeFirst();
            String scanId = scan.owner().getName() + '#' + scan.method().name + scan.method().desc;
            // Visited is marked before the depth test. Because the walk is breadth first, each
            // method's first visit is already at its shallowest depth.
            if (!visited.add(scanId) || scan.depth() > MAX_SCAN_DEPTH) {
                continue;
            }
            for (AbstractInsnNode instruction : scan.method().instructions) {
                // Calls into JDK, platform and excluded packages are neither followed nor used as
                // readers.
                if (!(instruction instanceof MethodInsnNode call) || !isForeignInternalName(call.owner)) {
                    continue;
                }
                Class<?> owner = loadClass(call.owner, runtimeType.getClassLoader());
                if (owner == null) {
                    continue;
                }
                // The target must be declared in the call's named owner, so a method that is only
                // inherited there is skipped and is not taken as a reader.
                ClassNode calledNode = nodes.computeIfAbsent(owner, EffectiveHealthMethodSolver::readClassNode);
                MethodNode calledMethod = findMethodNode(calledNode, call.name, call.desc);
                if (calledMethod == null) {
                    continue;
                }
                if (isNoArgNumericDescriptor(call.desc) && isThresholdCompared(call)) {
                    Method reflected = findMethod(owner, call.name, call.desc);
                    // Readers are invoked on the entity itself, so static methods are excluded
                    // even when they are compared with a threshold.
                    if (reflected != null && !Modifier.isStatic(reflected.getModifiers())) {
                        ReaderMethod reader = new ReaderMethod(reflected, scan.depth() + 1);
                        readers.putIfAbsent(reader.id(), reader);
                    }
                }
                // Every resolvable call is followed, readers included, so readers reached through
                // other readers are found too.
                pending.addLast(new MethodScan(owner, calledMethod, scan.depth() + 1));
            }
        }
        return readers.values().stream()
                .sorted(Comparator.comparingInt(ReaderMethod::depth).thenComparing(ReaderMethod::id))
                .limit(MAX_READERS)
                .toList();
    }

    /**
     * Matches four method names, each only with a no-arg boolean descriptor.
     */
    private static boolean isDeathReaderRoot(MethodNode method) {
        return (method.name.equals("isAlive") || method.name.equals("m_6084_")
                || method.name.equals("isDeadOrDying") || method.name.equals("m_21224_"))
                && "()Z".equals(method.desc);
    }

    /**
     * Looks at up to ten real instructions after the call; labels, line numbers and frames have
     * negative opcodes and are not counted. A float, double or long result counts as compared when
     * a numeric constant is followed by a compare opcode. An int, byte or short result counts on
     * any single-operand branch from IFEQ to IFLE; the two-operand IF_ICMP forms fall outside that
     * range. Reaching another method call first ends the search with false.
     */
    private static boolean isThresholdCompared(MethodInsnNode call) {
        boolean sawNumericConstant = false;
        int inspected = 0;
        for (AbstractInsnNode current = call.getNext(); current != null && inspected < 10; current = current.getNext()) {
            int opcode = current.getOpcode();
            if (opcode < 0) {
                continue;
            }
            inspected++;
            if (isNumericConstant(current)) {
                sawNumericConstant = true;
                continue;
            }
            if (sawNumericConstant
                    && (opcode == Opcodes.FCMPL || opcode == Opcodes.FCMPG
                    || opcode == Opcodes.DCMPL || opcode == Opcodes.DCMPG || opcode == Opcodes.LCMP)) {
                return true;
            }
            // Sub-int results are compared against zero with a single branch, so no constant needs
            // to have been seen first.
            if ((Type.getReturnType(call.desc).getSort() == Type.INT
                    || Type.getReturnType(call.desc).getSort() == Type.BYTE
                    || Type.getReturnType(call.desc).getSort() == Type.SHORT)
                    && opcode >= Opcodes.IFEQ && opcode <= Opcodes.IFLE) {
                return true;
            }
            if (current instanceof MethodInsnNode) {
                return false;
            }
        }
        return false;
    }

    /**
     * Covers the ICONST, LCONST, FCONST and DCONST ranges and LDC of any Number. BIPUSH and SIPUSH
     * loads are not counted.
     */
    private static boolean isNumericConstant(AbstractInsnNode instruction) {
        int opcode = instruction.getOpcode();
        if ((opcode >= Opcodes.ICONST_M1 && opcode <= Opcodes.ICONST_5)
                || (opcode >= Opcodes.LCONST_0 && opcode <= Opcodes.LCONST_1)
                || (opcode >= Opcodes.FCONST_0 && opcode <= Opcodes.FCONST_2)
                || (opcode >= Opcodes.DCONST_0 && opcode <= Opcodes.DCONST_1)) {
            return true;
        }
        return instruction instanceof LdcInsnNode ldc && ldc.cst instanceof Number;
    }

    /**
     * Groups instance getters and single-argument void setters by normalized property name,
     * searching the foreign hierarchy from the runtime class upward. For each name the first
     * declaration found wins. A getter pairs only with a setter that
     * AbsoluteNumericWriterClassifier accepts, and the result is sorted by id and capped at 32.
     */
    private static List<MethodPair> discoverMethodPairs(Class<?> type) {
        Map<String, Method> getters = new LinkedHashMap<>();
        Map<String, Method> setters = new LinkedHashMap<>();
        for (Class<?> current : foreignHierarchy(type)) {
            for (Method method : current.getDeclaredMethods()) {
                // Methods that cannot be made accessible are left out, because they could not be
                // invoked during probing.
                if (Modifier.isStatic(method.getModifiers()) || method.isSynthetic() || !makeAccessible(method)) {
                    continue;
                }
                String property = numericProperty(method);
                if (property == null) {
                    continue;
                }
                if (method.getParameterCount() == 0 && isNumericType(method.getReturnType())) {
                    getters.putIfAbsent(property, method);
                } else if (method.getParameterCount() == 1
                        && method.getReturnType() == void.class
                        && isNumericType(method.getParameterTypes()[0])) {
                    setters.putIfAbsent(property, method);
                }
            }
        }
        List<MethodPair> result = new ArrayList<>();
        for (Map.Entry<String, Method> getter : getters.entrySet()) {
            // Getter and setter may come from different classes in the hierarchy; the pair id
            // names only the getter's declaring class.
            Method setter = setters.get(getter.getKey());
            if (setter != null && AbsoluteNumericWriterClassifier.isSafe(setter)) {
                result.add(new MethodPair(getter.getValue(), setter));
            }
        }
        result.sort(Comparator.comparing(MethodPair::id));
        return List.copyOf(result.subList(0, Math.min(MAX_PAIRS, result.size())));
    }

    /**
     * For each owner reached from the death checks, pairs a static one-argument getter taking the
     * entity with a static two-argument void setter taking the entity and a number, matched by
     * property name within that owner. The combined list is sorted by id and capped at 24.
     */
    private static List<StaticMethodPair> discoverStaticMethodPairs(Class<?> runtimeType) {
        List<StaticMethodPair> result = new ArrayList<>();
        for (Class<?> owner : discoverReachableOwners(runtimeType)) {
            Map<String, Method> getters = new LinkedHashMap<>();
            Map<String, Method> setters = new LinkedHashMap<>();
            for (Method method : owner.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || method.isSynthetic() || !makeAccessible(method)) {
                    continue;
                }
                String property = numericProperty(method);
                if (property == null) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                // The getter's only parameter must accept the concrete runtime class, not just
                // some entity type.
                if (parameters.length == 1
                        && entityParameterAccepts(parameters[0], runtimeType)
                        && isNumericType(method.getReturnType())) {
                    getters.putIfAbsent(property, method);
                } else if (parameters.length == 2 && method.getReturnType() == void.class) {
                    // When both parameters would accept the entity, the first one is taken as the
                    // entity slot and the second must be numeric.
                    int entityIndex = entityParameterIndex(method, runtimeType);
                    int numericIndex = entityIndex == 0 ? 1 : entityIndex == 1 ? 0 : -1;
                    if (numericIndex >= 0 && isNumericType(parameters[numericIndex])) {
                        setters.putIfAbsent(property, method);
                    }
                }
            }
            for (Map.Entry<String, Method> getter : getters.entrySet()) {
                Method setter = setters.get(getter.getKey());
                // The classifier is told which argument carries the number being written.
                int entityIndex = setter == null ? -1 : entityParameterIndex(setter, runtimeType);
                int numericIndex = entityIndex == 0 ? 1 : entityIndex == 1 ? 0 : -1;
                if (setter != null && numericIndex >= 0
                        && AbsoluteNumericWriterClassifier.isSafe(setter, numericIndex)) {
                    result.add(new StaticMethodPair(getter.getValue(), setter, entityIndex));
                }
            }
        }
        result.sort(Comparator.comparing(StaticMethodPair::id));
        return List.copyOf(result.subList(0, Math.min(MAX_STATIC_PAIRS, result.size())));
    }

    /** Scans only entity-owned bytecode and returns foreign owners reached with bounded depth/count. */
    private static List<Class<?>> discoverReachableOwners(Class<?> runtimeType) {
        // Same walk and visited rule as discoverThresholdReaders, but it records every owner whose
        // called method is declared there. Hierarchy classes count as owners even when they have
        // no death-check root.
        Map<Class<?>, ClassNode> nodes = new HashMap<>();
        Deque<MethodScan> pending = new ArrayDeque<>();
        Set<String> visited = new LinkedHashSet<>();
        LinkedHashSet<Class<?>> owners = new LinkedHashSet<>();
        for (Class<?> current : foreignHierarchy(runtimeType)) {
            ClassNode node = readClassNode(current);
            if (node == null) {
                continue;
            }
            nodes.put(current, node);
            owners.add(current);
            for (MethodNode method : node.methods) {
                if (isDeathReaderRoot(method)) {
                    pending.addLast(new MethodScan(current, method, 0));
                }
            }
        }
        // The owner cap is checked between scans only, so the list can end slightly above 48.
        while (!pending.isEmpty() && owners.size() < MAX_REACHABLE_OWNERS
                && HealthRewriteBudget.hasDiscoveryTime()) {
            MethodScan scan = pending.removeFirst();
            String scanId = scan.owner().getName() + '#' + scan.method().name + scan.method().desc;
            if (!visited.add(scanId) || scan.depth() > MAX_SCAN_DEPTH) {
                continue;
            }
            for (AbstractInsnNode instruction : scan.method().instructions) {
                if (!(instruction instanceof MethodInsnNode call) || !isForeignInternalName(call.owner)) {
                    continue;
                }
                Class<?> owner = loadClass(call.owner, runtimeType.getClassLoader());
                if (owner == null) {
                    continue;
                }
                ClassNode calledNode = nodes.computeIfAbsent(owner, EffectiveHealthMethodSolver::readClassNode);
                MethodNode calledMethod = findMethodNode(calledNode, call.name, call.desc);
                if (calledMethod != null) {
                    owners.add(owner);
                    pending.addLast(new MethodScan(owner, calledMethod, scan.depth() + 1));
                }
            }
        }
        return List.copyOf(owners);
    }

    /** Static setters may be polymorphic; the concrete runtime entity must be assignable to its slot. */
    private static boolean entityParameterAccepts(Class<?> parameter, Class<?> runtimeType) {
        return parameter != null && runtimeType != null && parameter.isAssignableFrom(runtimeType);
    }

    /**
     * Returns 0 or 1 for the slot that accepts the runtime class, checking the first slot first.
     * Any arity other than two gives -1.
     */
    private static int entityParameterIndex(Method method, Class<?> runtimeType) {
        Class<?>[] parameters = method.getParameterTypes();
        if (parameters.length != 2) {
            return -1;
        }
        return entityParameterAccepts(parameters[0], runtimeType) ? 0
                : entityParameterAccepts(parameters[1], runtimeType) ? 1 : -1;
    }

    /**
     * Turns a get/set name into a key shared by the matching getter and setter. For example,
     * "getCurrent_Health" and "setCurrentHealth" both become "currenthealth", while "setMaxHealth"
     * is dropped because "maxhealth" contains "max". Names of three letters or fewer, or without a
     * get/set prefix, give null.
     */
    private static String numericProperty(Method method) {
        String name = method.getName();
        if (name.length() <= 3 || (!name.startsWith("get") && !name.startsWith("set"))) {
            return null;
        }
        String property = name.substring(3).replace("_", "").toLowerCase(Locale.ROOT);
        // The match is by substring, so any name containing one of these words is excluded,
        // wherever the word appears.
        if (property.contains("max") || property.contains("base") || property.contains("cooldown")
                || property.contains("time") || property.contains("tick") || property.contains("mana")
                || property.contains("stamina") || property.contains("energy") || property.contains("experience")
                || property.contains("animation") || property.contains("attack")
                || property.contains("position") || property.contains("rotation")) {
            return null;
        }
        return property;
    }

    /**
     * Walks from the runtime class toward Object and stops at the first non-foreign class or after
     * eight classes. A mod entity that extends a platform class yields only its own mod classes.
     */
    private static List<Class<?>> foreignHierarchy(Class<?> type) {
        List<Class<?>> result = new ArrayList<>();
        for (Class<?> current = type; current != null && isForeignClass(current); current = current.getSuperclass()) {
            result.add(current);
            if (result.size() >= 8) {
                break;
            }
        }
        return result;
    }

    private static boolean isForeignClass(Class<?> type) {
        return type != null && isForeignInternalName(type.getName().replace('.', '/'));
    }

    /**
     * Takes slash-separated internal names. JDK, platform, Forge, Mojang and one com/zalvibex
     * package count as non-foreign.
     */
    private static boolean isForeignInternalName(String name) {
        return name != null
                && !name.startsWith("java/")
                && !name.startsWith("javax/")
                && !name.startsWith("jdk/")
                && !name.startsWith("sun/")
                && !name.startsWith("net/minecraft/")
                && !name.startsWith("net/minecraftforge/")
                && !name.startsWith("com/mojang/")
                && !name.startsWith("com/zalvibex/sweetmagictinker/");
    }

    private static ClassNode readClassNode(Class<?> type) {
        return HealthClassBytesResolver.readClassNode(type, 6);
    }

    /**
     * Matches on exact name and descriptor among the node's own methods only. A null node gives
     * null.
     */
    private static MethodNode findMethodNode(ClassNode node, String name, String descriptor) {
        if (node == null) {
            return null;
        }
        for (MethodNode method : node.methods) {
            if (name.equals(method.name) && descriptor.equals(method.desc)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Looks only at methods the owner declares itself, and a match that cannot be made accessible
     * counts as not found.
     */
    private static Method findMethod(Class<?> owner, String name, String descriptor) {
        for (Method method : owner.getDeclaredMethods()) {
            if (name.equals(method.getName())
                    && descriptor.equals(Type.getMethodDescriptor(method))
                    && makeAccessible(method)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Passes false for initialization, so no static initializer runs during discovery. Any failure
     * to load gives null.
     */
    private static Class<?> loadClass(String internalName, ClassLoader loader) {
        try {
            return Class.forName(internalName.replace('/', '.'), false, loader);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A public method is accepted even when trySetAccessible reports false.
     */
    private static boolean makeAccessible(Method method) {
        try {
            return method.trySetAccessible() || Modifier.isPublic(method.getModifiers());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Non-numeric, non-finite or thrown results all become null, which every caller treats as a
     * rejected read.
     */
    private static Number invokeNumber(Method method, Object receiver) {
        try {
            Object value = method.invoke(receiver);
            return value instanceof Number number && Double.isFinite(number.doubleValue()) ? number : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The value is converted to the setter's declared parameter type before the call, and any
     * throwable gives false.
     */
    private static boolean invokeSetter(Method method, Object receiver, double value) {
        try {
            method.invoke(receiver, castNumber(method.getParameterTypes()[0], value));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Number invokeStaticNumber(Method method, LivingEntity entity) {
        try {
            Object value = method.invoke(null, entity);
            return value instanceof Number number && Double.isFinite(number.doubleValue()) ? number : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds the two-argument array from the recorded entity slot. The number goes in the other
     * slot and is converted to that slot's parameter type.
     */
    private static boolean invokeStaticSetter(StaticMethodPair pair, LivingEntity entity, double value) {
        try {
            Method method = pair.setter();
            Class<?>[] parameters = method.getParameterTypes();
            Object[] arguments = new Object[2];
            arguments[pair.entityIndex()] = entity;
            int numericIndex = pair.entityIndex() == 0 ? 1 : 0;
            arguments[numericIndex] = castNumber(parameters[numericIndex], value);
            method.invoke(null, arguments);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Integral targets are rounded half up and then narrowed, so out-of-range values wrap: 300.0
     * becomes byte 44. Float narrows directly, and any other type receives the double unchanged.
     */
    private static Object castNumber(Class<?> type, double value) {
        if (type == byte.class || type == Byte.class) {
            return (byte) Math.round(value);
        }
        if (type == short.class || type == Short.class) {
            return (short) Math.round(value);
        }
        if (type == int.class || type == Integer.class) {
            return (int) Math.round(value);
        }
        if (type == long.class || type == Long.class) {
            return Math.round(value);
        }
        if (type == float.class || type == Float.class) {
            return (float) value;
        }
        return value;
    }

    /**
     * Works on an ASM descriptor string, so it can check a call before its owner's Method is
     * looked up.
     */
    private static boolean isNoArgNumericDescriptor(String descriptor) {
        Type method = Type.getMethodType(descriptor);
        return method.getArgumentTypes().length == 0 && isNumericSort(method.getReturnType().getSort());
    }

    private static boolean isNumericType(Class<?> type) {
        return type == byte.class || type == Byte.class
                || type == short.class || type == Short.class
                || type == int.class || type == Integer.class
                || type == long.class || type == Long.class
                || type == float.class || type == Float.class
                || type == double.class || type == Double.class;
    }

    /**
     * Char and boolean sorts are not numeric here.
     */
    private static boolean isNumericSort(int sort) {
        return sort == Type.INT || sort == Type.FLOAT || sort == Type.LONG
                || sort == Type.BYTE || sort == Type.SHORT || sort == Type.DOUBLE;
    }

    /**
     * Relative tolerance of 0.2% of the second value, with EPSILON as a floor. For example, a
     * target of 10 allows 0.02, and a target of 0 allows 0.0005.
     */
    private static boolean approximately(double first, double second) {
        return Double.isFinite(first) && Double.isFinite(second)
                && Math.abs(first - second) <= Math.max(EPSILON, Math.abs(second) * 0.002D);
    }

    /**
     * Instance and static plan ids share this format; static pair ids carry the "static:" prefix
     * that tells them apart.
     */
    private static String planId(ReaderMethod reader, MethodPair pair) {
        return reader.id() + '|' + pair.id();
    }

    private static String staticPlanId(ReaderMethod reader, StaticMethodPair pair) {
        return reader.id() + '|' + pair.id();
    }

    /**
     * compute runs atomically per class key. The new id goes first, an earlier copy of it is
     * dropped by the set, and only the eight newest ids are kept.
     */
    private static void rememberPlan(Class<?> type, ReaderMethod reader, MethodPair pair) {
        String id = planId(reader, pair);
        PROVEN_PLANS.compute(type, (ignored, previous) -> {
            LinkedHashSet<String> order = new LinkedHashSet<>();
            order.add(id);
            if (previous != null) {
                order.addAll(previous);
            }
            return List.copyOf(order.stream().limit(8).toList());
        });
    }

    /**
     * Same ordering and cap as rememberPlan, applied to static plan ids.
     */
    private static void rememberStaticPlan(Class<?> type, ReaderMethod reader, StaticMethodPair pair) {
        String id = staticPlanId(reader, pair);
        PROVEN_PLANS.compute(type, (ignored, previous) -> {
            LinkedHashSet<String> order = new LinkedHashSet<>();
            order.add(id);
            if (previous != null) {
                order.addAll(previous);
            }
            return List.copyOf(order.stream().limit(8).toList());
        });
    }

    /**
     * One pending step in the breadth-first walk; depth counts calls from a death-check root,
     * starting at 0.
     */
    private record MethodScan(Class<?> owner, MethodNode method, int depth) {}

    /**
     * Identity is declaring class, name and JVM descriptor. Depth is the call depth at which the
     * reader was first recorded and is used for ranking.
     */
    private record ReaderMethod(Method method, int depth) {
        String id() {
            return method.getDeclaringClass().getName() + '#' + method.getName() + Type.getMethodDescriptor(method);
        }
    }

    /**
     * Identity joins the getter's class, name and descriptor to the setter's name and descriptor,
     * and it also fixes the sort order.
     */
    private record MethodPair(Method getter, Method setter) {
        String id() {
            return getter.getDeclaringClass().getName() + '#' + getter.getName() + Type.getMethodDescriptor(getter)
                    + "->" + setter.getName() + Type.getMethodDescriptor(setter);
        }
    }

    /**
     * entityIndex is the setter parameter slot, 0 or 1, that receives the entity. The "static:"
     * prefix keeps these ids separate from instance pair ids.
     */
    private record StaticMethodPair(Method getter, Method setter, int entityIndex) {
        String id() {
            return "static:" + getter.getDeclaringClass().getName() + '#' + getter.getName()
                    + Type.getMethodDescriptor(getter) + "->" + setter.getName()
                    + Type.getMethodDescriptor(setter);
        }
    }
}
