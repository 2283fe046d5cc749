// Stand-in for the Minecraft 1.8.8 server's chat packet: not the real one.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat implements Packet {
	private static final String[] POSITIONS = {"chat", "system", "hotbar"};
	private final IChatBaseComponent text;
	private final byte position;

	public PacketPlayOutChat(IChatBaseComponent text, byte position) {
		this.text = text;
		this.position = position;
	}

	@Override
	public String toString() {
		// A position above 2 throws here, unlike the server's packet, which sends any byte.
		return POSITIONS[position] + ": " + text;
	}
}
