// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
	// Only the direct children: a child section stays a ConfigurationSection.
	Map<String, Object> getValues(boolean deep);
}
