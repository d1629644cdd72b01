// Stand-in for Minecraft's EntityDataSerializer: the value type of a synched data item.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy of a value, as the serializer hands it on. */
    default T m_7020_(T value) {
        return value;
    }

    default EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
