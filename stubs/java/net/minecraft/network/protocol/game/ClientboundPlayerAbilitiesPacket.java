// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket: the flight abilities the server gives the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Minecraft's packet also holds invulnerability, instant building and speeds.
 */
public class ClientboundPlayerAbilitiesPacket implements Packet<ClientGamePacketListener> {
    private final boolean flying;
    private final boolean canFly;

    public ClientboundPlayerAbilitiesPacket(boolean flying, boolean canFly) {
        this.flying = flying;
        this.canFly = canFly;
    }

    public boolean m_132677_() {
        return flying;
    }

    public boolean m_132678_() {
        return canFly;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handlePlayerAbilities(this);
    }
}
