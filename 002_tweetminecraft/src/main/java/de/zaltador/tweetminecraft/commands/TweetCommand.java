package de.zaltador.tweetminecraft.commands;

import de.zaltador.tweetminecraft.TweetMinecraft;
import de.zaltador.tweetminecraft.util.TweetManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TweetCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if(!(sender instanceof Player)) return true;
		
		Player player = (Player) sender;
		
		if(!TweetMinecraft.getInstance().getProfileManager().twitters.containsKey(player)) {
			//Request
			TwitterFactory twitterFactory = new TwitterFactory();
			//Init Twitter Object
			Twitter twitter = twitterFactory.getInstance();
			if(!TweetMinecraft.getInstance().isUse_own()) {
				twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
			} else {
				twitter.setOAuthConsumer(TweetMinecraft.getInstance().getConsumer_key(), TweetMinecraft.getInstance().getConsumer_secret());
			}
			RequestToken requestToken;
			try {
				requestToken = twitter.getOAuthRequestToken();
				TweetMinecraft.getInstance().getTokenManager().twitterrequest.put(player, requestToken);
				TweetMinecraft.getInstance().getTokenManager().requesttokentwittermap.put(requestToken, twitter);
				player.sendMessage(TweetMinecraft.Messages.OPEN_URL.getMessage());
				player.sendMessage(TweetMinecraft.Messages.URL.getMessage().replace("%url",  requestToken.getAuthorizationURL()));
				player.sendMessage(TweetMinecraft.Messages.TYPE_PIN.getMessage());
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		} else {
			if(args.length >= 1) {
				//send tweet
				String msg = ""+args[0];
				for(int i = 1; i < args.length; i++) {
					msg = msg + " " + args[i];
				}
				TweetManager.tweet(player, msg);
				player.sendMessage(TweetMinecraft.Messages.TWEET_SUCCESS.getMessage().replace("%message", msg));
			} else {
				//send notice
				player.sendMessage(TweetMinecraft.Messages.TWEET_TOO_SHORT.getMessage());
			}
			return true;
		}
		return true;
	}
	
	

}
