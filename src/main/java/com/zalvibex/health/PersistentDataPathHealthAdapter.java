/*
 * Writes a health value into a numeric tag found by following a fixed key path through an entity's
 * persistent data compound. supports and write each resolve the path afresh; write records a
 * rollback that restores a copy of the old tag before it stores the new number in the tag's own
 * numeric type.
 */
package com.zalvibex.health;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

/**
 * A predeclared NBT path to a numeric health tag. A missing or non-numeric
 * tag is never interpreted as a physical write.
 */
public final class PersistentDataPathHealthAdapter implements HealthLedgerAdapter {
    private final String id;
    private final Class<? extends LivingEntity> entityType;
    /**
     * All keys but the last name nested compounds; the last names the numeric tag.
     */
    private final List<String> path;

    public PersistentDataPathHealthAdapter(String id, Class<? extends LivingEntity> entityType, String... path) {
        this.id = Objects.requireNonNull(id, "id");
        this.entityType = Objects.requireNonNull(entityType, "entityType");
        // Copied into an unmodifiable list so later changes to the caller's array do not alter the
        // path.
        this.path = List.copyOf(Arrays.asList(path));
        if (this.path.isEmpty() || this.path.stream().anyMatch(key -> key == null || key.isBlank())) {
            throw new IllegalArgumentException("An explicit persistent-data path is required");
        }
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public boolean supports(LivingEntity entity) {
        // Because of short-circuiting, getPersistentData is read only for entities of the
        // configured type.
        return entityType.isInstance(entity) && resolve(entity.getPersistentData()) != null;
    }

    @Override
    public boolean write(LivingEntity entity, float health, HealthLedgerTransaction transaction) {
        // Resolved again rather than relying on supports, since the tag may have changed or
        // vanished in between.
        ResolvedPath resolved = resolve(entity.getPersistentData());
        if (resolved == null) {
            return false;
        }
        Tag original = resolved.value().m_6426_();
        // The rollback is registered before writeNumber runs, so it is recorded even when a
        // non-finite health makes the write return false.
        transaction.recordRollback(() -> resolved.parent().m_128365_(resolved.key(), original.m_6426_()));
        return writeNumber(resolved.parent(), resolved.key(), resolved.value(), health);
    }

    private ResolvedPath resolve(CompoundTag root) {
        CompoundTag current = root;
        // Any missing or non-compound step ends the walk with null.
        for (int index = 0; index < path.size() - 1; index++) {
            Tag child = current.m_128423_(path.get(index));
            if (!(child instanceof CompoundTag compound)) {
                return null;
            }
            current = compound;
        }
        String key = path.get(path.size() - 1);
        Tag value = current.m_128423_(key);
        // A missing key or any other tag type fails every instanceof test and resolves to null.
        if (value instanceof ByteTag || value instanceof ShortTag || value instanceof IntTag
                || value instanceof LongTag || value instanceof FloatTag || value instanceof DoubleTag) {
            return new ResolvedPath(current, key, value);
        }
        return null;
    }

    private static boolean writeNumber(CompoundTag parent, String key, Tag original, float health) {
        if (!Float.isFinite(health)) {
            return false;
        }
        // The setter is chosen by the original tag class; integer kinds take Math.round, so 19.6
        // stores 20 and 19.4 stores 19.
        if (original instanceof ByteTag) {
            parent.m_128344_(key, (byte) Math.round(health));
        } else if (original instanceof ShortTag) {
            parent.m_128376_(key, (short) Math.round(health));
        } else if (original instanceof IntTag) {
            parent.m_128405_(key, Math.round(health));
        } else if (original instanceof LongTag) {
            parent.m_128356_(key, Math.round(health));
        } else if (original instanceof FloatTag) {
            parent.m_128350_(key, health);
        } else if (original instanceof DoubleTag) {
            parent.m_128347_(key, health);
        } else {
            return false;
        }
        return true;
    }

    private record ResolvedPath(CompoundTag parent, String key, Tag value) {
    }
}
