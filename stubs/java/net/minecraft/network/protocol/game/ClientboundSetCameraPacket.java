// Stand-in for Minecraft's ClientboundSetCameraPacket: tells the client which entity to view from.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundSetCameraPacket implements Packet<ClientGamePacketListener> {
    private final int cameraId;

    public ClientboundSetCameraPacket(int cameraId) {
        this.cameraId = cameraId;
    }

    /** The camera entity in the given level, or null. */
    public Entity m_133059_(Level level) {
        return level.m_6815_(cameraId);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleSetCamera(this);
    }
}
