/*
 * Tries to make an entity whose health has already reached zero register as dead through its alive
 * and dead-or-dying checks. tryForceDeathGate first sets a boolean dead field declared on
 * LivingEntity, then falls back to flipping synched boolean entries whose static accessor field
 * names look like death flags. Those accessors are found by walking the entity's class hierarchy
 * up to LivingEntity. Both write helpers bracket their changes with LivingEntityUtil.WriteFlag.
 */
package com.zalvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;

final class HealthDeathGateStateWriter {
    /**
     * Health at or below 0.01 counts as zero, which absorbs float rounding.
     */
    private static final float EPSILON = 0.01F;
    /**
     * Caps how many accessors are collected, which bounds the trial loop on large class
     * hierarchies.
     */
    private static final int MAX_BOOLEAN_ACCESSORS = 64;

    private HealthDeathGateStateWriter() {
    }

    static boolean tryForceDeathGate(LivingEntity entity) {
        // Refuses when the entity is null, when m_213877_ reports true, or when neither health
        // reading is at zero, so the gate is only forced on an entity already at zero health.
        if (entity == null || entity.m_213877_() || !deathTargetReached(entity)) {
            return false;
        }
        // An already-open gate counts as success with no writes.
        if (isDeathGateOpen(entity)) {
            return true;
        }

        // The vanilla write must both succeed and open the gate; a dead field that exists but
        // leaves the checks unchanged falls through to the accessor trials.
        if (writeVanillaDeathState(entity) && isDeathGateOpen(entity)) {
            HealthLedgerRuntime.debug("death gate vanilla state write class={} alive={} deadOrDying={}",
                entity.getClass().getName(), safeIsAlive(entity), safeIsDeadOrDying(entity));
            return true;
        }

        // Flip each candidate synched boolean; restore it if the gate stays closed.
        for (BooleanAccessorRef ref : collectBooleanAccessors(entity)) {
            Boolean oldValue = readBoolean(entity, ref.accessor());
            if (oldValue == null) {
                continue;
            }

            // The opposite of the current value comes first and the value equal to oldValue is
            // skipped, so each accessor gets one real flip; e.g. oldValue true gives trials false
            // then true, and true is skipped.
            boolean[] trialValues = oldValue ? new boolean[] {false, true} : new boolean[] {true, false};
            for (boolean trialValue : trialValues) {
                if (trialValue == oldValue || !writeBoolean(entity, ref.accessor(), trialValue)) {
                    continue;
                }
                // The same two entity fields that writeVanillaDeathState sets are set after each
                // flip, before the gate is checked.
                entity.f_19802_ = 0;
                entity.f_19864_ = true;
                if (isDeathGateOpen(entity)) {
                    HealthLedgerRuntime.debug("death gate boolean accessor write field={} owner={} old={} value={} alive={} deadOrDying={}",
                        ref.fieldName(), ref.ownerName(), oldValue, trialValue, safeIsAlive(entity), safeIsDeadOrDying(entity));
                    return true;
                }
            }

            // Restores the original value when the flip did not open the gate, so only an accessor
            // that works stays changed; a failed restore is ignored.
            writeBoolean(entity, ref.accessor(), oldValue);
        }

        // This final check also reports a gate opened as a side effect of the trials.
        return isDeathGateOpen(entity);
    }

    private static boolean writeVanillaDeathState(LivingEntity entity) {
        boolean wrote = false;
        LivingEntityUtil.WriteFlag.beginWrite();
        try {
            // Tries three names in order and uses the first one declared on LivingEntity itself;
            // subclass fields are not searched.
            Field deadField = findField(LivingEntity.class, new String[] {"f_20890_", "dead", "isDead"});
            if (deadField != null && deadField.getType() == boolean.class
                && HealthLedgerReflection.makeAccessible(deadField, entity)) {
                deadField.setBoolean(entity, true);
                wrote = true;
            }
            // These run even when no dead field was found, but wrote stays false, so the caller
            // does not count this path as a success.
            entity.f_19802_ = 0;
            entity.f_19864_ = true;
        } catch (Throwable ignored) {
        } finally {
            LivingEntityUtil.WriteFlag.endWrite();
        }
        return wrote;
    }

    private static boolean deathTargetReached(LivingEntity entity) {
        float rawHealth = HealthLedgerRuntime.safeHealth(entity);
        // Float.isFinite rejects NaN and infinite readings, so a broken value never counts as
        // death.
        if (Float.isFinite(rawHealth) && rawHealth <= EPSILON) {
            return true;
        }
        float absoluteHealth = LivingEntityUtil.getAbsoluteSeveranceHealth(entity);
        if (Float.isFinite(absoluteHealth) && absoluteHealth <= EPSILON) {
            return true;
        }
        return false;
    }

    private static boolean isDeathGateOpen(LivingEntity entity) {
        // Both helpers return false when they throw, so an exception from the alive check makes
        // the gate read as open.
        return !safeIsAlive(entity) || safeIsDeadOrDying(entity);
    }

    private record BooleanAccessorRef(String ownerName, String fieldName, EntityDataAccessor<?> accessor) {
    }

    private static List<BooleanAccessorRef> collectBooleanAccessors(LivingEntity entity) {
        List<BooleanAccessorRef> refs = new ArrayList<BooleanAccessorRef>();
        // Identity set, so an accessor object reachable from several fields is tried once without
        // relying on its equals.
        Set<EntityDataAccessor<?>> seen = Collections.newSetFromMap(new IdentityHashMap<EntityDataAccessor<?>, Boolean>());
        Class<?> entityClass = entity.getClass();
        // Stops at the first superclass that is not a LivingEntity, so accessors declared above
        // LivingEntity are never tried.
        for (Class<?> current = entityClass; current != null && LivingEntity.class.isAssignableFrom(current) && refs.size() < MAX_BOOLEAN_ACCESSORS;
             current = current.getSuperclass()) {
            for (Field field : HealthLedgerReflection.declaredFieldsSafely(current)) {
                if (refs.size() >= MAX_BOOLEAN_ACCESSORS) {
                    break;
                }
                // Only static fields of an accessor type with a matching name qualify;
                // makeAccessible gets null as the target because the field is static.
                if (!Modifier.isStatic(field.getModifiers()) || !EntityDataAccessor.class.isAssignableFrom(field.getType())
                    || !HealthLedgerReflection.makeAccessible(field, null) || !isDeathGateAccessorName(field.getName())) {
                    continue;
                }
                try {
                    Object value = field.get(null);
                    // A non-null readBoolean confirms that this entity's data holds a Boolean
                    // under the accessor.
                    if (value instanceof EntityDataAccessor<?> accessor && seen.add(accessor) && readBoolean(entity, accessor) != null) {
                        refs.add(new BooleanAccessorRef(current.getName(), field.getName(), accessor));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return refs;
    }

    /**
     * Exact names must match the whole normalized name, while the last four only need to appear in
     * it; e.g. IS_DEAD becomes isdead and matches, DATA_DEATH_STATE contains deathstate and
     * matches, and IS_UNDEAD is excluded first.
     */
    private static boolean isDeathGateAccessorName(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            return false;
        }
        String normalized = normalizeAccessorName(fieldName);
        if (normalized.contains("undead")) {
            return false;
        }
        return normalized.equals("dead")
            || normalized.equals("isdead")
            || normalized.equals("death")
            || normalized.equals("dying")
            || normalized.equals("isdying")
            || normalized.equals("deadordying")
            || normalized.equals("killed")
            || normalized.equals("iskilled")
            || normalized.contains("deathgate")
            || normalized.contains("deathstate")
            || normalized.contains("deadstate")
            || normalized.contains("dyingstate");
    }

    /**
     * Lower-cases with Locale.ROOT and drops every character that is not an ASCII letter or digit,
     * so DATA_IS_DYING becomes dataisdying, which does not equal isdying and matches none of the
     * rules.
     */
    private static String normalizeAccessorName(String fieldName) {
        if (fieldName == null) {
            return "";
        }
        String lower = fieldName.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lower.length());
        for (int index = 0; index < lower.length(); index++) {
            char ch = lower.charAt(index);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * getDeclaredField sees only fields declared on the given class; the first name found wins,
     * and null means none exist.
     */
    private static Field findField(Class<?> type, String[] names) {
        for (String name : names) {
            try {
                return type.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Null when the stored value is not a Boolean or the lookup throws, which callers treat as an
     * unusable flag.
     */
    private static Boolean readBoolean(LivingEntity entity, EntityDataAccessor<?> accessor) {
        try {
            Object value = entity.m_20088_().m_135370_(accessor);
            return value instanceof Boolean booleanValue ? booleanValue : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The data item is written directly first; if any step throws, m_135381_ on the same data is
     * used instead. Both paths report true, so true means no exception rather than a verified
     * change, and false comes only from a throw in m_20088_ or the fallback.
     */
    @SuppressWarnings("unchecked")
    private static boolean writeBoolean(LivingEntity entity, EntityDataAccessor<?> accessor, boolean value) {
        LivingEntityUtil.WriteFlag.beginWrite();
        try {
            SynchedEntityData data = entity.m_20088_();
            EntityDataAccessor<Boolean> booleanAccessor = (EntityDataAccessor<Boolean>) accessor;
            try {
                SynchedEntityData.DataItem<Boolean> item = data.m_135379_(booleanAccessor);
                item.m_135397_(value);
                entity.m_7350_(booleanAccessor);
                item.m_135401_(true);
                data.f_135348_ = true;
                return true;
            } catch (Throwable ignored) {
                data.m_135381_(booleanAccessor, value);
                return true;
            }
        } catch (Throwable ignored) {
            return false;
        } finally {
            LivingEntityUtil.WriteFlag.endWrite();
        }
    }

    /**
     * This helper and safeIsDeadOrDying turn any exception from the entity into false.
     */
    private static boolean safeIsAlive(LivingEntity entity) {
        try {
            return entity.m_6084_();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeIsDeadOrDying(LivingEntity entity) {
        try {
            return entity.m_21224_();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
