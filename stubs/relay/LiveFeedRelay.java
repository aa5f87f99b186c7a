// Stand-in for the live feed relay, an outside server that cannot be had here: real HTTP on the loopback
// address, everything in memory. It answers what the mod's LiveFeedClient sends and takes the viewers' side
// by POST as well, so curl or a test can play the viewers. Each path starts with the feed: nothing for the
// streamer's own channel, or /channel/NAME.
//   GET  /chat?after=N     the page after cursor N (-1: the tail alone)
//   POST /chat/send        a line: {"uuid","name","content"}, or {"poll":{...}}, or {"logRequest":{"id","target"}}
//   POST /chat/delete      {"line":N}            POST /chat/react  {"line":N,"emoji","name"}
//   POST /chat/join        {"uuid","name","canReceive"}   POST /chat/gift {"target","from","item"}
//   POST /moment           needs "Authorization: Bearer TOKEN"      GET|POST /status  {"live":true|false}
//   POST /log/ID, GET /log/ID   uploaded logs
package relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class LiveFeedRelay {
    private final HttpServer server;
    private final String ownChannel;
    private final String token;
    private final Map<String, Feed> feeds = new ConcurrentHashMap<>();
    private final Map<String, String> logs = new ConcurrentHashMap<>();
    private final List<JsonObject> moments = new CopyOnWriteArrayList<>();

    /** One channel: every change is an event numbered from one counter. */
    private static final class Feed {
        long seq;
        boolean live;
        final List<JsonObject> events = new ArrayList<>();

        JsonObject add(String type, JsonObject body) {
            body.addProperty("seq", ++seq);
            body.addProperty("type", type);
            if (type.equals("gift")) body.addProperty("id", "g" + seq);
            events.add(body);
            JsonObject answer = new JsonObject();
            answer.addProperty("seq", seq);
            return answer;
        }

        JsonObject page(long after) {
            if (after < 0) after = seq;
            JsonObject page = new JsonObject();
            page.addProperty("seq", seq);
            Map<String, JsonArray> byType = new LinkedHashMap<>();
            for (String type : List.of("lines", "deleted", "reactions", "joins", "gifts")) {
                byType.put(type, new JsonArray());
                page.add(type, byType.get(type));
            }
            Map<Long, JsonObject> reactions = new LinkedHashMap<>();
            for (JsonObject e : events) {
                boolean fresh = e.get("seq").getAsLong() > after;
                switch (e.get("type").getAsString()) {
                    case "send" -> { if (fresh) byType.get("lines").add(e); }
                    case "delete" -> { if (fresh) byType.get("deleted").add(e.get("line")); }
                    case "join" -> { if (fresh) byType.get("joins").add(e); }
                    case "gift" -> { if (fresh) byType.get("gifts").add(e); }
                    case "react" -> {
                        // A line's whole reaction list, whenever one of them is new.
                        JsonObject r = reactions.computeIfAbsent(e.get("line").getAsLong(), line -> {
                            JsonObject o = new JsonObject();
                            o.addProperty("line", line);
                            o.add("list", new JsonArray());
                            return o;
                        });
                        r.getAsJsonArray("list").add(e.get("emoji"));
                        r.add("event", e.get("name"));
                        if (fresh) r.addProperty("fresh", true);
                    }
                    default -> { }
                }
            }
            reactions.values().stream().filter(r -> r.remove("fresh") != null).forEach(byType.get("reactions")::add);
            return page;
        }
    }

    public LiveFeedRelay(int port, String ownChannel, String token) throws IOException {
        this.ownChannel = ownChannel;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "relay");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The moments shared so far. */
    public List<JsonObject> moments() {
        return moments;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String channel = ownChannel;
        if (path.startsWith("/channel/") && path.indexOf('/', 9) > 0) {
            channel = path.substring(9, path.indexOf('/', 9));
            path = path.substring(path.indexOf('/', 9));
        }
        String own = ownChannel;
        Feed feed = feeds.computeIfAbsent(channel, name -> {
            Feed f = new Feed();
            f.live = name.equals(own);
            return f;
        });
        boolean post = ex.getRequestMethod().equals("POST");
        int status = 200;
        JsonElement answer = new JsonObject();
        try {
            JsonObject body = post ? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject() : null;
            synchronized (feed) {
                if (!post && path.equals("/chat")) {
                    String query = ex.getRequestURI().getQuery();
                    answer = feed.page(Long.parseLong(query == null ? "-1" : query.replace("after=", "")));
                } else if (post && path.startsWith("/chat/")
                        && List.of("send", "delete", "react", "join", "gift").contains(path.substring(6))) {
                    answer = feed.add(path.substring(6), body);
                    System.out.println("[relay] " + channel + " " + path + " " + body);
                } else if (path.equals("/status")) {
                    if (post) feed.live = body.get("live").getAsBoolean();
                    answer.getAsJsonObject().addProperty("live", feed.live);
                } else if (post && path.equals("/moment")) {
                    if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                        status = 401;
                    } else {
                        moments.add(body);
                        System.out.println("[relay] moment " + body.get("kind") + " " + body.get("title"));
                    }
                } else if (path.startsWith("/log/")) {
                    if (post) logs.put(path.substring(5), body.get("log").getAsString());
                    else if (logs.containsKey(path.substring(5))) answer.getAsJsonObject().addProperty("log", logs.get(path.substring(5)));
                    else status = 404;
                } else {
                    status = 404;
                }
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
