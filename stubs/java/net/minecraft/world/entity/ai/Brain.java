// Stand-in for Minecraft's Brain: an entity's memories by key.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> f_21843_ = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_257414_(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) f_21843_.get(type));
    }

    /**
     * Any key is stored here; Minecraft's brain keeps only memory types registered for it.
     */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) {
            f_21843_.remove(type);
        } else {
            f_21843_.put(type, value);
        }
    }

    public <U> void m_21936_(MemoryModuleType<U> type) {
        f_21843_.remove(type);
    }
}
