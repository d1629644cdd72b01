// Stand-in for Minecraft's ServerboundPlayerAbilitiesPacket: the client's request to start or stop flying.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerAbilitiesPacket implements Packet<ServerGamePacketListener> {
    private final boolean flying;

    public ServerboundPlayerAbilitiesPacket(boolean flying) {
        this.flying = flying;
    }

    public boolean m_134264_() {
        return flying;
    }

    @Override
    public void m_5797_(ServerGamePacketListener listener) {
        listener.handlePlayerAbilities(this);
    }
}
