/*
 * Treats chat from a player who has a pending Twitter request token as the OAuth PIN for that
 * request. The player's request token and its Twitter instance are read from the token manager's
 * two maps and removed from both before the exchange. A successful exchange registers the access
 * token under the player's UUID and stores the Twitter instance in the profile manager.
 */
package de.zaltador.tweetminecraft.listener;

import de.zaltador.tweetminecraft.TweetMinecraft;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class AsyncPlayerChatListener implements Listener {

	
	@EventHandler
	public void onAsyncPlayerChat(AsyncPlayerChatEvent e) {
		Player player = e.getPlayer();
		// Players without a pending request chat normally, and the event is left untouched.
		if(!TweetMinecraft.getInstance().getTokenManager().twitterrequest.containsKey(player)) return;
		// Cancelling keeps the PIN out of public chat.
		e.setCancelled(true);
		String pin = e.getMessage();
		if(pin.length() == 0) {
			player.sendMessage(TweetMinecraft.Messages.UNAVAILABLE_PIN.getMessage());
		} else {
			
			AccessToken accessToken = null;
			
			RequestToken requestToken = TweetMinecraft.getInstance().getTokenManager().twitterrequest.get(player);
			Twitter twitter = TweetMinecraft.getInstance().getTokenManager().requesttokentwittermap.get(requestToken);
			// Both entries are dropped before the exchange, so after a failed PIN the player's
			// later chat is no longer read as a PIN.
			TweetMinecraft.getInstance().getTokenManager().requesttokentwittermap.remove(requestToken);
			TweetMinecraft.getInstance().getTokenManager().twitterrequest.remove(player);
			
            try {
                accessToken = twitter.getOAuthAccessToken(requestToken, pin);
            } catch (TwitterException te) {
                // Only a 401 response tells the player; any other failure is just printed to the
                // console.
                if(TwitterException.UNAUTHORIZED == te.getStatusCode()){
                    player.sendMessage(TweetMinecraft.Messages.ERROR.getMessage());
                    System.out.println("Unable to get the access token.");
                }else{
                    te.printStackTrace();
                }
                return;
            }
			TweetMinecraft.getInstance().getTokenManager().registerAccesstoken(player.getUniqueId(), accessToken);
			TweetMinecraft.getInstance().getProfileManager().twitters.put(player, twitter);
			player.sendMessage(TweetMinecraft.Messages.SUCCESS.getMessage());
		}
	}
	
}
