package de.zaltador.tweetminecraft.util;

import de.zaltador.tweetminecraft.TweetMinecraft;

import org.bukkit.entity.Player;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetManager {

	public static void tweet(Player player, String message) {
		Twitter twitter = TweetMinecraft.getInstance().getProfileManager().twitters.get(player);
		try {
			twitter.updateStatus(message);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
}
