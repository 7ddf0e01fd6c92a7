package de.zaltador.tweetminecraft;

import static de.zaltador.tweetminecraft.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

import de.zaltador.tweetminecraft.TweetMinecraft.Messages;

public class TweetMinecraftTest {

    @Test
    public void firstStartWritesDefaultsAndEnablesDespitePlaceholderMySQL() throws Exception {
        new File("config.properties").delete();
        new File("messages.properties").delete();
        // With both files deleted this is a first start whose MySQL settings are placeholders such
        // as host "host"; connecting fails with a printed SQL exception, but the plug-in still
        // enables and answers /tweet.
        String printed = enable();
        Properties config = new Properties();
        config.load(new FileInputStream("config.properties"));
        Properties messages = new Properties();
        messages.load(new FileInputStream("messages.properties"));
        assertEquals(8, config.size());
        assertEquals("host", config.getProperty("mysql_host"));
        assertEquals(13, messages.size());
        // The stored message comes back with its "&" colour codes turned into section-sign codes.
        assertEquals("\u00A7bTwitter \u00A77> \u00A7aSuccessfully connected your twitter account with your profile! \nType /tweet to tweet.",
                Messages.SUCCESS.getMessage());
        assertTrue(printed, printed.matches("(?s).*java\\.sql\\.SQL\\w*Exception.*"));
        assertTrue(said("join bob", "bob /tweet").contains(sent("bob", Messages.OPEN_URL.getMessage())));
    }

    @Test
    public void startWithMySQLSettingsCreatesProfiles() throws Exception {
        db.createStatement().executeUpdate("DROP TABLE IF EXISTS Profiles");
        start();
        assertTrue(profilesTableExists());
    }

    @Test
    public void refresherReopensAClosedConnection() throws Exception {
        start();
        TweetMinecraft.getInstance().getConnection().close();
        // This gives the plug-in's refresher 11 seconds to replace the closed connection before it
        // is checked and used for a link.
        Thread.sleep(11000);
        assertTrue(TweetMinecraft.getInstance().getConnection().isValid(1));
        link("carol");
        assertEquals(1, profiles());
    }

    @Test
    public void updateReopensAClosedConnection() throws Exception {
        start();
        TweetMinecraft.getInstance().getConnection().close();
        // The insert goes through AsyncMySQL, which reopens the closed connection before running
        // it; the loop below waits up to 5 seconds for the row.
        TweetMinecraft.getInstance().getMySQL().update("INSERT INTO Profiles (uuid) VALUES ('dave')");
        for (int wait = 0; wait < 50 && profiles() == 0; wait++) {
            Thread.sleep(100);
        }
        assertEquals(1, profiles());
    }
}
