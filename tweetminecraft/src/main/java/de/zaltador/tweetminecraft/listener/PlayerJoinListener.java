/*
 * On each player join, passes the player to the profile manager's login, the counterpart of the
 * logout done on quit.
 */
package de.zaltador.tweetminecraft.listener;

import de.zaltador.tweetminecraft.TweetMinecraft;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent e){
		Player player = e.getPlayer();
		TweetMinecraft.getInstance().getProfileManager().login(player);
    }
	
}
