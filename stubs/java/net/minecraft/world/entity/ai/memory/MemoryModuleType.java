// Stand-in for Minecraft's MemoryModuleType: a key of a brain memory (the target memories the mod erases).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_217782_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_148206_ = new MemoryModuleType<>();
}
