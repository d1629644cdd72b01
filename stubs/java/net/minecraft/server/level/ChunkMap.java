// Stand-in for Minecraft's ChunkMap: the holders of a server level's loaded chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final ServerLevel level;
    private final Map<LevelChunk, ChunkHolder> holders = new IdentityHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public Iterable<ChunkHolder> m_140416_() {
        List<ChunkHolder> result = new ArrayList<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            result.add(holders.computeIfAbsent(chunk, ChunkHolder::new));
        }
        return result;
    }
}
