// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
	String getName();

	Logger getLogger();
}
