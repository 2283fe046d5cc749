// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
	private String header;
	private boolean copyHeader = true;

	public String header() {
		return header;
	}

	public YamlConfigurationOptions header(String header) {
		this.header = header;
		return this;
	}

	public boolean copyHeader() {
		return copyHeader;
	}

	// Whether the header is written on save.
	public YamlConfigurationOptions copyHeader(boolean copyHeader) {
		this.copyHeader = copyHeader;
		return this;
	}
}
