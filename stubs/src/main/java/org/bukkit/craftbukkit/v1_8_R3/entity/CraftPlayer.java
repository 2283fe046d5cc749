// Stand-in for the Spigot 1.8.8 server's player: not the real one. It keeps what the player was shown.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
	private final String name;
	private World world;
	private final Set<String> permissions = new HashSet<>();
	private final List<String> shown = new ArrayList<>();
	private final EntityPlayer handle = new EntityPlayer(new PlayerConnection(this));

	public CraftPlayer(String name, World world) {
		this.name = name;
		this.world = world;
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	@Override
	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	@Override
	public boolean hasPermission(String node) {
		// Only nodes given by togglePermission count; Bukkit also grants plugin.yml defaults and
		// op permissions.
		return permissions.contains(node);
	}

	// Gives the permission, or takes it back; true when the player has it now.
	public boolean togglePermission(String node) {
		return permissions.remove(node) ? false : permissions.add(node);
	}

	@Override
	public void sendMessage(String message) {
		show("message: " + message);
	}

	// A line of what the player was shown: "message: <text>", or "<where>: <JSON>" for a packet.
	public void show(String line) {
		shown.add(line);
		Bukkit.getLogger().info(name + " is shown " + line);
	}

	public List<String> getShown() {
		return shown;
	}
}
