// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	// A missing or unreadable file gives an empty configuration.
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try(Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			Object values = new Yaml().load(in);
			if(values instanceof Map) {
				config.setAll((Map<?, ?>) values);
			}
		} catch(FileNotFoundException e) {
			// Nothing to read yet.
		} catch(IOException | YAMLException e) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	public YamlConfigurationOptions options() {
		return options;
	}

	// The header as '# ' lines and a blank line, then the YAML.
	@Override
	public String saveToString() {
		StringBuilder text = new StringBuilder();
		if(options.header() != null && options.copyHeader()) {
			for(String line : options.header().split("\r?\n", -1)) {
				text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
			}
			text.append('\n');
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// An empty configuration is written as {} here, where Bukkit writes nothing.
		return text.append(new Yaml(dumper).dump(toMap())).toString();
	}
}
