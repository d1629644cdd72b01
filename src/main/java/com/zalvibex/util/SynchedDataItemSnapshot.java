package com.zalvibex.util;

import net.minecraft.network.syncher.EntityDataAccessor;

/**
 * Holds an accessor, its id and the value captured for it.
 */
record SynchedDataItemSnapshot(int id, EntityDataAccessor<?> accessor, Object value) {
}
