/*
 * Functional contract through which every discovered health handle writes a value.
 */
package com.zalvibex.util;

import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
interface HealthLedgerHandle {
    boolean write(LivingEntity entity, float current, float target);
}
