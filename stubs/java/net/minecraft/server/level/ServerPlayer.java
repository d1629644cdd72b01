// Stand-in for Minecraft's ServerPlayer: a player on the server, with its server, connection and
// camera entity.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private Entity f_8926_;

    public ServerPlayer(ServerLevel level) {
        super(level);
        this.f_8924_ = level.m_7654_();
    }

    public Entity m_8954_() {
        return f_8926_ == null ? this : f_8926_;
    }

    public void m_9213_(Entity camera) {
        setCamera(camera);
    }

    public void setCamera(Entity camera) {
        // Only stores it; Minecraft also sends the camera packet when it changes.
        f_8926_ = camera == null ? this : camera;
    }
}
