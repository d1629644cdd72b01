// Stand-in for Minecraft's LevelChunk: the blocks and block entities of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level) {
        this.level = level;
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** Sets the state and returns the old one; air clears the position and its block entity. */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.m_7949_(), state);
        }
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity removed = blockEntities.remove(pos);
            if (removed != null) {
                removed.m_7651_();
            }
        }
        // The old state comes back even when unchanged and moved is ignored; Minecraft's returns
        // null then and runs place and remove hooks.
        return old;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void m_142169_(BlockEntity blockEntity) {
        blockEntity.m_142339_(level);
        BlockEntity old = blockEntities.put(blockEntity.m_58899_(), blockEntity);
        if (old != null && old != blockEntity) {
            old.m_7651_();
        }
    }
}
