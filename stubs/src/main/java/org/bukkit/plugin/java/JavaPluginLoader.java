// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {
	// Reads plugin.yml (name, main, commands) from the jar, creates the main class and notes which commands it owns.
	public static JavaPlugin load(File jar, Server server, Map<String, JavaPlugin> commands) throws Exception {
		Map<?, ?> description;
		// No plugin.yml gives NullPointerException here; Bukkit throws
		// InvalidDescriptionException.
		try(JarFile file = new JarFile(jar); Reader in = new InputStreamReader(file.getInputStream(file.getJarEntry("plugin.yml")), StandardCharsets.UTF_8)) {
			description = new Yaml().load(in);
		}
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
		JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		plugin.init(server, (String) description.get("name"), jar);
		if(description.get("commands") instanceof Map) {
			for(Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
				commands.put(command.toString().toLowerCase(), plugin);
			}
		}
		return plugin;
	}
}
