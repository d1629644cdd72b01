// Stand-in for Minecraft's PacketUtils: hands a packet to the thread of its event loop.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.util.thread.BlockableEventLoop;

public final class PacketUtils {
    private PacketUtils() {
    }

    /** Returns on the loop's own thread; elsewhere queues the handling there and stops the caller. */
    public static <T extends PacketListener> void ensureRunningOnSameThread(Packet<T> packet, T listener, BlockableEventLoop<?> loop) {
        if (!loop.m_18695_()) {
            loop.execute(() -> packet.m_5797_(listener));
            throw RunningOnDifferentThreadException.f_136017_;
        }
    }
}
