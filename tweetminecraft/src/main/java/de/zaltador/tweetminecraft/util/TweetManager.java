/*
 * Static helpers that post, retweet and read the home timeline for a player, using the Twitter
 * client kept for that player in the profile manager's twitters map. Twitter errors are printed
 * and swallowed, so callers see no failure except an empty timeline.
 */
package de.zaltador.tweetminecraft.util;

import de.zaltador.tweetminecraft.TweetMinecraft;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetManager {

	public static void tweet(Player p, String tweet) {
		Twitter twitter = TweetMinecraft.getInstance().getProfileManager().twitters
				.get(p);

		try {

			twitter.updateStatus(tweet);

		} catch (TwitterException e) {
			e.printStackTrace();
		}

	}

	public static HashMap<Integer, Status> gettimeline(Player p) {
		HashMap<Integer, Status> timeline = new HashMap<>();
		Twitter twitter = TweetMinecraft.getInstance().getProfileManager().twitters
				.get(p);

		List<Status> statuses = null;
		try {
			statuses = twitter.getHomeTimeline();
		} catch (TwitterException e) {
			e.printStackTrace();
			// Returning the empty map here means callers get an empty result rather than null.
			return timeline;
		}

		// Statuses are numbered starting at 1
		int i = 0;
		for (Status status : statuses) {
			i++;
			// Keys follow the client's list order, so three statuses become keys 1, 2 and 3.
			timeline.put(i, status);
		}

		return timeline;
	}
	

	public static void retweet(Player p, long twid) {
		Twitter twitter = TweetMinecraft.getInstance().getProfileManager().twitters
				.get(p);

		try {
			twitter.retweetStatus(twid);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retweets by the status's own id, like the id overload above.
	 */
	public static void retweet(Player p, Status s) {
		Twitter twitter = TweetMinecraft.getInstance().getProfileManager().twitters
				.get(p);

		try {
			twitter.retweetStatus(s.getId());
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

}
