/*
 * Bootstraps the plugin on enable. When config.properties is absent it writes default config and
 * message property files, then loads the consumer credentials, the use-own flag and the MySQL
 * settings, and builds color-translated chat texts into the Messages enum. It then opens the
 * database through AsyncMySQL, creates the Profiles table, schedules a repeating connection check,
 * and creates the profile and token managers before registering the chat, join and quit listeners
 * and the tweet command. Other classes reach all of this through the static instance, which
 * getInstance returns as null until onEnable assigns it.
 */
package de.zaltador.tweetminecraft;

import de.zaltador.tweetminecraft.commands.TweetCommand;
import de.zaltador.tweetminecraft.listener.AsyncPlayerChatListener;
import de.zaltador.tweetminecraft.listener.PlayerJoinListener;
import de.zaltador.tweetminecraft.listener.PlayerQuitListener;
import de.zaltador.tweetminecraft.mysql.AsyncMySQL;
import de.zaltador.tweetminecraft.util.ProfileManager;
import de.zaltador.tweetminecraft.util.TokenManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class TweetMinecraft extends JavaPlugin {

    /**
     * Static handle returned by getInstance; assigned at the very start of onEnable.
     */
    private static TweetMinecraft tweetMinecraft;
    private AsyncMySQL mySQL;
    private TokenManager tokenManager;
    private ProfileManager profileManager;

    private String prefix = "";

    /**
     * Null until initConfig reads config.properties; TweetCommand uses this key and secret only
     * when use_own is true.
     */
    private String consumer_key = null;
    private String consumer_secret = null;
    private boolean use_own = false;

    /**
     * MySQL connection settings copied verbatim from config.properties into the AsyncMySQL
     * constructor; the port stays a String.
     */
    private String pass = "";
    private String host = "";
    private String user = "";
    private String db = "";
    private String port = "";


    @Override
    public void onEnable() {
        // Assigned before any other step so that code reached from the steps below which calls
        // getInstance gets this plugin rather than null.
        tweetMinecraft = this;

        // initConfig must run before initSQL, because initSQL reads host, port, user, pass and db,
        // which are still empty strings until initConfig fills them.
        initConfig();
        initSQL();

        profileManager = new ProfileManager();
        tokenManager = new TokenManager();

        // Listeners and the command are registered only after both managers exist, since
        // TweetCommand reads getProfileManager and getTokenManager on every call.
        registerListener();
        registerCommands();

        System.out.println("Your consumer key: " + consumer_key);
    }


    private void registerListener() {
        Bukkit.getServer().getPluginManager().registerEvents(new AsyncPlayerChatListener(), this);
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerQuitListener(), this);
    }
    private void registerCommands() {
        // getCommand returns null when "tweet" is not declared in the plugin descriptor, so that
        // declaration is a precondition for this line.
        getCommand("tweet").setExecutor(new TweetCommand());
    }

    public static TweetMinecraft getInstance() {
        return tweetMinecraft;
    }


    /**
     * Works in two phases: the first writes defaults only if config.properties is missing, and the
     * second always reads both files and fills the Messages enum.
     */
    private void initConfig() {
        Properties prop = new Properties();
        Properties messageProp = new Properties();
        OutputStream output = null;
        InputStream input = null;
        try {
            // A relative path, so both files live in the server process's working directory rather
            // than the plugin data folder.
            File f = new File("config.properties");
            // messages.properties is written only inside this branch, so if it is deleted while
            // config.properties remains, it is not recreated.
            if (!f.exists()) {
                output = new FileOutputStream("config.properties");
                prop.setProperty("consumer_key", "Consumer Key");
                prop.setProperty("consumer_secret", "Consumer Secret");
                prop.setProperty("use_own_key", "false");
                prop.setProperty("mysql_db", "database");
                prop.setProperty("mysql_host", "host");
                prop.setProperty("mysql_pass", "password");
                prop.setProperty("mysql_port", "port");
                prop.setProperty("mysql_user", "user");
                prop.store(output, null);

                output = new FileOutputStream("messages.properties");
                messageProp.setProperty("prefix", "&bTwitter &7>");
                messageProp.setProperty("open_url", "%prefix Open the following URL and grant access to your account:");
                messageProp.setProperty("url", "%prefix %url");
                messageProp.setProperty("type_pin", "%prefix Enter the PIN(if aviailable)");
                messageProp.setProperty("unavailable_pin", "%prefix &cYour PIN is not available, try again");
                messageProp.setProperty("error", "%prefix &cAn error has occurred! Repeat the process & check your PIN!");
                messageProp.setProperty("success", "%prefix &aSuccessfully connected your twitter account with your profile! %nextlineType /tweet to tweet.");
                messageProp.setProperty("tweet_success", "%prefix &aSuccessfully postet &7'%message'");
                messageProp.setProperty("tweet_too_short", "%prefix &4Could not send tweet: &cYour tweet is too short!");
                // This template uses placeholders with a trailing percent (%id%, %name%, %tweet%),
                // which TweetCommand fills per tweet; the other templates use %prefix, %url,
                // %message and %nextline without one.
                messageProp.setProperty("schem_timeline", "%prefix Id=%id% &7%name%: &3%tweet%");
                messageProp.setProperty("help", "%prefix Commands:%nextline&7> &b/Tweet tweet <Tweet> &7| Tweet a tweet%nextline&7> &b/Tweet timeline &7| get your timeline%nextline&7> &b/Tweet retweet <id> &7| Retweet other tweets");
                messageProp.setProperty("error_all", "%prefix &cAn error occurred, please contact an admin!");
                messageProp.setProperty("success_retweet", "%prefix &aSuccessful retweeted post!");
                messageProp.store(output, null);
            }
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The read phase runs even if writing the defaults failed; an IOException here skips the
        // message setup and leaves every Messages entry at its previous value.
        try {

            input = new FileInputStream("config.properties");
            prop.load(input);

            consumer_key = prop.getProperty("consumer_key");
            consumer_secret = prop.getProperty("consumer_secret");
            // Boolean.valueOf yields true only for "true" in any letter case; any other value, or
            // a missing key, gives false.
            use_own = Boolean.valueOf(prop.getProperty("use_own_key"));

            db = prop.getProperty("mysql_db");
            host = prop.getProperty("mysql_host");
            pass = prop.getProperty("mysql_pass");
            user = prop.getProperty("mysql_user");
            port = prop.getProperty("mysql_port");




            // Loaded into the same Properties object as the config, so message keys are merged
            // into it and are looked up by name from there.
            input = new FileInputStream("messages.properties");
            prop.load(input);

            // The '&' codes are translated before the placeholder pass below, so the prefix that
            // gets inserted is already colored.
            String  error = ChatColor.translateAlternateColorCodes('&', prop.getProperty("error"));
            String  open_url = ChatColor.translateAlternateColorCodes('&', prop.getProperty("open_url"));
            String  prefix = ChatColor.translateAlternateColorCodes('&', prop.getProperty("prefix"));
            String  success = ChatColor.translateAlternateColorCodes('&', prop.getProperty("success"));
            String  type_pin = ChatColor.translateAlternateColorCodes('&', prop.getProperty("type_pin"));
            String  unavailable_pin = ChatColor.translateAlternateColorCodes('&', prop.getProperty("unavailable_pin"));
            String  url = ChatColor.translateAlternateColorCodes('&', prop.getProperty("url"));
            String  tweet_success = ChatColor.translateAlternateColorCodes('&', prop.getProperty("tweet_success"));
            String  tweet_too_short = ChatColor.translateAlternateColorCodes('&', prop.getProperty("tweet_too_short"));
            String  schem_timeline = ChatColor.translateAlternateColorCodes('&', prop.getProperty("schem_timeline"));
            String  help = ChatColor.translateAlternateColorCodes('&', prop.getProperty("help"));
            String error_all = ChatColor.translateAlternateColorCodes('&', prop.getProperty("error_all"));
            String  success_retweet = ChatColor.translateAlternateColorCodes('&', prop.getProperty("success_retweet"));

            // The add order fixes the indices 0 to 12 that the setMessage calls below rely on;
            // adding or reordering a message means changing both lists together.
            List<String> stringList = new ArrayList<>();
            stringList.add(error);
            stringList.add(open_url);
            stringList.add(prefix);
            stringList.add(success);
            stringList.add(type_pin);
            stringList.add(unavailable_pin);
            stringList.add(url);
            stringList.add(tweet_success);
            stringList.add(tweet_too_short);
            stringList.add(schem_timeline);
            stringList.add(help);
            stringList.add(error_all);
            stringList.add(success_retweet);

            // Replace Variables
            for (int id = 0; id < stringList.size(); id++) {
                // For example, the default type_pin "%prefix Enter the PIN(if aviailable)" becomes
                // the translated prefix "§bTwitter §7>" followed by " Enter the PIN(if
                // aviailable)", and each %nextline in help becomes a newline, so help prints as
                // several lines.
                String string = stringList.get(id);

                string = string.replace("%prefix", prefix);
                string = string.replace("%nextline", "\n");
                stringList.set(id, string);
            }

            // Set Messages
            Messages.ERROR.setMessage(stringList.get(0));
            // Index 1 is open_url, which follows error at index 0; each index here must match its
            // position in the add sequence above.
            Messages.OPEN_URL.setMessage(stringList.get(1));
            Messages.PREFIX.setMessage(stringList.get(2));
            Messages.SUCCESS.setMessage(stringList.get(3));
            Messages.TYPE_PIN.setMessage(stringList.get(4));
            Messages.UNAVAILABLE_PIN.setMessage(stringList.get(5));
            Messages.URL.setMessage(stringList.get(6));
            Messages.TWEET_SUCCESS.setMessage(stringList.get(7));
            Messages.TWEET_TOO_SHORT.setMessage(stringList.get(8));
            Messages.SCHEM_TIMELINE.setMessage(stringList.get(9));
            Messages.HELP.setMessage(stringList.get(10));
            Messages.ERROR_ALL.setMessage(stringList.get(11));

            Messages.SUCCESS_RETWEET.setMessage(stringList.get(12));

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Needs the connection fields from initConfig; it creates the table and then starts the
     * periodic connection check.
     */
    private void initSQL() {
        mySQL = new AsyncMySQL(host, port, user, pass, db);
        // IF NOT EXISTS leaves an existing Profiles table and its rows untouched on later enables;
        // a row pairs a uuid with a token and a token secret.
        mySQL.update("CREATE TABLE IF NOT EXISTS Profiles (uuid VARCHAR(200), token VARCHAR(200), tokensecret VARCHAR(200));");
        startRefreshing();
    }


    //refresh mysql connection
    private void startRefreshing() {
        // Runs off the main thread with a 200-tick delay and a 600-tick period, so at 20 ticks per
        // second the first check comes after 10 s and then repeats every 30 s.
        new BukkitRunnable() {
            @Override
            public void run() {
                     mySQL.getMySQL().checkConnection();

            }
        }.runTaskTimerAsynchronously(this, 200, 600);
    }






    //getter
     public AsyncMySQL getMySQL() {
         return mySQL;
     }
    /**
     * Reaches the JDBC Connection through the wrapper that AsyncMySQL holds, so it requires
     * initSQL to have run.
     */
    public Connection getConnection() {
        return mySQL.getMySQL().getConnection();
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }
    public ProfileManager getProfileManager() {
        return profileManager;
    }
    public String getPrefix() {
        return prefix;
    }
    public String getConsumer_key() {
        return consumer_key;
    }
    public String getConsumer_secret() {
        return consumer_secret;
    }
    public boolean isUse_own() {
        return use_own;
    }

    //enums
    public enum Messages {
        /**
         * Every constant starts with an empty text and is filled by initConfig; getMessage returns
         * "" until then, or if initConfig's read phase fails.
         */
        PREFIX(""),
        OPEN_URL(""),
        URL(""),
        TYPE_PIN(""),
        UNAVAILABLE_PIN(""),
        ERROR(""),
        TWEET_TOO_SHORT(""),
        TWEET_SUCCESS(""),
        SCHEM_TIMELINE(""),
        HELP(""),
        ERROR_ALL(""),
        SUCCESS_RETWEET(""),
        SUCCESS("");

        /**
         * Mutable and shared server-wide, because each enum constant is a single instance.
         */
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        private Messages(String message) {
            this.message = message;
        }
    }


}
