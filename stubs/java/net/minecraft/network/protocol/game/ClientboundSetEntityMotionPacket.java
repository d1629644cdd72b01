// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's motion, each axis clamped to
// +-3.9 and sent as an integer scaled by 8000.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final int xa;
    private final int ya;
    private final int za;

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        this.xa = scale(motion.f_82479_);
        this.ya = scale(motion.f_82480_);
        this.za = scale(motion.f_82481_);
    }

    private static int scale(double value) {
        return (int) (Math.max(-3.9, Math.min(3.9, value)) * 8000.0);
    }

    public int m_133192_() {
        return id;
    }

    public int m_133195_() {
        return xa;
    }

    public int m_133196_() {
        return ya;
    }

    public int m_133197_() {
        return za;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleSetEntityMotion(this);
    }
}
