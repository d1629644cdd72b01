// Stand-in for Minecraft's ServerGamePacketListener: the server's handlers of the game packets here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
    void handlePlayerAbilities(ServerboundPlayerAbilitiesPacket packet);
}
