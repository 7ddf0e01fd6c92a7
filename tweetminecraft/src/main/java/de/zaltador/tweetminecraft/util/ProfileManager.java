/*
 * Builds and caches a Twitter client for each player, keyed by Player. login sets the consumer
 * credentials, and then attaches the stored access token and caches the client only if the token
 * store has a row for the player's UUID. logout drops the cached client.
 */
package de.zaltador.tweetminecraft.util;

import de.zaltador.tweetminecraft.TweetMinecraft;

import java.util.HashMap;

import org.bukkit.entity.Player;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class ProfileManager {

	public HashMap<Player,Twitter> twitters = new HashMap<Player,Twitter>();

	public void login(Player player) {
		TwitterFactory tf = new TwitterFactory();
		Twitter twitter = tf.getInstance();
		// When use-own is set, the configured consumer key and secret are used; otherwise the
		// built-in pair is used.
		if (!TweetMinecraft.getInstance().isUse_own())
			twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
		else
			twitter.setOAuthConsumer(TweetMinecraft.getInstance().getConsumer_key(), TweetMinecraft.getInstance().getConsumer_secret());

		// An unregistered player gets no entry in twitters, so later lookups for that player
		// return null.
		if (!TweetMinecraft.getInstance().getTokenManager().isRegistered(player.getUniqueId()))
			return;

		twitter.setOAuthAccessToken(TweetMinecraft.getInstance().getTokenManager().loadAccessToken(player.getUniqueId()));
		twitters.put(player, twitter);
	}
	
	public void logout(Player player) {
		if (twitters.containsKey(player))
			twitters.remove(player);
	}
}
