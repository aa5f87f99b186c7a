package games.brennan.dungeontrain.client.live;

import com.google.gson.JsonParser;

import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The watched channel and whether it is live, refreshed from the relay in the background so the tick never waits.
 */
public final class LiveStatusPoller {

    private static final long REFRESH_MS = 10_000L;

    /** A channel's status. */
    public record Status(boolean live) {}

    private static volatile Status last = new Status(false);
    private static volatile String lastChannel = "";
    private static volatile long fetchedMs;
    private static final AtomicBoolean inFlight = new AtomicBoolean();

    private LiveStatusPoller() {}

    /** The watched channel: the {@code liveChannel} client setting. */
    public static String channel() {
        return ClientDisplayConfig.get("liveChannel", "");
    }

    /** The watched channel's last known status; starts a refresh every {@link #REFRESH_MS}. */
    public static Status wanted() {
        String channel = channel();
        long now = System.currentTimeMillis();
        if (!channel.equals(lastChannel)) {
            // Another channel: what was known no longer applies.
            lastChannel = channel;
            last = new Status(false);
            fetchedMs = 0;
        }
        if (!channel.isEmpty() && now - fetchedMs >= REFRESH_MS && inFlight.compareAndSet(false, true)) {
            fetchedMs = now;
            LiveFeedClient.get(LiveFeedClient.viewerBase(channel) + "/status").thenAccept(r -> {
                try {
                    if (channel.equals(lastChannel)) last = new Status(r.ok()
                            && JsonParser.parseString(r.body()).getAsJsonObject().get("live").getAsBoolean());
                } catch (RuntimeException e) {
                    last = new Status(false);
                } finally {
                    inFlight.set(false);
                }
            });
        }
        return last;
    }
}
