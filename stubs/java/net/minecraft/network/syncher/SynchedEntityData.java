// Stand-in for Minecraft's SynchedEntityData: an entity's data items by id, defined once per class
// hierarchy, set (and marked dirty, with the owner told) only when the value changes or is forced.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    public final Entity f_135344_;
    public final Map<Integer, DataItem<?>> f_135345_ = new TreeMap<>();
    public boolean f_135348_;

    public SynchedEntityData(Entity owner) {
        this.f_135344_ = owner;
    }

    /** Gives the next free id of a class, after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            int parentId = 0;
            for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
                if (ID_COUNTS.containsKey(type)) {
                    parentId = ID_COUNTS.get(type) + 1;
                    break;
                }
            }
            id = parentId;
        }
        // Unlike Minecraft, no limit is put on the id here; Minecraft's defineId throws once the
        // id passes 254.
        ID_COUNTS.put(owner, id);
        return serializer.m_135021_(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        // Minecraft's define also throws for an id above 254 or an unregistered serializer; this
        // stub checks only duplicates.
        if (f_135345_.containsKey(accessor.m_135015_())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + "!");
        }
        f_135345_.put(accessor.m_135015_(), new DataItem<>(accessor, value));
    }

    public boolean m_285897_(EntityDataAccessor<?> accessor) {
        return f_135345_.containsKey(accessor.m_135015_());
    }

    @SuppressWarnings("unchecked")
    public <T> DataItem<T> m_135379_(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) f_135345_.get(accessor.m_135015_());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data item " + accessor.m_135015_() + " of " + f_135344_.getClass().getName());
        }
        return item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return m_135379_(accessor).m_135403_();
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value);
    }

    /** The readable name that mixins target; the SRG name calls it. */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        m_276349_(accessor, value, false);
    }

    public <T> void m_276349_(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = m_135379_(accessor);
        if (force || !Objects.equals(value, item.m_135403_())) {
            item.m_135397_(value);
            f_135344_.m_7350_(accessor);
            item.m_135401_(true);
            f_135348_ = true;
        }
    }

    public boolean m_135352_() {
        return f_135348_;
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> f_135390_;
        T f_135391_;
        private boolean f_135393_;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.f_135390_ = accessor;
            this.f_135391_ = value;
        }

        public EntityDataAccessor<T> m_135396_() {
            return f_135390_;
        }

        public void m_135397_(T value) {
            f_135391_ = value;
        }

        public T m_135403_() {
            return f_135391_;
        }

        public boolean m_135406_() {
            return f_135393_;
        }

        public void m_135401_(boolean dirty) {
            f_135393_ = dirty;
        }
    }
}
