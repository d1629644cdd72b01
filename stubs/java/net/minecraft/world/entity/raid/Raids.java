// Stand-in for Minecraft's Raids: the raids of a server level, ticked with it.
package net.minecraft.world.entity.raid;

import net.minecraft.server.level.ServerLevel;

public class Raids {
    private int tick;

    public Raids(ServerLevel level) {
    }

    public void tick() {
        tick++;
    }
}
