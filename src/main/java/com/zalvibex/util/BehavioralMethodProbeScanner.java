/*
 * Builds, for an entity class, the list of methods worth probing as health setters, each wrapped
 * in a BehavioralMethodProbeLedgerHandle. scan gathers the methods declared on the class and its
 * superclasses below LivingEntity, plus those of their interfaces. It filters them with
 * isCandidate, drops repeats by declaring class, name and parameter type, and ranks setter-like or
 * health-like names ahead of the rest. The result is capped at MAX_BEHAVIORAL_PROBE_HANDLES,
 * filled with preferred handles first, and returned as an immutable list in discovery order.
 */
package com.zalvibex.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

final class BehavioralMethodProbeScanner {
    /**
     * Cap on the handles one scan returns, counting preferred and fallback handles together.
     */
    private static final int MAX_BEHAVIORAL_PROBE_HANDLES = 96;

    private BehavioralMethodProbeScanner() {
    }

    static List<HealthLedgerHandle> scan(Class<?> entityClass) {
        LinkedHashSet<HealthLedgerHandle> preferred = new LinkedHashSet<>();
        LinkedHashSet<HealthLedgerHandle> fallback = new LinkedHashSet<>();
        // Key strings catch the same method when it is reached through more than one path in the
        // class hierarchy or its interfaces.
        Set<String> seen = new LinkedHashSet<>();
        int scanned = 0;

        for (Method method : behavioralMethodsSafely(entityClass)) {
            scanned++;
            if (!isCandidate(entityClass, method)) continue;

            String key = method.getDeclaringClass().getName()
                    + "#" + method.getName()
                    + "(" + method.getParameterTypes()[0].getName() + ")";
            if (!seen.add(key)) continue;

            BehavioralMethodProbeLedgerHandle handle = new BehavioralMethodProbeLedgerHandle(method);
            if (isPreferredName(method)) {
                preferred.add(handle);
            } else {
                fallback.add(handle);
            }
        }

        LinkedHashSet<HealthLedgerHandle> handles = new LinkedHashSet<>();
        addLimited(handles, preferred);
        addLimited(handles, fallback);
        // candidates is the count before the cap and handles the count after it.
        HealthLedgerRuntime.debug("behavioral method probe scan class={} scanned={} candidates={} handles={}",
                entityClass.getName(), scanned, preferred.size() + fallback.size(), handles.size());
        return List.copyOf(handles);
    }

    /**
     * Stops once the target holds the cap, so in scan the fallback set only fills what preferred
     * left: 90 preferred and 20 fallback yield all 90 plus the first 6 fallback.
     */
    private static void addLimited(Set<HealthLedgerHandle> target, Set<HealthLedgerHandle> source) {
        for (HealthLedgerHandle handle : source) {
            if (target.size() >= MAX_BEHAVIORAL_PROBE_HANDLES) return;
            target.add(handle);
        }
    }

    /**
     * Keeps concrete instance methods with one numeric parameter and a void return that are
     * declared on a type the entity class extends or implements, lie outside net.minecraft
     * packages and pass the deny list; abstract interface methods drop out here, while default
     * ones stay.
     */
    private static boolean isCandidate(Class<?> entityClass, Method method) {
        if (method == null || method.isBridge() || method.isSynthetic()) return false;

        int modifiers = method.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isAbstract(modifiers) || Modifier.isNative(modifiers)) return false;
        if (method.getParameterCount() != 1 || method.getReturnType() != void.class) return false;
        if (!HealthLedgerReflection.isNumericType(method.getParameterTypes()[0])) return false;
        if (!method.getDeclaringClass().isAssignableFrom(entityClass)) return false;
        if (isMinecraftClass(method.getDeclaringClass())) return false;

        String normalized = HealthLedgerNames.normalizeMemberName(method.getName());
        return !isDeniedBehavioralProbeName(method.getName(), normalized);
    }

    /**
     * setHealth and m_21153_ match by raw name; the other tests use the normalized name, covering
     * any health label recognised by HealthLedgerLabels and a set, write, force or update prefix.
     */
    private static boolean isPreferredName(Method method) {
        String normalized = HealthLedgerNames.normalizeMemberName(method.getName());
        return "setHealth".equals(method.getName())
                || "m_21153_".equals(method.getName())
                || HealthLedgerLabels.isHealthLabel(normalized)
                || normalized.startsWith("set")
                || normalized.startsWith("write")
                || normalized.startsWith("force")
                || normalized.startsWith("update");
    }

    /**
     * heal and m_5634_ are compared against the raw name; every other fragment is a substring test
     * on the normalized name, so a short fragment also catches longer words, such as rot inside
     * protection; max and base health names are excluded as well.
     */
    private static boolean isDeniedBehavioralProbeName(String rawName, String normalized) {
        return "heal".equals(rawName)
                || "m_5634_".equals(rawName)
                || normalized.contains("absorption")
                || normalized.contains("absorb")
                || normalized.contains("air")
                || normalized.contains("anger")
                || normalized.contains("animation")
                || normalized.contains("arrow")
                || normalized.contains("attack")
                || normalized.contains("bossbar")
                || normalized.contains("cooldown")
                || normalized.contains("damage")
                || normalized.contains("dead")
                || normalized.contains("death")
                || normalized.contains("debug")
                || normalized.contains("despawn")
                || normalized.contains("discard")
                || normalized.contains("drop")
                || normalized.contains("dummy")
                || normalized.contains("dying")
                || normalized.contains("effect")
                || normalized.contains("energy")
                || normalized.contains("experience")
                || normalized.contains("fake")
                || normalized.contains("fire")
                || normalized.contains("freeze")
                || normalized.contains("frozen")
                || normalized.contains("goal")
                || normalized.contains("hurt")
                || normalized.contains("idiot")
                || normalized.contains("indicator")
                || normalized.contains("immunity")
                || normalized.contains("invulnerable")
                || normalized.contains("item")
                || normalized.contains("jump")
                || normalized.contains("loot")
                || normalized.contains("mana")
                || normalized.contains("motion")
                || normalized.contains("move")
                || normalized.contains("navigation")
                || normalized.contains("noop")
                || normalized.contains("owner")
                || normalized.contains("particle")
                || normalized.contains("path")
                || normalized.contains("portal")
                || normalized.contains("pose")
                || normalized.contains("position")
                || normalized.contains("progress")
                || normalized.contains("remove")
                || normalized.contains("render")
                || normalized.contains("rot")
                || normalized.contains("score")
                || normalized.contains("shield")
                || normalized.contains("sleep")
                || normalized.contains("sound")
                || normalized.contains("spawn")
                || normalized.contains("spell")
                || normalized.contains("speed")
                || normalized.contains("stamina")
                || normalized.contains("stinger")
                || normalized.contains("summon")
                || normalized.contains("target")
                || normalized.contains("teleport")
                || normalized.contains("test")
                || normalized.contains("tick")
                || normalized.contains("time")
                || normalized.contains("timer")
                || normalized.contains("title")
                || normalized.contains("trap")
                || normalized.contains("variant")
                || normalized.contains("velocity")
                || normalized.contains("xp")
                || isMaxOrBaseHealthName(normalized);
    }

    /**
     * Stops at LivingEntity, at any class not assignable to it and at the top of the chain, so
     * methods declared on LivingEntity and its ancestors are never collected; passing LivingEntity
     * itself yields an empty list.
     */
    private static List<Method> behavioralMethodsSafely(Class<?> entityClass) {
        LinkedHashSet<Method> methods = new LinkedHashSet<>();
        for (Class<?> current = entityClass;
             current != null && LivingEntity.class.isAssignableFrom(current) && current != LivingEntity.class;
             current = current.getSuperclass()) {
            Collections.addAll(methods, HealthLedgerReflection.declaredMethodsSafely(current));
            // A fresh visited set per class means an interface seen at several levels is listed
            // again, but the shared LinkedHashSet keeps one copy of each method.
            addInterfaceMethodsSafely(current, methods, new HashSet<>());
        }
        return List.copyOf(methods);
    }

    /**
     * Recurses depth-first into superinterfaces and takes both the declared and the public methods
     * of each; an error while listing one interface's methods is swallowed and its superinterfaces
     * are still visited, while an error in getInterfaces ends that branch.
     */
    private static void addInterfaceMethodsSafely(Class<?> clazz, Set<Method> methods, Set<Class<?>> visited) {
        Class<?>[] interfaces;
        try {
            interfaces = clazz.getInterfaces();
        } catch (Throwable ignored) {
            return;
        }

        for (Class<?> iface : interfaces) {
            if (iface == null || !visited.add(iface)) continue;
            try {
                Collections.addAll(methods, iface.getDeclaredMethods());
                Collections.addAll(methods, iface.getMethods());
            } catch (Throwable ignored) {
            }
            addInterfaceMethodsSafely(iface, methods, visited);
        }
    }

    /**
     * Prefix test on the binary class name; null counts as not a Minecraft class.
     */
    private static boolean isMinecraftClass(Class<?> type) {
        return type != null && type.getName().startsWith("net.minecraft.");
    }

    private static boolean isMaxOrBaseHealthName(String normalized) {
        // Catches maximum and base health names written in either word order, in both health and
        // hp forms, so setters of those values are not probed.
        return normalized.contains("maxhealth")
                || normalized.contains("healthmax")
                || normalized.contains("maximumhealth")
                || normalized.contains("healthmaximum")
                || normalized.contains("basehealth")
                || normalized.contains("healthbase")
                || normalized.contains("maxhp")
                || normalized.contains("hpmax")
                || normalized.contains("maximumhp")
                || normalized.contains("hpmaximum")
                || normalized.contains("basehp")
                || normalized.contains("hpbase");
    }
}
