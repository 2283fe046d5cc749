/*
 * Runs the BlockMessage plugin jar inside CraftServer and checks what the plugin writes under
 * plugins/BlockMessage, what it logs and what the one player is shown. Each test first calls
 * start(), then drives the server with console lines: "perm" toggles a permission, "world" moves
 * the player, "interact" fires a click, and a leading '/' runs a command as the player. The result
 * is read back through shown(), the server log and the YAML files. A shown packet reads "<where>:
 * <JSON>", so expected lines are built with chat() or written out in full. The jar must already be
 * built at target/BlockMessage.jar.
 */
package minecraft.spigot.community.michel_0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Each test starts the stand-in server in a fresh folder with target/BlockMessage.jar in its plugins/.
 */
class BlockMessageTest {
	/**
	 * The example block at world 0 64 0 holds "&aThis is a chat message." (see the look-up test);
	 * the player sees the & colour code turned into §.
	 */
	private static final String EXAMPLE = chat("§aThis is a chat message.");
	/**
	 * Shown when blockmessage.use is missing, and also when the player has it but lacks the
	 * blockmessage.add or blockmessage.remove node that the subcommand needs.
	 */
	private static final String NO_PERM = chat("§cYou do not have the permission to do that.");
	/**
	 * Shown for a bare /blockmessage and for a subcommand whose case doesn't match, such as "Add".
	 */
	private static final String SYNTAX = chat("§cUsage: /blockmessage add X Y Z MESSAGE or /blockmessage remove X Y Z");
	/**
	 * Shown by both add and remove when writing blocks.yml fails.
	 */
	private static final String FILE_ERROR = chat("§cblocks.yml could not be saved.");

	/**
	 * JUnit makes a new empty folder for each test, so no plugin data carries over between tests.
	 */
	@TempDir
	File folder;
	/**
	 * Set by start(); a second start() on the same folder replaces it with a new server, player
	 * and permissions.
	 */
	CraftServer server;

	/**
	 * Wraps text the way the chat packet shows it: chat("§aHi") gives chat: {text:"§aHi"}; the
	 * text goes in unescaped, so it must hold no quote or backslash.
	 */
	private static String chat(String text) {
		return "chat: {text:\"" + text + "\"}";
	}

	/**
	 * REPLACE_EXISTING lets start() run twice on one folder; if the jar hasn't been built,
	 * Files.copy throws and the test fails.
	 */
	private void start() throws IOException {
		new File(folder, "plugins").mkdirs();
		Files.copy(Paths.get("target/BlockMessage.jar"), new File(folder, "plugins/BlockMessage.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		server = new CraftServer(folder);
		server.start();
	}

	// What the player is shown for these console lines.
	private List<String> shown(String... lines) {
		// Clearing first keeps only what these lines cause; the copy at the return is needed
		// because getShown() hands out the live list that the next call clears.
		server.getPlayer().getShown().clear();
		for(String line : lines) {
			server.console(line);
		}
		return new ArrayList<>(server.getPlayer().getShown());
	}

	private File data(String name) {
		return new File(folder, "plugins/BlockMessage/" + name);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The "blocks" map of blocks.yml, keyed "<world>_<x>_<y>_<z>", e.g. world_5_70_-3; the casts
	 * fail if the file doesn't hold maps there.
	 */
	private Map<?, ?> savedBlocks() throws IOException {
		return (Map<?, ?>) ((Map<?, ?>) new Yaml().load(read("blocks.yml"))).get("blocks");
	}

	@Test
	void enableSavesTheFilesAndLoadsTheExamples() throws IOException {
		start();
		assertTrue(data("config.yml").isFile() && data("messages.yml").isFile() && data("blocks.yml").isFile());
		// The default blocks.yml lists 4 blocks; the 1/0 counts come with the default config, and
		// the next test, with permission-check false, expects 0/1.
		assertTrue(server.getLog().containsAll(Arrays.asList("[INFO] [BlockMessage] Listening for 4 Blocks.", "[INFO] [BlockMessage] Metrics would send receive-perm: enabled 1, disabled 0", "[INFO] [BlockMessage] Blockmessages enabled")));
		// "perm" toggles, so each node is given once; naming it a second time would take it away
		// again.
		assertEquals(Collections.singletonList(EXAMPLE), shown("perm blockmessages.receive", "interact RIGHT_CLICK_BLOCK 0 64 0"));
	}

	@Test
	void enableKeepsAnExistingConfig() throws IOException {
		data("config.yml").getParentFile().mkdirs();
		// Written before start() so the plugin keeps it; with permission-check false the click at
		// the end shows the message without blockmessages.receive.
		Files.write(data("config.yml").toPath(), "permission-check: false\n".getBytes(StandardCharsets.UTF_8));
		start();
		assertEquals("permission-check: false\n", read("config.yml"));
		assertTrue(server.getLog().contains("[INFO] [BlockMessage] Metrics would send receive-perm: enabled 0, disabled 1"));
		assertEquals(Collections.singletonList(EXAMPLE), shown("interact RIGHT_CLICK_BLOCK 0 64 0"));
	}

	@Test
	void addSavesTheMessageAndShowsIt() throws IOException {
		start();
		// The reply needs blockmessage.use and blockmessage.add; blockmessages.receive is given
		// for the click that follows.
		assertEquals(Collections.singletonList(chat("§aThe message of the block has been set.")), shown("perm blockmessage.use", "perm blockmessage.add", "perm blockmessages.receive", "/blockmessage add 5 70 -3 &aHello there"));
		assertEquals("&aHello there", savedBlocks().get("world_5_70_-3"));
		// The header the plugin sets must survive a save, written as '#' lines ahead of the YAML.
		assertTrue(read("blocks.yml").startsWith("# Define the blockmessages:\n#\n# ----"));
		assertEquals(Collections.singletonList(chat("§aHello there")), shown("interact RIGHT_CLICK_BLOCK 5 70 -3"));
		// One more in a world whose name holds underscores.
		shown("world world_nether", "/blockmessage add 5 70 -3 Nether");
		// A new server on the same folder loads both back.
		start();
		// The new player starts in "world" with no permissions, so receive is given again; the
		// first click reads the block in world and the second, after moving, the one in
		// world_nether, whose name holds '_' and must still read back from its key.
		assertEquals(Arrays.asList(chat("§aHello there"), chat("Nether")), shown("perm blockmessages.receive", "interact RIGHT_CLICK_BLOCK 5 70 -3", "world world_nether", "interact RIGHT_CLICK_BLOCK 5 70 -3"));
	}

	@Test
	void addWorksWithNoBlocksAtStart() throws IOException {
		data("blocks.yml").getParentFile().mkdirs();
		// An empty "blocks" section makes the plugin start with no blocks, and add must still work
		// from there.
		Files.write(data("blocks.yml").toPath(), "blocks: {}\n".getBytes(StandardCharsets.UTF_8));
		start();
		assertTrue(server.getLog().contains("[INFO] [BlockMessage] No blocks has been specified."));
		shown("perm blockmessage.use", "perm blockmessage.add", "perm blockmessages.receive", "/blockmessage add 1 2 3 &aNew");
		assertEquals(Collections.singletonList(chat("§aNew")), shown("interact RIGHT_CLICK_BLOCK 1 2 3"));
	}

	@Test
	void removeDropsTheMessage() throws IOException {
		start();
		// Removing the example leaves 3 of the 4 default blocks; the click afterwards shows
		// nothing, not even an error.
		assertEquals(Collections.singletonList(chat("§aThe message of the block has been removed.")), shown("perm blockmessage.use", "perm blockmessage.remove", "perm blockmessages.receive", "/blockmessage remove 0 64 0"));
		assertFalse(savedBlocks().containsKey("world_0_64_0"));
		assertEquals(3, savedBlocks().size());
		assertEquals(Collections.emptyList(), shown("interact RIGHT_CLICK_BLOCK 0 64 0"));
	}

	@Test
	void clickNeedsTheReceivePermissionAndABlockClick() throws IOException {
		start();
		// No blockmessages.receive yet, so the click shows nothing.
		assertEquals(Collections.emptyList(), shown("interact RIGHT_CLICK_BLOCK 0 64 0"));
		assertEquals(Arrays.asList(EXAMPLE, EXAMPLE), shown("perm blockmessages.receive", "interact RIGHT_CLICK_BLOCK 0 64 0", "interact LEFT_CLICK_BLOCK 0 64 0"));
		// A physical action, a click into the air (no clicked block) and a block one step off in z
		// each show nothing.
		assertEquals(Collections.emptyList(), shown("interact PHYSICAL 0 64 0", "interact RIGHT_CLICK_AIR 0 64 0", "interact RIGHT_CLICK_BLOCK 0 64 1"));
	}

	@Test
	void messageForms() throws IOException {
		start();
		// Given once for the whole loop, since "perm" toggles.
		shown("perm blockmessage.use", "perm blockmessage.add", "perm blockmessages.receive");
		// Each row is the MESSAGE given to add, then the lines shown, in order; a title shows its
		// subtitle first, and a missing half is {text:""} beside plain text but empty beside JSON;
		// the last row shows &a becoming §a, \& staying a literal &, &z and a lone & kept, and
		// quotes and backslashes escaped.
		String[][] forms = {
			{"CHAT:a", "chat: {text:\"a\"}"},
			{"CHAT:JSON:[]", "chat: []"},
			{"SYSTEM:a", "system: {text:\"a\"}"},
			{"SYSTEM:JSON:[]", "system: []"},
			{"HOTBAR:a", "hotbar: {text:\"a\"}"},
			{"HOTBAR:JSON:{\"text\":\"a b\"}", "hotbar: {\"text\":\"a b\"}"},
			{"TITLE:aSUBTITLE:b", "subtitle: {text:\"b\"}", "title: {text:\"a\"}"},
			{"TITLE:JSON:{}SUBTITLE:JSON:[]", "subtitle: []", "title: {}"},
			{"TITLE:JSON:{}SUBTITLE:b", "subtitle: {text:\"b\"}", "title: {}"},
			{"TITLE:aSUBTITLE:JSON:[]", "subtitle: []", "title: {text:\"a\"}"},
			{"TITLE:a", "subtitle: {text:\"\"}", "title: {text:\"a\"}"},
			{"TITLE:JSON:{}", "subtitle: ", "title: {}"},
			{"SUBTITLE:b", "subtitle: {text:\"b\"}", "title: {text:\"\"}"},
			{"SUBTITLE:JSON:[]", "subtitle: []", "title: "},
			{"JSON:{\"text\":\"a\"}", "chat: {\"text\":\"a\"}"},
			{"&aA \\&b &z \"q\" \\ &", "chat: {text:\"§aA &b &z \\\"q\\\" \\\\ &\"}"},
		};
		for(String[] form : forms) {
			// Adding at 7 7 7 again replaces the previous row's message.
			shown("/blockmessage add 7 7 7 " + form[0]);
			// form[0] as the failure text names the row that failed.
			assertEquals(Arrays.asList(form).subList(1, form.length), shown("interact RIGHT_CLICK_BLOCK 7 7 7"), form[0]);
		}
		// A type with no sender shows nothing.
		server.getPlayer().getShown().clear();
		// Bossbar has no sender, so sendChat returns false and the player's list stays empty.
		assertFalse(new ChatUntilities().sendChat(server.getPlayer(), "a", ChatUntilities.ChatType.Bossbar));
		assertEquals(Collections.emptyList(), server.getPlayer().getShown());
	}

	@Test
	void errorsShowTheirMessages() throws IOException {
		start();
		// Without '/', the console runs the command, so the reply lands in the log and not in the
		// player's list.
		server.console("blockmessage add 1 2 3 x");
		assertTrue(server.getLog().contains("[INFO] Only a player can use this command."));
		assertEquals(Collections.singletonList(NO_PERM), shown("/blockmessage add 1 2 3 x"));
		assertEquals(Arrays.asList(NO_PERM, NO_PERM), shown("perm blockmessage.use", "/blockmessage add 1 2 3 x", "/blockmessage remove 0 64 0"));
		// In order: no arguments and "Add" give the full usage; add without a message gives add's
		// usage; remove with two coordinates or an extra word gives remove's usage; removing a
		// block without a message gives the no-message text.
		assertEquals(Arrays.asList(
				SYNTAX, SYNTAX,
				chat("§cUsage: /blockmessage add X Y Z MESSAGE"),
				chat("§cUsage: /blockmessage remove X Y Z"), chat("§cUsage: /blockmessage remove X Y Z"),
				chat("§cThis block has no message.")),
			shown("perm blockmessage.add", "perm blockmessage.remove", "/blockmessage", "/blockmessage Add 1 2 3 x", "/blockmessage add 1 2 3", "/blockmessage remove 1 2", "/blockmessage remove 0 64 0 x", "/blockmessage remove 9 9 9"));
		// A folder in place of blocks.yml can't be written.
		data("blocks.yml").delete();
		// A folder named blocks.yml can't be opened for writing, so every save fails.
		data("blocks.yml").mkdir();
		assertEquals(Arrays.asList(FILE_ERROR, FILE_ERROR), shown("/blockmessage add 1 2 3 x", "/blockmessage remove 0 64 0"));
	}

	@Test
	void lookUpsForOtherPlugins() throws IOException {
		start();
		// Bukkit.getServer() is the server start() made, and its plugin manager holds the plugin's
		// main class object, so the cast holds.
		BlockMessage plugin = (BlockMessage) Bukkit.getServer().getPluginManager().getPlugin("BlockMessage");
		// The messages.yml text comes back raw, & codes kept; the location look-up gives the
		// block's raw message, or null for a block without one.
		assertEquals("&cThis block has no message.", plugin.getMessage("no-msg"));
		assertEquals("&aThis is a chat message.", plugin.getMessage(new Location(Bukkit.getWorld("world"), 0, 64, 0)));
		assertNull(plugin.getMessage(new Location(Bukkit.getWorld("world"), 0, 65, 0)));
	}
}
