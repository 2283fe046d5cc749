// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);

	// Hands the event to each registered @EventHandler method that takes its type.
	void callEvent(Object event);

	// Null for a plugin that isn't loaded.
	Plugin getPlugin(String name);
}
