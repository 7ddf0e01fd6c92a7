package de.zaltador.tweetminecraft;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;

import twitterapi.TwitterApi;

// The plug-in as the Bukkit stand-in loads it, run in target/server against MariaDB (database, user and
// password "tweetminecraft", as .ci/run makes them) and the Twitter API replacement on a free port.
class TestServer {

    /**
     * One buffer takes both stdout and stderr for all tests; each action resets it before reading.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Connection db;
    static Server server;

    static {
        try {
            // Port 0 lets the replacement API choose a free port; twitter4j reads these
            // properties, so they are set before any client is built.
            String url = "http://localhost:" + new TwitterApi(0).getPort();
            System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", url + "/oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", url + "/oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", url + "/oauth/access_token");
            db = DriverManager.getConnection("jdbc:mysql://localhost:3306/tweetminecraft", "tweetminecraft", "tweetminecraft");
            // Autoflush makes anything printed visible in the buffer at once.
            PrintStream print = new PrintStream(out, true, "UTF-8");
            System.setOut(print);
            System.setErr(print);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    // loads and enables the plug-in; returns what it printed
    static String enable() throws Exception {
        out.reset();
        // The path is relative to target/server, the working directory.
        server = new Server(new File("../classes"));
        return out.toString("UTF-8");
    }

    // a start with the MySQL settings and the given ones in config.properties, and no profiles stored
    static void start(String... settings) throws Exception {
        // No messages.properties means no earlier start in this directory, so one enable writes
        // the default files first.
        if (!new File("messages.properties").exists()) {
            enable();
        }
        Properties config = new Properties();
        config.setProperty("consumer_key", "Consumer Key");
        config.setProperty("consumer_secret", "Consumer Secret");
        config.setProperty("use_own_key", "false");
        config.setProperty("mysql_db", "tweetminecraft");
        config.setProperty("mysql_host", "localhost");
        config.setProperty("mysql_pass", "tweetminecraft");
        config.setProperty("mysql_port", "3306");
        config.setProperty("mysql_user", "tweetminecraft");
        for (String setting : settings) {
            // Each setting is "key=value"; anything after a second '=' is lost, so "a=b=c" sets a
            // to b.
            config.setProperty(setting.split("=")[0], setting.split("=")[1]);
        }
        try (OutputStream file = new FileOutputStream("config.properties")) {
            config.store(file, null);
        }
        enable();
        // The table appears asynchronously; this waits up to 50 × 100 ms = 5 s.
        for (int wait = 0; wait < 50 && !profilesTableExists(); wait++) {
            Thread.sleep(100);
        }
        // Emptied on every start so profile counts begin at 0.
        db.createStatement().executeUpdate("DELETE FROM Profiles");
    }

    static boolean profilesTableExists() throws Exception {
        return db.getMetaData().getTables(null, null, "Profiles", null).next();
    }

    static int profiles() throws Exception {
        ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM Profiles");
        rs.next();
        return rs.getInt(1);
    }

    // what the server prints for these player actions
    static String said(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString("UTF-8");
    }

    // a message as the stand-in prints it to a player
    static String sent(String name, String message) {
        // For example sent("bob", "a\nb") gives "[bob] a\n[bob] b\n".
        return "[" + name + "] " + message.replace("\n", "\n[" + name + "] ") + "\n";
    }

    // joins and links a player to the account of that name with the PIN from the authorization URL
    static String link(String name) throws Exception {
        String sent = said("join " + name, name + " /tweet");
        Matcher url = Pattern.compile("http://\\S+").matcher(sent);
        assertTrue(sent, url.find());
        // screen_name picks the account; the first line of the page ends with "PIN: " and the PIN.
        try (Scanner page = new Scanner(new URL(url.group() + "&screen_name=" + name).openStream(), "UTF-8")) {
            return said(name + " " + page.nextLine().replaceAll(".*PIN: ", ""));
        }
    }
}
