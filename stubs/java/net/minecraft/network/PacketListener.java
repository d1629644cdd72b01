// Stand-in for Minecraft's PacketListener: the side of a connection that handles packets.
package net.minecraft.network;

public interface PacketListener {
}
