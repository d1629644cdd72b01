// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to players.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;

public class ServerBossEvent {
    private final Component name;

    public ServerBossEvent(Component name) {
        this.name = name;
    }
}
