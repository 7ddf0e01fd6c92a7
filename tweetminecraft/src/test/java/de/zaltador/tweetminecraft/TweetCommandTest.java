package de.zaltador.tweetminecraft;

import static de.zaltador.tweetminecraft.TestServer.*;
import static de.zaltador.tweetminecraft.TweetMinecraft.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TweetCommandTest {

    @Before
    public void startServer() throws Exception {
        start();
    }

    // a line of the timeline alice reads
    private static String timeline(int id, String name, String tweet) {
        // The %tweet%, %name% and %id% placeholders are filled, so timeline(1, "alice", "hi") is
        // the first line alice is sent for her own status "hi".
        return sent("alice", SCHEM_TIMELINE.getMessage().replace("%tweet%", tweet)
                .replace("%name%", name).replace("%id%", String.valueOf(id)));
    }

    @Test
    public void linkStoresTheTokenAndCancelsThePinLine() throws Exception {
        assertEquals(sent("alice", SUCCESS.getMessage()), link("alice"));
        assertEquals(sent("bob", SUCCESS.getMessage()), link("bob"));
        // Each link stores one profile row, so two linked players give a count of 2.
        assertEquals(2, profiles());
    }

    @Test
    public void linkRefusesAnEmptyLineAndDropsTheRequestOnAWrongPin() throws Exception {
        said("join alice", "alice /tweet");
        // "alice " reaches the server as an empty chat line while a PIN is awaited; it is answered
        // with UNAVAILABLE_PIN only, so no chat line is printed.
        assertEquals(sent("alice", UNAVAILABLE_PIN.getMessage()), said("alice "));
        assertTrue(said("alice 123").startsWith(sent("alice", ERROR.getMessage())));
        // The same line now prints as ordinary chat, which shows that the wrong PIN above dropped
        // the pending request.
        assertEquals("<alice> 123\n", said("alice 123"));
        assertEquals(0, profiles());
    }

    @Test
    public void linkAndRejoinWithOwnKey() throws Exception {
        start("use_own_key=true", "consumer_key=own-key", "consumer_secret=own-secret");
        link("alice");
        // After the rejoin the tweet must go out with the stored token; the replacement API
        // answers 401 if the consumer key differs from the one the token was issued for.
        said("quit alice", "join alice", "alice /tweet tweet with own key");
        assertTrue(said("alice /tweet timeline").contains(timeline(1, "alice", "with own key")));
    }

    @Test
    public void rejoinIsLinkedFromTheStoredTokenAndQuitLogsOut() throws Exception {
        link("alice");
        said("quit alice");
        // Quitting empties the in-memory twitters, yet alice still gets HELP rather than a link
        // URL, so her link is read back from the stored profile; bob, never linked, gets OPEN_URL.
        assertTrue(TweetMinecraft.getInstance().getProfileManager().twitters.isEmpty());
        assertEquals(sent("alice", HELP.getMessage()), said("join alice", "alice /tweet"));
        assertTrue(said("join bob", "bob /tweet").startsWith(sent("bob", OPEN_URL.getMessage())));
    }

    @Test
    public void helpForALinkedPlayerAndNothingForTheConsole() throws Exception {
        link("alice");
        assertEquals(sent("alice", HELP.getMessage()), said("alice /tweet"));
        // The console sending /tweet gets no output at all.
        assertEquals("", said("/tweet"));
    }

    @Test
    public void tweetPostsTheWordsAndRefusesNone() throws Exception {
        link("alice");
        // This template's placeholder is "%message", with no closing percent sign.
        assertEquals(sent("alice", TWEET_SUCCESS.getMessage().replace("%message", "first tweet")), said("alice /tweet tweet first tweet"));
        said("alice /tweet tweet second tweet");
        assertEquals(sent("alice", TWEET_TOO_SHORT.getMessage()), said("alice /tweet tweet"));
        // The newest status is numbered 1, so the second tweet comes first.
        assertTrue(said("alice /tweet timeline").startsWith(timeline(1, "alice", "second tweet") + timeline(2, "alice", "first tweet")));
    }

    @Test
    public void timelineListsNewestFirstWithTheAuthors() throws Exception {
        link("alice");
        link("bob");
        said("bob /tweet tweet from bob", "alice /tweet tweet from alice");
        assertTrue(said("alice /tweet timeline").startsWith(timeline(1, "alice", "from alice") + timeline(2, "bob", "from bob")));
    }

    @Test
    public void retweetTakesANumberOfTheLastTimeline() throws Exception {
        link("alice");
        link("bob");
        said("bob /tweet tweet worth a retweet");
        String error = sent("alice", ERROR_ALL.getMessage());
        // Retweet numbers refer to the last timeline the player read; before any is read, "1"
        // fails.
        assertEquals(error, said("alice /tweet retweet 1"));
        said("alice /tweet timeline");
        // A missing number, a non-numeric one and one beyond the timeline each give ERROR_ALL.
        assertEquals(error + error + error, said("alice /tweet retweet", "alice /tweet retweet one", "alice /tweet retweet 9999"));
        // Number 1 is bob's status, the newest in the timeline read just above.
        assertEquals(sent("alice", SUCCESS_RETWEET.getMessage()), said("alice /tweet retweet 1"));
        assertTrue(said("alice /tweet timeline").startsWith(timeline(1, "alice", "RT @bob: worth a retweet")));
    }
}
