// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	boolean hasPermission(String name);

	World getWorld();
}
