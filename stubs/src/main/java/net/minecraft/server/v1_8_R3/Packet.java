// Stand-in for the Minecraft 1.8.8 server's packet: not the real one. toString tells what the player is shown.
package net.minecraft.server.v1_8_R3;

public interface Packet {
}
