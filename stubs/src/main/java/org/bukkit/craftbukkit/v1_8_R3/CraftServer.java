// Stand-in for the Spigot 1.8.8 server: not the real one. It loads plugins/*.jar from plugin.yml,
// enables them and reads console lines; one player, "player", stands in the world "world", beside
// "world_nether" and "world_the_end".
// Its package names the server version, as ChatUntilities reads it from this class's name.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class CraftServer implements Server {
	private final Logger logger = Logger.getLogger("Minecraft");
	private final List<String> log = new ArrayList<>();
	private final SimplePluginManager pluginManager = new SimplePluginManager();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final CommandSender console = message -> logger.info(message);
	private final File folder;
	private final CraftPlayer player;

	public CraftServer(File folder) {
		this.folder = folder;
		for(String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.put(name, () -> name);
		}
		player = new CraftPlayer("player", worlds.get("world"));
		// Log lines go to standard output and to the list of getLog().
		logger.setUseParentHandlers(false);
		for(Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				String line = "[" + record.getLevel() + "] " + (record.getLoggerName().equals("Minecraft") ? "" : "[" + record.getLoggerName() + "] ") + record.getMessage();
				log.add(line);
				System.out.println(line);
				if(record.getThrown() != null) {
					record.getThrown().printStackTrace(System.out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws IOException {
		CraftServer server = new CraftServer(new File("."));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null && server.console(line); line = in.readLine()) {
		}
		server.getLogger().info("Stopping the server");
	}

	// Loads and enables every plugins/*.jar.
	public void start() {
		// Unlike Spigot, which loads every plugin (calling onLoad) and only then enables them in
		// dependency order, each jar here is enabled as soon as it is loaded.
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars) {
			try {
				JavaPlugin plugin = JavaPluginLoader.load(jar, this, commands);
				pluginManager.addPlugin(plugin);
				logger.info("Enabling " + plugin.getName());
				plugin.onEnable();
			} catch(Exception e) {
				logger.log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		logger.info("Done");
	}

	// One console line; false for "stop".
	public boolean console(String line) {
		String[] words = line.trim().split(" ");
		if(line.startsWith("/")) {
			dispatch(player, line.substring(1));
		} else if(words[0].equals("interact") && words.length == 5) {
			try {
				Action action = Action.valueOf(words[1]);
				Location location = new Location(player.getWorld(), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				pluginManager.callEvent(new PlayerInteractEvent(player, action, action.name().endsWith("_AIR") ? null : () -> location));
			} catch(IllegalArgumentException e) {
				logger.info("Usage: interact <" + Arrays.toString(Action.values()) + "> <x> <y> <z>");
			}
		} else if(words[0].equals("perm") && words.length == 2) {
			logger.info(player.togglePermission(words[1]) ? "player has " + words[1] : "player lost " + words[1]);
		} else if(words[0].equals("world") && words.length == 2 && worlds.containsKey(words[1])) {
			player.setWorld(worlds.get(words[1]));
			logger.info("player is in " + words[1]);
		} else if(words[0].equals("stop")) {
			return false;
		} else if(!line.trim().isEmpty()) {
			dispatch(console, line.trim());
		}
		return true;
	}

	// Runs a command line without its '/' for the sender, as the plugin that names it in plugin.yml.
	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if(plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			// The boolean onCommand returns is dropped here; Bukkit sends the usage text from
			// plugin.yml when it is false.
			plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch(RuntimeException e) {
			logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + plugin.getName(), e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}

	public CraftPlayer getPlayer() {
		return player;
	}

	public List<String> getLog() {
		return log;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public World getWorld(String name) {
		// The name must match exactly here; Spigot's CraftServer lowercases it first, so there
		// "World" finds "world".
		return worlds.get(name);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}
}
