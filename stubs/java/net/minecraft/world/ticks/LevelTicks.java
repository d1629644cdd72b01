// Stand-in for Minecraft's LevelTicks: a level's scheduled block or fluid ticks, run in order of their
// trigger tick once the game time reaches it.
package net.minecraft.world.ticks;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    private record Scheduled<T>(BlockPos pos, T type, long triggerTick, long order) {
    }

    private final PriorityQueue<Scheduled<T>> queue = new PriorityQueue<>(
            Comparator.<Scheduled<T>>comparingLong(Scheduled::triggerTick).thenComparingLong(Scheduled::order));
    private long order;

    public void schedule(BlockPos pos, T type, long triggerTick) {
        queue.add(new Scheduled<>(pos, type, triggerTick, order++));
    }

    public void tick(long gameTime, int maxTicks, BiConsumer<BlockPos, T> ticker) {
        for (int run = 0; run < maxTicks && !queue.isEmpty() && queue.peek().triggerTick() <= gameTime; run++) {
            Scheduled<T> next = queue.poll();
            ticker.accept(next.pos(), next.type());
        }
    }
}
