// Stand-in for the MCStats client: not the real one. Its statistics server is gone, so start() sends
// nothing and logs each graph with the values of its plotters, the data it would send.
package org.mcstats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;
	private final List<Graph> graphs = new ArrayList<>();

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public Graph createGraph(String name) {
		Graph graph = new Graph(name);
		graphs.add(graph);
		return graph;
	}

	public boolean start() {
		for(Graph graph : graphs) {
			StringBuilder line = new StringBuilder("Metrics would send ").append(graph.name).append(":");
			String separator = " ";
			for(Plotter plotter : graph.plotters) {
				line.append(separator).append(plotter.name).append(" ").append(plotter.getValue());
				separator = ", ";
			}
			plugin.getLogger().info(line.toString());
		}
		// Always true here; MCStats returns false when the server owner opted out.
		return true;
	}

	public static class Graph {
		private final String name;
		private final List<Plotter> plotters = new ArrayList<>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}
	}

	public static abstract class Plotter {
		private final String name;

		public Plotter(String name) {
			this.name = name;
		}

		public abstract int getValue();
	}
}
