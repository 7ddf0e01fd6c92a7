/*
 * Reads and writes players' Twitter access tokens in a Profiles table through the plugin's shared
 * JDBC connection, keyed by the UUID's string form. isRegistered checks whether a row exists,
 * loadAccessToken reads the token and the secret in two separate queries, and registerAccesstoken
 * inserts a new row. The two public maps hold each player's pending request token and the Twitter
 * client tied to each request token.
 */
package de.zaltador.tweetminecraft.util;

import de.zaltador.tweetminecraft.TweetMinecraft;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TokenManager {

	public HashMap<Player, RequestToken> twitterrequest = new HashMap<Player, RequestToken>();
	public HashMap<RequestToken, Twitter> requesttokentwittermap = new HashMap<RequestToken, Twitter>();

	public AccessToken loadAccessToken(UUID uuid) {

		String token = null;
		try (PreparedStatement ps = TweetMinecraft.getInstance().getConnection().prepareStatement("SELECT token FROM Profiles WHERE uuid = ?")) {
			ps.setString(1, uuid.toString());

			ResultSet rs = ps.executeQuery();
			// If several rows match, the last one read wins; if no row matches, token stays null.
			while (rs.next())
				token = rs.getString(1);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		String tokenSecret = null;
		try (PreparedStatement ps = TweetMinecraft.getInstance().getConnection().prepareStatement("SELECT tokensecret FROM Profiles WHERE uuid = ?")) {
			ps.setString(1, uuid.toString());

			ResultSet rs = ps.executeQuery();
			while (rs.next())
				tokenSecret = rs.getString(1);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		// If no row matches or a query fails, the matching part of the token is null.
		return new AccessToken(token, tokenSecret);
	}
	
	public boolean isRegistered(UUID uuid) {
		try (PreparedStatement ps = TweetMinecraft.getInstance().getConnection().prepareStatement("SELECT * FROM Profiles WHERE uuid = ?")) {
			ps.setString(1, uuid.toString());

			ResultSet rs = ps.executeQuery();
			// A single row is enough to count as registered, and a SQL error counts as not
			// registered.
			while (rs.next())
				return true;
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	public void registerAccesstoken(UUID uuid, AccessToken accessToken) {
		PreparedStatement statement = null;
		try {
			// Always inserts, so a second call for the same UUID adds another row unless the table
			// rejects it.
			statement = TweetMinecraft.getInstance().getConnection().prepareStatement("INSERT INTO Profiles (uuid, token, tokensecret) VALUES (?, ?, ?)");
			statement.setString(1, uuid.toString());
			statement.setString(2, accessToken.getToken());
			statement.setString(3, accessToken.getTokenSecret());

			statement.executeUpdate();

			statement.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
