package minecraft.spigot.community.michel_0;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class BlockMessage extends JavaPlugin {
	private Map<String, Object> messages = new HashMap<>();
	/**
	 * Keys are compared with Location equality, so stored entries must hold whole-block
	 * coordinates to match the location of a clicked block.
	 */
	private Map<Location, String> blocks = new HashMap<>();
	private ChatUntilities chatStuff = new ChatUntilities();
	
	/**
	 * Reports a fixed 1 or 0 for one config switch, so the chart shows how servers set
	 * permission-check.
	 */
	private class CfgStatPlotter extends Metrics.Plotter {
		private boolean status = false;
		
		public CfgStatPlotter(String name, boolean status) {
			super(name);
			this.status = status;
		}
		
		@Override
		public int getValue() {
			return this.status == true ? 1 : 0;
		}
	}
	
	@Override
	public void onEnable() {
		// Does nothing when config.yml already exists, so edits made by the server owner are kept.
		saveDefaultConfig(); // Saves it, if not had been exists.
		
		// Checks exist for messages.yml, if not, saves it.
		if(!new File(getDataFolder(), "messages.yml").exists()) {
			saveResource("messages.yml", false);
		}
		
		// Reading configuration file.
		this.messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml")).getConfigurationSection("messages").getValues(false);

		
		// Checks exist for blocks.yml, if not, saves it.
		if(!new File(getDataFolder(), "blocks.yml").exists()) {
			saveResource("blocks.yml", false);
		}
		
		// This local map shadows the field; entries are converted and copied into this.blocks
		// below.
		Map<String, Object> blocks = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "blocks.yml")).getConfigurationSection("blocks").getValues(false);
		
		// If the map isn't empty, I put it to the other one, otherwise I just log out, that there isn't any blocks.
		if(!blocks.isEmpty()) {
			// Converting keys to Locations.
			for(String tmpLoc : blocks.keySet()) {
				// The Location format should be defined as follow:
				// Syntax: 'world_X_Y_Z', no more, no less. The last three underscores split the definitions up, so the world name may hold underscores too (world_nether).
				// The split return an array of strings, in the following order: world name (converted with Bukkit function to the World object), X, Y, Z
				this.blocks.put(
					new Location(
							Bukkit.getWorld(tmpLoc.split("_(?!(.*_){3})")[0]),
							Integer.parseInt(tmpLoc.split("_(?!(.*_){3})")[1]),
							Integer.parseInt(tmpLoc.split("_(?!(.*_){3})")[2]),
							Integer.parseInt(tmpLoc.split("_(?!(.*_){3})")[3])
						),
						
					(String) blocks.get(tmpLoc)
				);
			}
			
			// The count comes from the raw YAML section, one entry per 'world_X_Y_Z' key.
			getLogger().info(new StringBuilder("Listening for ").append(Integer.toString(blocks.size())).append(" Blocks.").toString());
		} else {
			getLogger().info("No blocks has been specified.");
		}
		
		// Registering the main event handler class for blocks.
		getServer().getPluginManager().registerEvents(new BlockMessageEvents(this, this.chatStuff, this.getConfig().getBoolean("permission-check")), this);
		
		// The metrics start inside this try block, so a failure only gets logged and enabling goes
		// on.
		try {
			Metrics metrics = new Metrics(this);
			Metrics.Graph graphPerms = metrics.createGraph("receive-perm");
			// The two plotters take opposite values of the same setting, so exactly one of them
			// reports 1.
			graphPerms.addPlotter(new CfgStatPlotter("enabled", this.getConfig().getBoolean("permission-check")));
			graphPerms.addPlotter(new CfgStatPlotter("disabled", !this.getConfig().getBoolean("permission-check")));
			metrics.start();
		} catch(IOException e) {
			getLogger().info("MC Stats Plugin Metrics can't be started.");
		}
		
		getLogger().info("Blockmessages enabled");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only a player can do this. Also has to be check, if the player has even the needed permissions to use this command.
		if(sender instanceof Player) {
			// Cast the CommandSender object to a Player object.
			Player player = (Player) sender;
			
			// Check for the generic command usage permission.
			if(player.hasPermission("blockmessage.use")) {
				// First argument is the action. add or remove.
				if(args.length > 0) {
					// Subcommand names are matched exactly and are case-sensitive.
					switch(args[0]) {
						// Define a new blockmessage at the given coordinates in the player's world.
						case "add": {
							// Check for the permission.
							if(player.hasPermission("blockmessage.add")) {
								// The syntax for this subcommand:
								// 'add X Y Z MESSAGE'.
								// Starts counting from 0:
								// 0 = add
								// 1..3 = X, Y, Z
								// 4..x = the message, possibly split into several arguments.
								// Syntax-Check:
								if(args.length >= 5 && String.join(" ", Arrays.copyOfRange(args, 1, 4)).matches("[-+]?\\d{1,9} [-+]?\\d{1,9} [-+]?\\d{1,9}")) {
									// Ok, add Location to the Map.
									// args[1] is X
									// args[2] is Y
									// args[3] is Z
									// The remaining arguments are joined with spaces to form the message.
								this.blocks.put(
									new Location(
										player.getWorld(),
										Integer.parseInt(args[1]),
										Integer.parseInt(args[2]),
										Integer.parseInt(args[3])
									),
										
									String.join(" ", Arrays.copyOfRange(args, 4, args.length))
								);
									
									// The file is loaded again and only the 'blocks' section is
									// replaced, so other top-level keys in blocks.yml are kept.
									// The section is rebuilt from the whole in-memory map each
									// time.
									try {
										YamlConfiguration blocksYAML = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "blocks.yml"));
										blocksYAML.set("blocks", this.serializeBlocks());
										
									    blocksYAML.options()
									    	.header(
									    		new StringBuilder("Define the blockmessages:")
										    	.append(System.getProperty("line.separator"))
										    	.append(System.getProperty("line.separator"))
										    	.append("--------------------------------")
										    	.append(System.getProperty("line.separator"))
										    	.append("Syntax: Location: String")
										    	.append(System.getProperty("line.separator"))
										    	.append("Syntax: 'world_X_Y_Z': 'Message'")
										    	.append(System.getProperty("line.separator"))
										    	.append(System.getProperty("line.separator"))
										    	.append("--------------------------------")
										    	.append(System.getProperty("line.separator"))
										    	.append("As regular message or JSON")
										    	.append(System.getProperty("line.separator"))
										    	.append("As Chat, Hotbar, Title, Subtitle texts")
										    	.append(System.getProperty("line.separator"))
										    	.append("See here: https://plugins.example/threads/block-messages/")
										    	.append(System.getProperty("line.separator"))
										    	.append("post-1449838")
										    	.append(System.getProperty("line.separator"))
										    	.append(System.getProperty("line.separator"))
										    	.append("--------------------------------")
										    	.append(System.getProperty("line.separator"))
										    	.append("I defined 4 example messages for you. Delete them, if you defined your own.")
										    	.append(System.getProperty("line.separator"))
										    	.append(System.getProperty("line.separator"))
										    	.append("--------------------------------")
										    	.toString()
										    );
									    
									    // Without this the header set above is not written to the
									    // file.
									    blocksYAML.options().copyHeader(true);
									    
										// On a failed save the in-memory map already holds the new
										// entry, so the message still works until the next
										// restart.
										blocksYAML.save(new File(this.getDataFolder(), "blocks.yml"));
										
										this.chatStuff.sendAny(player, (String) this.messages.get("add-succeed"));
									} catch(IOException e) {
										// File can't be saved, something have gone wrong. Inform the user/player.
										this.chatStuff.sendAny(player, (String) this.messages.get("file-error"));
									}
								} else {
									// Oops, something have gone wrong.
									this.chatStuff.sendAny(player, (String) this.messages.get("add-syntax"));
								}
								// Both branches end with break, so the flow never falls through
								// into "remove".
								break;
							} else {
								// The player have't the permissions, which are needed for this command.
								this.chatStuff.sendAny(player, (String) this.messages.get("no-perm"));
								// Ends the case so it does not fall into "remove".
								break;
							}
						} 
						
						// Remove the message from the block at the given coordinates.
						case "remove": {
							// Check for this permission too.
							if(player.hasPermission("blockmessage.remove")) {
								// Check for the command syntax.
								if(args.length == 4 && String.join(" ", Arrays.copyOfRange(args, 1, 4)).matches("[-+]?\\d{1,9} [-+]?\\d{1,9} [-+]?\\d{1,9}")) {
									// Coordinates refer to the player's current world, as in
									// "add", so an entry in another world can't be removed from
									// here.
									Location current = new Location(
											player.getWorld(),
											Integer.parseInt(args[1]),
											Integer.parseInt(args[2]),
											Integer.parseInt(args[3])
										);
									// If the block has no message, tell the player.
									if(blocks.containsKey(current)) {
										// Removing the location from the map.
										this.blocks.remove(
											new Location(
												player.getWorld(),
												Integer.parseInt(args[1]),
												Integer.parseInt(args[2]),
												Integer.parseInt(args[3])
											)
										);
										
										// Updating to blocks.yml with the serialized Map.
										try {
											// Same rewrite as in "add": reload the file, replace
											// the 'blocks' section with the current map and save.
											YamlConfiguration blocksYAML = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "blocks.yml"));
											blocksYAML.set("blocks", this.serializeBlocks());
											
										    blocksYAML.options()
										    	.header(
										    		new StringBuilder("Define the blockmessages:")
											    	.append(System.getProperty("line.separator"))
											    	.append(System.getProperty("line.separator"))
											    	.append("--------------------------------")
											    	.append(System.getProperty("line.separator"))
											    	.append("Syntax: Location: String")
											    	.append(System.getProperty("line.separator"))
											    	.append("Syntax: 'world_X_Y_Z': 'Message'")
											    	.append(System.getProperty("line.separator"))
											    	.append(System.getProperty("line.separator"))
											    	.append("--------------------------------")
											    	.append(System.getProperty("line.separator"))
											    	.append("As regular message or JSON")
											    	.append(System.getProperty("line.separator"))
											    	.append("As Chat, Hotbar, Title, Subtitle texts")
											    	.append(System.getProperty("line.separator"))
											    	.append("See here: https://plugins.example/threads/block-messages/")
											    	.append(System.getProperty("line.separator"))
											    	.append("post-1449838")
											    	.append(System.getProperty("line.separator"))
											    	.append(System.getProperty("line.separator"))
											    	.append("--------------------------------")
											    	.append(System.getProperty("line.separator"))
											    	.append("I defined 4 example messages for you. Delete them, if you defined your own.")
											    	.append(System.getProperty("line.separator"))
											    	.append(System.getProperty("line.separator"))
											    	.append("--------------------------------")
											    	.toString()
											    );
										    
										    // Keeps the header in the saved file.
										    blocksYAML.options().copyHeader(true);
										    
											// If the save fails, the entry is already gone from
											// memory but stays in the file and comes back on the
											// next start.
											blocksYAML.save(new File(this.getDataFolder(), "blocks.yml"));
											
											this.chatStuff.sendAny(player, (String) this.messages.get("remove-succeed"));
										} catch(IOException e) {
											this.chatStuff.sendAny(player, (String) this.messages.get("file-error"));
										}
									} else {
										// No message is defined for this block.
										this.chatStuff.sendAny(player, (String) this.messages.get("no-msg"));
									}
								} else {
									// Oops, the number of arguments doesn't match the command's syntax.
									this.chatStuff.sendAny(player, (String) this.messages.get("remove-syntax"));
								}
								// Ends the case so the flow doesn't fall through into default.
								break;
							} else {
								// The player have not the permissions needed for this function.
								this.chatStuff.sendAny(player, (String) this.messages.get("no-perm"));
								// Ends the case so the flow doesn't fall through into default.
								break;
							}
						}
						
						// Subcommand is unknown
						default: {
							// The player have used a non-existing command.
							this.chatStuff.sendAny(player, (String) this.messages.get("syntax"));
							// Reached for any first argument other than "add" or "remove".
							break;
						}
					}
				} else {
					// Syntax check.
					this.chatStuff.sendAny(player, (String) this.messages.get("syntax"));
				}
			}
			else {
				// The player can't do anything with this plugin, because the player doesn't have rights to.
				this.chatStuff.sendAny(player, (String) this.messages.get("no-perm"));
			}
		} else {
			// Tell the CommandSender(console, or other plugins) that this cammand isn't for them.
			sender.sendMessage((String) this.messages.get("no-player"));
		}
		
		// Don't want to flood the command usage on user side.
		return true;
	}
	
	// Getters
	public String getMessage(String key) {
		// Returns null when the key is missing from the 'messages' section of messages.yml.
		return (String) this.messages.get(key);
	}
	
	/**
	 * Returns the message text for the block at that location. The lookup uses Location equality,
	 * so world, coordinates and orientation must all match.
	 */
	public String getMessage(Location key) {
		// Returns the message for the block at the given location, or null if there is none.
		return this.blocks.get(key);
	}
	
	// Private helper functions
	/**
	 * Serializing the Map<Location, String> to a Map<String, Object>,
	 * with keys in the form 'world_X_Y_Z'.
	 * @return Returning the serialized map, for saving to blocks.yml.
	 */
	private Map<String, Object> serializeBlocks() {
		// A new map on every call; the key order in the saved file follows the HashMap and isn't
		// stable.
		Map<String, Object> configContent = new HashMap<>();
		
		// Example: world "world" at 10, 64, -5 gives the key 'world_10_64_-5', the form that
		// onEnable splits on "_" again.
		for(Location here : this.blocks.keySet()) {
		    configContent.put(
		    	new StringBuilder(here.getWorld().getName())
		    	.append("_")
		    	.append(Integer.toString(here.getBlockX()))
		    	.append("_")
		    	.append(Integer.toString(here.getBlockY()))
		    	.append("_")
		    	.append(Integer.toString(here.getBlockZ()))
		    	.toString(),
		        
		        this.blocks.get(here)
		    );
		}
		
		// We got all neccessary objects and added them to the map. Return it now to caller.
		return configContent;
	}
}
