// Stand-in for Minecraft's ClientboundPlayerPositionPacket: a position and rotation for the client's
// player, each axis absolute or relative.
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.RelativeMovement;

public class ClientboundPlayerPositionPacket implements Packet<ClientGamePacketListener> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final Set<RelativeMovement> relativeArguments;
    private final int id;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relativeArguments, int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.relativeArguments = relativeArguments;
        this.id = id;
    }

    public double m_132818_() {
        return x;
    }

    public double m_132821_() {
        return y;
    }

    public double m_132822_() {
        return z;
    }

    public float m_132823_() {
        return yRot;
    }

    public float m_132824_() {
        return xRot;
    }

    public int m_132825_() {
        return id;
    }

    public Set<RelativeMovement> m_132826_() {
        return relativeArguments;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleMovePlayer(this);
    }
}
