// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	// Null for a world that isn't loaded.
	World getWorld(String name);

	Logger getLogger();
}
