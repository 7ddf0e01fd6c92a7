// Replacement for the Twitter API, served on localhost for twitter4j 4.0.7: the OAuth PIN flow
// (request token, authorize, access token) and statuses/update, statuses/home_timeline and
// statuses/retweet. Accounts, tokens and statuses are kept in memory.
// Run: java -cp stubs.jar twitterapi.TwitterApi PORT
package twitterapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TwitterApi {

    // a request or access token: issued for one consumer key, for one account once granted
    private static class Token {
        final String secret = UUID.randomUUID().toString();
        final String consumerKey;
        String account;
        String pin;

        Token(String consumerKey, String account) {
            this.consumerKey = consumerKey;
            this.account = account;
        }
    }

    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final List<JSONObject> statuses = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public TwitterApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only parameters are read and oauth_signature is never checked, unlike Twitter, which
        // rejects a request with a wrong signature.
        parse(authorization == null ? null : authorization.substring("OAuth ".length()), ",", params);
        parse(exchange.getRequestURI().getRawQuery(), "&", params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                body.write(b);
            }
            parse(body.toString("UTF-8"), "&", params);
        }
        String path = exchange.getRequestURI().getPath();
        String consumerKey = params.get("oauth_consumer_key");
        Token token = requestTokens.get(params.get("oauth_token"));
        Object reply;
        int code = 200;
        if (path.equals("/oauth/request_token") && consumerKey != null) {
            reply = issue(requestTokens, new Token(consumerKey, null)) + "&oauth_callback_confirmed=true";
        } else if (path.equals("/oauth/authorize") && token != null) {
            // Access is granted at once with no sign-in page, and screen_name picks or creates the
            // account, unlike Twitter's interactive authorize page.
            token.account = params.getOrDefault("screen_name", "user" + (users.size() + 1));
            users.computeIfAbsent(token.account, name -> new JSONObject().put("id", users.size() + 1).put("name", name).put("screen_name", name));
            token.pin = String.valueOf(1000000 + random.nextInt(9000000));
            reply = "Access granted to @" + token.account + ". PIN: " + token.pin;
        } else if (path.equals("/oauth/access_token") && token != null && token.pin != null
                && token.pin.equals(params.get("oauth_verifier")) && token.consumerKey.equals(consumerKey)) {
            requestTokens.remove(params.get("oauth_token"));
            reply = issue(accessTokens, new Token(consumerKey, token.account))
                    + "&user_id=" + users.get(token.account).get("id") + "&screen_name=" + token.account;
        } else if ((token = accessTokens.get(params.get("oauth_token"))) == null || !token.consumerKey.equals(consumerKey)) {
            code = 401;
            reply = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
        } else if (path.equals("/1.1/statuses/update.json") && params.containsKey("status")) {
            reply = post(token.account, params.get("status"), null);
        } else if (path.equals("/1.1/statuses/home_timeline.json")) {
            // Every stored status is returned, unlike Twitter's home timeline, which holds only
            // the user and followed accounts, 20 by default.
            reply = new JSONArray(statuses);
        } else if (path.matches("/1\\.1/statuses/retweet/\\d+\\.json")) {
            long id = Long.parseLong(path.substring("/1.1/statuses/retweet/".length(), path.length() - ".json".length()));
            JSONObject original = statuses.stream().filter(status -> status.getLong("id") == id).findFirst().orElse(null);
            code = original == null ? 404 : 200;
            // Retweeting the same status again makes another retweet here, where Twitter refuses
            // it.
            reply = original == null ? "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}"
                    : post(token.account, "RT @" + original.getJSONObject("user").getString("screen_name") + ": " + original.getString("text"), original);
        } else {
            code = 404;
            reply = "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // keeps a new token under a new key; the key and secret as an OAuth reply
    private static String issue(Map<String, Token> tokens, Token token) {
        String key = UUID.randomUUID().toString();
        tokens.put(key, token);
        return "oauth_token=" + key + "&oauth_token_secret=" + token.secret;
    }

    // a new status by the account, newest first in the timeline
    private JSONObject post(String account, String text, JSONObject retweetedStatus) {
        // Ids count up from 1 here, unlike Twitter's large, time-based status ids.
        JSONObject status = new JSONObject()
                .put("id", statuses.size() + 1)
                .put("text", text)
                .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()))
                .put("user", users.get(account))
                .putOpt("retweeted_status", retweetedStatus);
        statuses.add(0, status);
        return status;
    }

    // OAuth header (key="value",...) and form or query (key=value&...) parameters
    private static void parse(String text, String separator, Map<String, String> params) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split(separator)) {
            String[] keyValue = pair.trim().split("=", 2);
            if (keyValue.length == 2) {
                params.put(keyValue[0], URLDecoder.decode(keyValue[1].replace("\"", ""), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        TwitterApi api = new TwitterApi(Integer.parseInt(args[0]));
        System.out.println("Twitter API replacement on http://localhost:" + api.getPort() + "/");
    }
}
