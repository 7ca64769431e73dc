/*
 * Replacement for the SDK's two servers, which can't be had here: the collector and the in-app
 * message server, in one small HTTP server on loopback (the JDK's com.sun.net.httpserver).
 * The launcher and the tests start it and point the SDK at it with the system properties
 * pyze.api.url and pyze.inapp.url.
 *
 * Collector, at "/": a POST with the class in header "t" and a JSON body is kept for the
 * starter to read and answered 200; a body whose "pak" is not the served key gets 401.
 * In-app, under "/api/inapp/": messages come from inapp-messages.json beside this server's data;
 * "count/" answers how many this paid has not fetched, "newUnFetched/" hands those over and
 * counts them as fetched, "getmessage/" answers one message by mid (404 when unknown).
 * "/images/" serves the data folder's images.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsServer {

    /** One post that the collector received. */
    public static class Post {
        public final String className;
        public final JSONObject json;

        Post(String className, JSONObject json) {
            this.className = className;
            this.json = json;
        }

        @Override
        public String toString() {
            return className + " " + json;
        }
    }

    private final HttpServer server;
    private final String appKey;
    private final JSONArray messages;
    private final List<Post> posts = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> fetchedByPaid = new ConcurrentHashMap<>();

    private AnalyticsServer(String appKey) throws IOException, JSONException {
        this.appKey = appKey;
        this.messages = new JSONObject(new String(resource("inapp-messages.json"), StandardCharsets.UTF_8))
                .getJSONArray("messages");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::collect);
        server.createContext("/api/inapp/", this::inApp);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** Starts the server on a free loopback port, serving the given app key. */
    public static AnalyticsServer start(String appKey) throws IOException, JSONException {
        return new AnalyticsServer(appKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK at this server. */
    public void pointSdkHere() {
        System.setProperty("pyze.api.url", url());
        System.setProperty("pyze.inapp.url", url() + "/api/inapp/");
    }

    public List<Post> posts() {
        return new ArrayList<>(posts);
    }

    /** Forgets the posts and what each paid has fetched. */
    public void clear() {
        posts.clear();
        fetchedByPaid.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void collect(HttpExchange exchange) throws IOException {
        if (!"/".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 404, "{\"code\":404,\"error\":\"not found\"}");
            return;
        }
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (!appKey.equals(body.optString("pak"))) {
                answer(exchange, 401, "{\"code\":401,\"error\":\"unknown app key\"}");
                return;
            }
            posts.add(new Post(exchange.getRequestHeaders().getFirst("t"), body));
            answer(exchange, 200, "{\"code\":200}");
        } catch (JSONException e) {
            answer(exchange, 400, "{\"code\":400,\"error\":\"body is not JSON\"}");
        }
    }

    private void inApp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            boolean knownKey = appKey.equals(request.optString("pak"));
            String paid = request.optString("paid");
            Set<String> fetched = fetchedByPaid.computeIfAbsent(paid, k -> ConcurrentHashMap.newKeySet());
            if (path.endsWith("/count/")) {
                int count = 0;
                for (int i = 0; knownKey && i < messages.length(); i++) {
                    if (!fetched.contains(messages.getJSONObject(i).getString("mid"))) {
                        count++;
                    }
                }
                answer(exchange, 200, new JSONObject().put("count", count).toString());
            } else if (path.endsWith("/newUnFetched/")) {
                JSONArray list = new JSONArray();
                for (int i = 0; knownKey && i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    if (fetched.add(message.getString("mid"))) {
                        list.put(new JSONObject().put("mid", message.getString("mid"))
                                .put("cid", message.getString("cid")).put("title", message.getString("title")));
                    }
                }
                answer(exchange, 200, new JSONObject().put("metadatalist", list).toString());
            } else if (path.endsWith("/getmessage/")) {
                JSONObject message = knownKey ? find(request.optString("mid")) : null;
                if (message == null) {
                    answer(exchange, 404, "{\"error\":\"no such message\"}");
                    return;
                }
                JSONObject templateData = new JSONObject(message.getJSONObject("templateData").toString());
                if (templateData.has("imageSourceURL")) {
                    templateData.put("imageSourceURL", url() + templateData.getString("imageSourceURL"));
                }
                JSONObject payload = new JSONObject().put("mid", message.getString("mid"))
                        .put("cid", message.getString("cid")).put("title", message.getString("title"))
                        .put("msg", message.getString("msg")).put("templateId", message.getString("templateId"))
                        .put("templateData", templateData.toString());
                answer(exchange, 200, new JSONObject().put("payload", payload).toString());
            } else {
                answer(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"body is not JSON\"}");
        }
    }

    private JSONObject find(String mid) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("mid").equals(mid)) {
                return messages.getJSONObject(i);
            }
        }
        return null;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] data = name.contains("/") ? null : resource(name);
        if (data == null) {
            answer(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AnalyticsServer.class.getResourceAsStream("/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
