// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
	Location getLocation();
}
