/*
 * Sets up the mod's network channel and sends the time stop state from the server to clients.
 * register must run before any send so that TimeStopSyncPacket has an id on CHANNEL. syncTimeStop
 * sends the same state to each player returned by the server, and sendTimeStop builds one packet
 * per player and sends it on that player's connection.
 */
package com.zalvibex.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {

	private static final String PROTOCOL_VERSION = "1";
	/**
	 * Both sides accept only an identical protocol string, so a client and server with differing
	 * PROTOCOL_VERSION values refuse the connection.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("sweetmagictinker", "main"),
		() -> PROTOCOL_VERSION,
		PROTOCOL_VERSION::equals,
		PROTOCOL_VERSION::equals
	);

	/**
	 * Ids are handed out in the order register calls registerMessage, starting at 0.
	 */
	private static int packetId = 0;

	public static void register() {
		// Restricted to PLAY_TO_CLIENT, so this packet is only registered for travel from server
		// to client.
		CHANNEL.registerMessage(
			packetId++,
			TimeStopSyncPacket.class,
			TimeStopSyncPacket::encode,
			TimeStopSyncPacket::decode,
			TimeStopSyncPacket::handle,
			Optional.of(NetworkDirection.PLAY_TO_CLIENT)
		);
	}

	public static void syncTimeStop(MinecraftServer server, boolean active, int remainingTicks, UUID manipulator) {
		if (server == null) {
			return;
		}

		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			sendTimeStop(player, active, remainingTicks, manipulator);
		}
	}

	public static void sendTimeStop(ServerPlayer player, boolean active, int remainingTicks, UUID manipulator) {
		// Players without the f_8906_ connection are skipped instead of throwing.
		if (player == null || player.f_8906_ == null) {
			return;
		}

		CHANNEL.sendTo(
			new TimeStopSyncPacket(active, remainingTicks, manipulator),
			player.f_8906_.f_9742_,
			NetworkDirection.PLAY_TO_CLIENT
		);
	}
}
