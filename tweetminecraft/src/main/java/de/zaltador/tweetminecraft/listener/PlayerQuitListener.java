/*
 * On each player quit, passes the player to the profile manager's logout, mirroring the login done
 * on join.
 */
package de.zaltador.tweetminecraft.listener;

import de.zaltador.tweetminecraft.TweetMinecraft;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		TweetMinecraft.getInstance().getProfileManager().logout(e.getPlayer());
	}
	
}
