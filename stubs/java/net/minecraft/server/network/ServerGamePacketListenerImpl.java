// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server side of a player's connection,
// handling the packets the player sends.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /** The player may fly only when its abilities allow flying. */
    public void handlePlayerAbilities(ServerboundPlayerAbilitiesPacket packet) {
        f_9743_.m_150110_().f_35935_ = packet.m_134264_() && f_9743_.m_150110_().f_35936_;
    }
}
