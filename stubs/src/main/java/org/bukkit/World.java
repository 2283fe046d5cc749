// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit;

public interface World {
	String getName();
}
