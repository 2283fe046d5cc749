// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	// Called by the server that starts; a later server takes its place.
	public static void setServer(Server server) {
		// Bukkit refuses a second server; this stub replaces the first.
		Bukkit.server = server;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static Logger getLogger() {
		return server.getLogger();
	}
}
