// Stand-in for Minecraft's ServerFunctionManager: runs the ticking functions once per server tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

public class ServerFunctionManager {
    public final List<Runnable> ticking = new ArrayList<>();
    public ServerFunctionManager(MinecraftServer server) {
    }

    public void tick() {
        for (Runnable function : List.copyOf(ticking)) {
            function.run();
        }
    }
}
