/*
 * Stand-in for the push server: an HTTP server on 127.0.0.1 that keeps topic subscriptions per
 * token. Topic replies: ret 0 done, 1 empty token or bad topic, 3 no topic_sign.token_sign, 4 past
 * 2000 topics for a token. A token cancel drops the tokens' topics.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushServer {
    private static final Pattern TOPIC = Pattern.compile("[A-Za-z0-9\\-_.~%]{1,900}");

    private final Map<String, Set<String>> topics = new HashMap<String, Set<String>>();

    private HttpServer server;

    /**
     * Starts on the given port, 0 for any free one, and returns the bound port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/appdata/v1/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Set<String> topics(String token) {
        return new HashSet<String>(topics.getOrDefault(token, new HashSet<String>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (path.endsWith("/topic/subscribe") || path.endsWith("/topic/unsubscribe")) {
                reply = "{\"ret\":" + topic(request, path.endsWith("/subscribe")) + "}";
            } else if (path.endsWith("/token/cancel")) {
                cancel(request.getJSONArray("tokens"));
                reply = "{\"ret\":0}";
            } else {
                status = 404;
                reply = "{}";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized int topic(JSONObject request, boolean subscribe) {
        String token = request.optString("token");
        String topic = request.optString("topic");
        JSONObject sign = request.optJSONObject("topic_sign");
        if (token.isEmpty() || !TOPIC.matcher(topic).matches()) {
            return 1;
        }
        if (sign == null || sign.optString("token_sign").isEmpty()) {
            return 3;
        }
        Set<String> held = topics.computeIfAbsent(token, key -> new HashSet<String>());
        if (!subscribe) {
            held.remove(topic);
        } else if (held.size() >= 2000 && !held.contains(topic)) {
            return 4;
        } else {
            held.add(topic);
        }
        return 0;
    }

    private synchronized void cancel(JSONArray tokens) throws JSONException {
        for (int i = 0; i < tokens.length(); i++) {
            topics.remove(tokens.getString(i));
        }
    }

    /**
     * Runs the server alone: java pushserver.PushServer [port].
     */
    public static void main(String[] args) throws IOException {
        int port = new PushServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Push server on http://127.0.0.1:" + port);
    }
}
