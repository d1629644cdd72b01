/*
 * Sets health stored directly as an entity-keyed static map value by handing the whole write,
 * including its candidate checks, to the source.
 */
package com.zalvibex.util;

import net.minecraft.world.entity.LivingEntity;

/** Persistent source for health = map.get(entity). */
record StaticMapLedgerHandle(StaticMapSource source) implements HealthLedgerHandle {
    @Override
    public boolean write(LivingEntity entity, float targetHealth, float beforeHealth) {
        return source.writeIfCandidate(entity, targetHealth, beforeHealth);
    }
}
