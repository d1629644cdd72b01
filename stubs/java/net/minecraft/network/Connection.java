// Stand-in for Minecraft's Connection: a network connection to one player.
package net.minecraft.network;

public class Connection {
}
