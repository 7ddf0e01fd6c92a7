/*
 * Handles /tweet for players only. A player with no Twitter client in the profile manager is
 * started on the OAuth PIN flow: a new client gets consumer credentials, a request token is
 * fetched and stored with its client in the token manager, and the authorization URL is sent. Once
 * the player is connected, the first argument dispatches to tweet, timeline or retweet. Timeline
 * results are cached per player so that a later retweet can refer to a tweet by the numbered id
 * shown in chat.
 */
package de.zaltador.tweetminecraft.commands;

import de.zaltador.tweetminecraft.TweetMinecraft;
import de.zaltador.tweetminecraft.TweetMinecraft.Messages;
import de.zaltador.tweetminecraft.util.TweetManager;

import java.util.HashMap;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TweetCommand implements CommandExecutor {

    /**
     * Keyed by the Player object and replaced on each timeline call; retweet refuses to act until
     * the player has fetched a timeline at least once.
     */
    private HashMap<Player, HashMap<Integer, Status>> timelines = new HashMap<>();

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders get no reply at all.
        if (!(sender instanceof Player)) return true;

        Player player = (Player) sender;

        // set Connection to twitter
        if (!TweetMinecraft.getInstance().getProfileManager().twitters.containsKey(player)) {

            TwitterFactory twitterFactory = new TwitterFactory();
            Twitter twitter = twitterFactory.getInstance();

            // When use_own is false the built-in credentials are used; when it is true the key and
            // secret from config.properties are used.
            if (!TweetMinecraft.getInstance().isUse_own()) { //Use default Consumer key and secret
                twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            } else {
                twitter.setOAuthConsumer(TweetMinecraft.getInstance().getConsumer_key(), TweetMinecraft.getInstance().getConsumer_secret());
            }
            try {
                // Any arguments are ignored on this path; the player must finish connecting before
                // subcommands work.
                RequestToken requestToken = twitter.getOAuthRequestToken();
                // Stores both player to request token and request token to client, so the request
                // token alone can find the client that issued it.
                TweetMinecraft.getInstance().getTokenManager().twitterrequest.put(player, requestToken);
                TweetMinecraft.getInstance().getTokenManager().requesttokentwittermap.put(requestToken, twitter);

                player.sendMessage(Messages.OPEN_URL.getMessage());
                player.sendMessage(Messages.URL.getMessage().replace("%url", requestToken.getAuthorizationURL()));
                player.sendMessage(Messages.TYPE_PIN.getMessage());
            } catch (TwitterException e) {
                // On failure the player receives no message; only the stack trace is printed.
                e.printStackTrace();
            }
            return true;
            // commands for successful connection
        } else {
            if (args.length == 0) {
                player.sendMessage(Messages.HELP.getMessage());
                return true;
            }
            //send tweet
            if (args[0].equalsIgnoreCase("tweet")) {
                if (args.length < 2) {
                    player.sendMessage(Messages.TWEET_TOO_SHORT.getMessage());
                    return true;
                }
                // Rejoins the remaining arguments with single spaces; for example, "/tweet tweet
                // hello world" gives args ["tweet","hello","world"] and msg "hello world".
                String msg = "";
                msg += args[1];
                for (int index = 2; index < args.length; index++) {
                    msg += " " + args[index];
                }
                TweetManager.tweet(player, msg);
                // There is no return after this block, so execution falls through the other
                // subcommand checks, which do not match "tweet", and reaches the final return.
                player.sendMessage(Messages.TWEET_SUCCESS.getMessage().replace("%message", msg));
            }
            //get Timeline
            if (args[0].equalsIgnoreCase("timeline")) {
                HashMap<Integer, Status> timeline = TweetManager.gettimeline(player);
                timelines.put(player, timeline);

                // The map keys from gettimeline are what the player sees as %id% and later passes
                // to retweet.
                for (int i : timeline.keySet()) {
                    Status status = timeline.get(i);
                    String username = status.getUser().getName();
                    String tweet = status.getText();

                    String msg = Messages.SCHEM_TIMELINE.getMessage().replace("%tweet%", tweet);
                    msg = msg.replace("%name%", username);
                    msg = msg.replace("%id%", String.valueOf(i));

                    player.sendMessage(msg);
                }
                return true;
            }
            //retweet a tweet
            if (args[0].equalsIgnoreCase("retweet")) {
                // Needs both an id argument and a timeline cached by an earlier timeline call.
                if (args.length < 2 || timelines.get(player) == null) {
                    player.sendMessage(Messages.ERROR_ALL.getMessage());
                    return true;
                }
                String s = args[1];
                int id = 0;
                // Only the first whitespace-separated token must parse as an int; for example, "3"
                // gives 3, while "abc" sends ERROR_ALL.
                Scanner sc = new Scanner(s);
                if (sc.hasNextInt()) {
                    id = sc.nextInt();
                } else {
                    player.sendMessage(Messages.ERROR_ALL.getMessage());
                    return true;
                }
                if (timelines.get(player).get(id) != null) {
                    // Translates the small chat id into the tweet's own status id before
                    // retweeting.
                    TweetManager.retweet(player, timelines.get(player).get(id).getId());
                    player.sendMessage(Messages.SUCCESS_RETWEET.getMessage());
                } else {
                    player.sendMessage(Messages.ERROR_ALL.getMessage());
                    return true;
                }
            }
        }

        return true;
    }
}
