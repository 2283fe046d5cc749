// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit;

import java.util.Objects;

public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	/**
	 * Bukkit's Location also compares pitch and yaw; this stub has neither.
	 */
	@Override
	public boolean equals(Object other) {
		if(!(other instanceof Location)) {
			return false;
		}
		Location that = (Location) other;
		return Objects.equals(world, that.world) && x == that.x && y == that.y && z == that.z;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z);
	}
}
