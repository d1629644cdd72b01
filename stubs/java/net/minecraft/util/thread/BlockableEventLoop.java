// Stand-in for Minecraft's BlockableEventLoop: a thread's queue of tasks, run when the owner asks.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    protected abstract Thread m_6304_();

    public boolean m_18695_() {
        return Thread.currentThread() == m_6304_();
    }

    @Override
    public void execute(Runnable task) {
        pendingRunnables.add(task);
    }

    /** Runs every queued task. */
    public void m_18699_() {
        for (Runnable task; (task = pendingRunnables.poll()) != null; ) {
            task.run();
        }
    }
}
