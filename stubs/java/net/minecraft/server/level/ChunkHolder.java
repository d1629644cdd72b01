// Stand-in for Minecraft's ChunkHolder: the server's handle on one loaded chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final LevelChunk chunk;

    public ChunkHolder(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public LevelChunk m_140085_() {
        return chunk;
    }
}
