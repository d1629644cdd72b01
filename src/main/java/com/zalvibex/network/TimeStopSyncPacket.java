/*
 * Carries one time stop state (active flag, remaining ticks, manipulator id) from server to
 * client. encode writes the three fields in order and decode reads them back in the same order.
 * handle then passes the packet to ClientTimeStopSync on the client's main thread. A null
 * manipulator travels as EMPTY_UUID, and manipulator() turns it back into null.
 */
package com.zalvibex.network;

import com.zalvibex.client.ClientTimeStopSync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class TimeStopSyncPacket {

	private static final UUID EMPTY_UUID = new UUID(0L, 0L);

	private final boolean active;
	private final int remainingTicks;
	private final UUID manipulator;

	public TimeStopSyncPacket(boolean active, int remainingTicks, UUID manipulator) {
		this.active = active;
		this.remainingTicks = remainingTicks;
		// Keeps the field non-null, so encode always has a UUID to write.
		this.manipulator = manipulator == null ? EMPTY_UUID : manipulator;
	}

	public static void encode(TimeStopSyncPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBoolean(packet.active);
		buffer.m_130130_(packet.remainingTicks);
		buffer.m_130077_(packet.manipulator);
	}

	public static TimeStopSyncPacket decode(FriendlyByteBuf buffer) {
		boolean active = buffer.readBoolean();
		int remainingTicks = buffer.m_130242_();
		// When fewer than 16 bytes remain after the first two fields, no UUID is read and the
		// packet counts as having no manipulator.
		UUID manipulator = buffer.readableBytes() >= 16 ? buffer.m_130259_() : EMPTY_UUID;
		return new TimeStopSyncPacket(active, remainingTicks, manipulator);
	}

	public static void handle(TimeStopSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// Packets arriving in any other direction are dropped but still marked handled.
		if (context.getDirection() != NetworkDirection.PLAY_TO_CLIENT) {
			context.setPacketHandled(true);
			return;
		}

		// enqueueWork defers the update to the main thread, and DistExecutor calls
		// ClientTimeStopSync only on the client dist, so that class is not touched on a dedicated
		// server.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
			() -> () -> ClientTimeStopSync.handle(packet)));
		context.setPacketHandled(true);
	}

	public boolean active() {
		return this.active;
	}

	public int remainingTicks() {
		return this.remainingTicks;
	}

	public UUID manipulator() {
		// Maps the EMPTY_UUID sentinel back to null, so callers see null when no manipulator was
		// given.
		return EMPTY_UUID.equals(this.manipulator) ? null : this.manipulator;
	}
}
