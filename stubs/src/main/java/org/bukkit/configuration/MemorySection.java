// Stand-in for the Bukkit API of Spigot 1.8.8: not the real one. Keys are plain, without '.' paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemorySection implements ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<>();

	@Override
	public Map<String, Object> getValues(boolean deep) {
		// deep is ignored here; Bukkit also lists nested keys as dotted paths when deep is true.
		return new LinkedHashMap<>(values);
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = values.get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	// A Map becomes a section; null removes the key.
	public void set(String path, Object value) {
		if(value instanceof Map) {
			MemorySection section = new MemorySection();
			section.setAll((Map<?, ?>) value);
			value = section;
		}
		if(value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}

	protected void setAll(Map<?, ?> map) {
		for(Map.Entry<?, ?> entry : map.entrySet()) {
			set(String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	// Plain maps again, for writing out.
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for(Map.Entry<String, Object> entry : values.entrySet()) {
			map.put(entry.getKey(), entry.getValue() instanceof MemorySection ? ((MemorySection) entry.getValue()).toMap() : entry.getValue());
		}
		return map;
	}
}
