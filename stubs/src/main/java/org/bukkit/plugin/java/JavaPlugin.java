// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File file;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;

	// Called by JavaPluginLoader once the main class is created: the data folder is plugins/<name>.
	final void init(Server server, String name, File file) {
		this.server = server;
		this.name = name;
		this.file = file;
		this.dataFolder = new File(file.getParentFile(), name);
		this.logger = Logger.getLogger(name);
		this.logger.setParent(server.getLogger());
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	// config.yml of the data folder, read once.
	public FileConfiguration getConfig() {
		if(config == null) {
			// Unlike Bukkit, the jar's config.yml is not set as defaults, so a key missing from
			// the file reads as unset.
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		}
		return config;
	}

	public void saveDefaultConfig() {
		if(!new File(dataFolder, "config.yml").exists()) {
			saveResource("config.yml", false);
		}
	}

	// Copies a file of the plugin's own jar into the data folder; an existing file is kept unless replace is set.
	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		try(JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry(path);
			if(entry == null) {
				throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + file);
			}
			if(out.exists() && !replace) {
				logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
				return;
			}
			out.getParentFile().mkdirs();
			try(InputStream in = jar.getInputStream(entry)) {
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch(IOException e) {
			logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
		}
	}
}
