/*
 * Sends text to one player's client as chat, system, hotbar, title or subtitle packets, reaching
 * the server's internal classes through reflection. The versioned package name is read from the
 * running server's class at each lookup, so no server-internal type is linked at compile time.
 * sendAny reads a leading prefix such as CHAT:, HOTBAR: or TITLE: and passes the rest either to
 * sendJSONChat, which treats the text as a JSON component, or to sendChat, which wraps plain text
 * in a JSON text object. Both senders first turn &-codes into §-codes through parseChatFormat and
 * report the outcome as a boolean. No state is kept between calls apart from a fixed version
 * number.
 */
package minecraft.spigot.community.michel_0;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * @version 2.3
 */
public class ChatUntilities 
{
	/**
	 * Set to 2.3 and only read by getChatAPIVersion; nothing in the class changes it.
	 */
	private float version = 2.3f;
	
    /**
     * Returns null when the class is missing, so the chained calls in both senders then throw
     * NullPointerException, which those senders catch and turn into false.
     */
    private Class<?> getNMSClass(String name)
    {
        // The version segment is the fourth dot-separated part of the running server's class name:
        // for org.bukkit.craftbukkit.X.SomeServer, split gives [org, bukkit, craftbukkit, X,
        // SomeServer] and index 3 is X.
        try { return Class.forName("net.minecraft.server."+Bukkit.getServer().getClass().getName().split("\\.")[3]+"."+name); }
        
        catch (ClassNotFoundException e)
        {
        	Bukkit.getLogger().info("[Chat Untilities] Can't find NMS Class!");
            return null;
        }
    }
    
    /**
     * Same lookup and null-on-failure result as getNMSClass, but under the org.bukkit.craftbukkit
     * package.
     */
    private Class<?> getCBClass(String name)
    {
        try { return Class.forName("org.bukkit.craftbukkit."+Bukkit.getServer().getClass().getName().split("\\.")[3]+"."+name); }
        
        catch (ClassNotFoundException e)
        {
        	Bukkit.getLogger().info("[Chat Untilities] Can't find CB Class!");
            return null;
        }
    }
	
    /**
     * JSON Chat Sender
     * 
     * @param who Player to send the message to
     * @param JSMessage Message to send
     * @param type {@link ChatType}
     * @return boolean
     */
    public boolean sendJSONChat(Player who, String JSMessage, ChatType type)
    {
        // A reflective failure, a null player, a null type or a class this server lacks ends in a
        // logged message and a false result rather than a thrown exception.
        try 
        {
            // getHandle is looked up on the player's runtime class, and the handle's public
            // playerConnection field is the channel that every packet below is sent through.
            Object NMSPlayer = who.getClass().getMethod("getHandle").invoke(who);
            Object NMSConnection = NMSPlayer.getClass().getField("playerConnection").get(NMSPlayer);
            
            switch (type)
            {
            	case Chat:
                
            		// The component comes from invoking the serializer's static method a on the
            		// parsed text, so that text must already be valid component JSON. The packet's
            		// position byte is 0 for Chat, 1 for System and 2 for Hotbar in these three
            		// cases.
            		Object NMSPacketC = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class).newInstance(getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, parseChatFormat(JSMessage)), (byte) 0);
            		// sendPacket is found by its parameter type Packet, so one lookup serves every
            		// packet built in this switch.
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketC);
                
            		return true;
               
            	case Hotbar:
            		
            		Object NMSPacketH = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class).newInstance(getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, parseChatFormat(JSMessage)), (byte) 2);
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketH);
                
            		return true;
                
            	case System:
            		
            		Object NMSPacketS = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class).newInstance(getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, parseChatFormat(JSMessage)), (byte) 1);
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketS);
                
            		return true;
                
            	case Title:
            		
            		// The action constant comes from valueOf on the action enum with the name
            		// TITLE, and this packet takes the action first and the component second, the
            		// reverse of the chat packet's argument order.
            		Object NMSPacketTT = getNMSClass("PacketPlayOutTitle").getConstructor(getNMSClass("PacketPlayOutTitle$EnumTitleAction"), getNMSClass("IChatBaseComponent")).newInstance(getNMSClass("PacketPlayOutTitle$EnumTitleAction").getMethod("valueOf", String.class).invoke(null, "TITLE"), getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, parseChatFormat(JSMessage)));
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketTT);
                
            		return true;
                
            	case Subtitle:
            		
            		// Same as the title case except for the action name SUBTITLE.
            		Object NMSPacketST = getNMSClass("PacketPlayOutTitle").getConstructor(getNMSClass("PacketPlayOutTitle$EnumTitleAction"), getNMSClass("IChatBaseComponent")).newInstance(getNMSClass("PacketPlayOutTitle$EnumTitleAction").getMethod("valueOf", String.class).invoke(null, "SUBTITLE"), getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, parseChatFormat(JSMessage)));
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketST);
                
            		return true;
                
            	case Bossbar:
            		
            		Bukkit.getLogger().info("[Chat Untilities] JSON Bossbar is not implemented yet.");
            		
            		break;
            		
            	default:
            		
            		Bukkit.getLogger().info("[Chat Untilities] This shouldn't happen.");
            		
            		break;
            }
		}
            
		catch (IllegalAccessException|SecurityException|IllegalArgumentException|InvocationTargetException|NoSuchMethodException|NoSuchFieldException|InstantiationException|NullPointerException e) 
		{
			// Only this sender prints the stack trace; sendChat logs the one-line message alone.
			e.printStackTrace();
			Bukkit.getLogger().info("[Chat Untilities] Couldn't find / use some NMS / CB Class or Method!");
			
			return false;
		}
		
		// Reached when the switch breaks instead of returning, so those types report false.
		return false;
    }
    
    /**
     * Chat Sender
     * 
     * @param who Player to send the message to
     * @param message Message to send
     * @param type {@link ChatType}
     * @return boolean
     */
    public boolean sendChat(Player who, String message, ChatType type)
    {
        try 
        {
            Object NMSPlayer = who.getClass().getMethod("getHandle").invoke(who);
            Object NMSConnection = NMSPlayer.getClass().getField("playerConnection").get(NMSPlayer);
            
            switch (type)
            {
            	case Chat:
                
            		// parseChatFormat runs first so that a backslash written before & is consumed
            		// as its escape; escapeJSON runs afterwards so any remaining backslash or
            		// quote cannot end the string early. For the input say "hi", the packet text
            		// becomes {text:"say \"hi\""}.
            		Object NMSPacketC = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class).newInstance(getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, "{text:\""+escapeJSON(parseChatFormat(message))+"\"}"), (byte) 0);
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketC);
                
            		return true;
               
            	case Hotbar:
            		
            		Object NMSPacketH = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class).newInstance(getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, "{text:\""+escapeJSON(parseChatFormat(message))+"\"}"), (byte) 2);
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketH);
                
            		return true;
                
            	case System:
            		
            		Object NMSPacketS = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class).newInstance(getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, "{text:\""+escapeJSON(parseChatFormat(message))+"\"}"), (byte) 1);
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketS);
                
            		return true;
                
            	case Title:
            		
            		// Title and subtitle use the same wrapped text as the chat cases; only the
            		// packet type and the action differ.
            		Object NMSPacketTT = getNMSClass("PacketPlayOutTitle").getConstructor(getNMSClass("PacketPlayOutTitle$EnumTitleAction"), getNMSClass("IChatBaseComponent")).newInstance(getNMSClass("PacketPlayOutTitle$EnumTitleAction").getMethod("valueOf", String.class).invoke(null, "TITLE"), getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, "{text:\""+escapeJSON(parseChatFormat(message))+"\"}"));
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketTT);
                
            		return true;
                
            	case Subtitle:
            		
            		Object NMSPacketST = getNMSClass("PacketPlayOutTitle").getConstructor(getNMSClass("PacketPlayOutTitle$EnumTitleAction"), getNMSClass("IChatBaseComponent")).newInstance(getNMSClass("PacketPlayOutTitle$EnumTitleAction").getMethod("valueOf", String.class).invoke(null, "SUBTITLE"), getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, "{text:\""+escapeJSON(parseChatFormat(message))+"\"}"));
            		NMSConnection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(NMSConnection, NMSPacketST);
                
            		return true;
                
            	case Bossbar:
            		
            		Bukkit.getLogger().info("[Chat Untilities] JSON Bossbar is not implemented yet.");
            		
            		break;
            		
            	default:
            		
            		Bukkit.getLogger().info("[Chat Untilities] This shouldn't happen.");
            		
            		break;
            }
		} 
            
		catch (IllegalAccessException|SecurityException|IllegalArgumentException|InvocationTargetException|NoSuchMethodException|NoSuchFieldException|InstantiationException|NullPointerException e)
		{
			Bukkit.getLogger().info("[Chat Untilities] Couldn't find / use some NMS / CB Class or Method!");
			
			return false;
		}
		
		return false;
    }
    
    /**
     * Universal Chat Sender
     * 
     * <p>
     * <i>Example for Clear Title:</i>
     * <code>"TITLE:SUBTITLE:"</code>
     * </p>
     * 
     * @param who
     * @param message
     * @return boolean
     */
    public boolean sendAny(Player who, String message)
    {
    	// Prefixes are matched case-sensitively in this order, and only the first match applies;
    	// message must not be null, since startsWith is called on it unchecked. After the type
    	// prefix, an optional JSON: picks sendJSONChat, otherwise sendChat. Example:
    	// HOTBAR:JSON:{...} drops seven and then five characters and sends {...} to the hotbar.
    	if (message.startsWith("CHAT:"))
    	{
    		// 5 is the length of CHAT:, just as 7 is for SYSTEM: and HOTBAR:, 6 for TITLE:, 9 for
    		// SUBTITLE: and 5 for JSON:.
    		message = message.substring(5);
    		
    		if (message.startsWith("JSON:"))
    		{
    			message = message.substring(5);
    			
    			return sendJSONChat(who, message, ChatType.Chat);
    		}
    		else
    		{
    			return sendChat(who, message, ChatType.Chat);
    		}
    	}
    	else if (message.startsWith("SYSTEM:"))
    	{
    		message = message.substring(7);
    		
    		if (message.startsWith("JSON:"))
    		{
    			message = message.substring(5);
    			
    			return sendJSONChat(who, message, ChatType.System);
    		}
    		else
    		{
    			return sendChat(who, message, ChatType.System);
    		}
    	}
    	else if (message.startsWith("HOTBAR:"))
    	{
    		message = message.substring(7);
    		
    		if (message.startsWith("JSON:"))
    		{
    			message = message.substring(5);
    			
    			return sendJSONChat(who, message, ChatType.Hotbar);
    		}
    		else
    		{
    			return sendChat(who, message, ChatType.Hotbar);
    		}
    	}
    	else if (message.startsWith("TITLE:"))
    	{
    		message = message.substring(6);
    		
    		// split without a limit drops trailing empty strings, so a marker followed by no text
    		// does not count. Example: TITLE:Hi SUBTITLE:there leaves Hi SUBTITLE:there, which
    		// splits into [Hi , there] and has length 2. A remainder with no marker, or with
    		// nothing after its only marker, takes the else branch.
    		if (message.split(("SUBTITLE:")).length == 2)
    		{
    			// JSON: is tested at the start of the whole remainder, so it flags only the title
    			// part; the subtitle part carries its own JSON: flag, which is checked separately
    			// below.
    			if (message.startsWith("JSON:"))
    			{
    				message = message.substring(5);
    				
    				if (message.split("SUBTITLE:")[1].startsWith("JSON:"))
    				{
    					// In every branch the subtitle is sent before the title, and && skips the
    					// title when the subtitle send fails; a false from either send falls
    					// through to the final return false.
    					if ((sendJSONChat(who, message.split("SUBTITLE:")[1].substring(5), ChatType.Subtitle) && sendJSONChat(who, message.split("SUBTITLE:")[0], ChatType.Title)))
    					{
    						return true;
    					}
    				}
    				else
    				{
    					if ((sendChat(who, message.split("SUBTITLE:")[1], ChatType.Subtitle) && sendJSONChat(who, message.split("SUBTITLE:")[0], ChatType.Title)))
    					{
    						return true;
    					}
    				}
    			}
    			else
    			{
    				if (message.split("SUBTITLE:")[1].startsWith("JSON:"))
    				{
    					if ((sendJSONChat(who, message.split("SUBTITLE:")[1].substring(5), ChatType.Subtitle) && sendChat(who, message.split("SUBTITLE:")[0], ChatType.Title)))
    					{
    						return true;
    					}
    				}
    				else
    				{
    					if ((sendChat(who, message.split("SUBTITLE:")[1], ChatType.Subtitle) && sendChat(who, message.split("SUBTITLE:")[0], ChatType.Title)))
    					{
    						return true;
    					}
    				}
    			}
    		}
    		else
    		{
    			if (message.startsWith("JSON:"))
    			{
    				message = message.substring(5);
    				
    				if ((sendJSONChat(who, "", ChatType.Subtitle) && sendJSONChat(who, message.split("SUBTITLE:", -1)[0], ChatType.Title)))
    				{
    					return true;
    				}
    			}
    			else
    			{
    				// The subtitle is cleared with empty text before the title is sent. The -1
    				// limit keeps empty parts, so for the documented TITLE:SUBTITLE: the remainder
    				// SUBTITLE: splits into two empty strings and the title is empty as well. For
    				// TITLE:Hi SUBTITLE: the title is Hi followed by a space.
    				if ((sendChat(who, "", ChatType.Subtitle) && sendChat(who, message.split("SUBTITLE:", -1)[0], ChatType.Title)))
    				{
    					return true;
    				}
    			}
    		}
    	}
    	else if (message.startsWith("SUBTITLE:"))
    	{
    		message = message.substring(9);
    		
    		if (message.startsWith("JSON:"))
    		{
    			message = message.substring(5);
    			
    			// Sends the subtitle and then an empty title, so a subtitle sent alone still goes
    			// out paired with a title packet; the result is true only when both sends succeed.
    			if ((sendJSONChat(who, message, ChatType.Subtitle) && sendJSONChat(who, "", ChatType.Title)))
    			{
    				return true;
    			}
    		}
    		else
    		{
    			if ((sendChat(who, message, ChatType.Subtitle) && sendChat(who, "", ChatType.Title)))
    			{
    				return true;
    			}
    		}
    	}
    	else
    	{
    		// With no recognised prefix the message goes to normal chat, and an optional leading
    		// JSON: chooses the JSON sender.
    		if (message.startsWith("JSON:"))
    		{
    			message = message.substring(5);
    			
    			return sendJSONChat(who, message, ChatType.Chat);
    		}
    		else
    		{
    			return sendChat(who, message, ChatType.Chat);
    		}
    	}
    	
    	// Reached only from the title and subtitle branches, when one of their paired sends
    	// returns false.
    	return false;
    }
    
    /**
     * Formats Minecraft's color codes to RAW String
     * 
     * @param message Message
     * @return Parsed Message
     */
    public String parseChatFormat(String message)
    {
    	// Scans each & in turn. A & followed by a digit, A-F, K-O or R in either case becomes §;
    	// any other following character leaves it unchanged; a backslash right before & is removed
    	// and the & stays literal. Example: &aHi \&b becomes §aHi &b.
    	int i = message.indexOf('&');
    	
    	// The i + 1 < length test stops before a final &, which has no code character after it and
    	// is left unchanged.
    	while ( i != -1 && i + 1 < message.length()) 
    	{
    		if (i - 1 >= 0 && message.charAt(i - 1) == '\\') 
    		{
    			// Removing the backslash shifts the '&' one place left to index i - 1; i follows it,
    			// so the next search starts right after the kept '&'.
    			message = message.substring(0, i - 1) + message.substring(i);
    			i--;
    		}
    		else
    		{
    			switch (message.charAt(i + 1))
    			{
    				case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
    				case 'A': case 'B': case 'C': case 'D': case 'E': case 'F': case 'K': case 'L': case 'M': case 'N': case 'O': case 'R':
    				case 'a': case 'b': case 'c': case 'd': case 'e': case 'f': case 'k': case 'l': case 'm': case 'n': case 'o': case 'r':
    					
    					// Only the & itself is replaced, so the string length is unchanged and i
    					// still points at the new §.
    					message = message.substring(0, i) + '§' + message.substring(i + 1);
    					
    				break;
    				
    				default: break;
    			}
    		}
    		
    		// Searching from i + 1 never revisits the character just handled, so each & is
    		// processed once.
    		i = message.indexOf('&', i + 1);
    	}
    	
    	return message;
	}
    
    /**
     * Escapes backslashes and quotes so plain text stays a single JSON string value
     * 
     * @param text Text
     * @return Escaped Text
     */
    private String escapeJSON(String text)
    {
    	// Backslashes are doubled before quotes are escaped, because the reverse order would also
    	// double the backslash added for each quote. Example: a\b" becomes a\\b\".
    	return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    /**
     * Returns Chat Untilities Version
     * 
     * @return Version number
     */
    public float getChatAPIVersion()
    {
    	return version;
    }
    
    /**
     * Each constant selects one case in both senders; sendAny maps its prefixes onto Chat, System,
     * Hotbar, Title and Subtitle.
     */
    public enum ChatType
    {
    	Chat, Hotbar, System, Title, Subtitle, Bossbar
    }
}
