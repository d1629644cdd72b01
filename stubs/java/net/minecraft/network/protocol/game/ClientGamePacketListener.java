// Stand-in for Minecraft's ClientGamePacketListener: the client's handlers of the game packets here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSetCamera(ClientboundSetCameraPacket packet);

    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);

    void handleMovePlayer(ClientboundPlayerPositionPacket packet);

    void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet);
}
