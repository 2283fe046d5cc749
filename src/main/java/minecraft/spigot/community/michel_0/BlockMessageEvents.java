package minecraft.spigot.community.michel_0;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Sends the stored message to a player who clicks a block that has one.
 */
public class BlockMessageEvents implements Listener {
	private boolean permissionsCheck = true;
	private BlockMessage main;
	private ChatUntilities chatStuff;
	
	public BlockMessageEvents(BlockMessage main, ChatUntilities chatStuff, boolean permissionsCheck) {
		this.main = main;
		this.chatStuff = chatStuff;
		// Fixed for the life of this listener; set from permission-check when the plugin is
		// enabled.
		this.permissionsCheck = permissionsCheck;
	}
	
	/**
	 * Left and right clicks on a block both trigger the message. getClickedBlock is non-null for
	 * these two actions.
	 */
	@EventHandler
	public void clickedAnything(PlayerInteractEvent event) {
		// First lets check if the player actually clicked a block
		if(
			event.getAction() == Action.RIGHT_CLICK_BLOCK
			||
			event.getAction() == Action.LEFT_CLICK_BLOCK
		)
		{
			// If permission checks are enabled, the player needs 'blockmessages.receive'.
			if(
				(this.permissionsCheck && event.getPlayer().hasPermission("blockmessages.receive")
				||
				!this.permissionsCheck)
			) {
				// Now check if there is any message for the current clicked block.
				if(this.main.getMessage(event.getClickedBlock().getLocation()) != null) {
					// Sending user the corresponding message.
					this.chatStuff.sendAny(
						event.getPlayer(),
						this.main.getMessage(event.getClickedBlock().getLocation())
					);
				}
			}
		}
	}
}
