// Stand-in for the Minecraft 1.8.8 server's title packet: not the real one.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutTitle implements Packet {
	private final EnumTitleAction action;
	private final IChatBaseComponent text;

	public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
		this.action = action;
		this.text = text;
	}

	@Override
	public String toString() {
		return action.name().toLowerCase() + ": " + text;
	}

	public enum EnumTitleAction {
		/**
		 * The server's enum also has TIMES, CLEAR and RESET, which this stub lacks.
		 */
		TITLE, SUBTITLE
	}
}
