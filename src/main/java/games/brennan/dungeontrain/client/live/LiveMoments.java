package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.net.LiveMomentPacket;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import org.slf4j.Logger;

/**
 * The client surface of {@link LiveFeedClient.MomentKind} — forwards a moment reported by the server to the
 * streamer's own relay when it is shareable.
 */
public final class LiveMoments {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static volatile boolean failureLogged;

    private LiveMoments() {}

    /**
     * Forwards one moment packet if {@link #shouldShare} allows it. Fire-and-forget — the first failure of the
     * session is logged.
     */
    public static void onServerSaid(LiveMomentPacket packet) {
        LiveStreamController stream = LiveStreamController.get();
        String token = stream.streamToken();
        if (!shouldShare(packet.kind(), stream.streaming(), token, ClientDisplayConfig.isKidMode())) return;
        // Image bytes are only sent for photo moments with a non-empty payload; every other kind
        // sends null.
        byte[] png = packet.kind() == LiveFeedClient.MomentKind.PHOTO && packet.png().length > 0 ? packet.png() : null;
        // Always the streamer's own relay, never a viewer base, since sharing requires streaming
        // and the stream token.
        LiveFeedClient.chatMoment(DungeonTrain.relayBaseUrl(), token, packet.kind(), packet.title(),
                packet.excerpt(), png).thenAccept(r -> {
                    // Only the first failure per session is logged; this flag is never cleared
                    // here.
                    if (!r.ok() && !failureLogged) {
                        failureLogged = true;
                        LOGGER.warn("[DungeonTrain] live moment share failed (status {}); further failures this session are silent",
                                r.status());
                    }
                });
    }

    /**
     * The forwarding gate: a moment is shared only while streaming, with a stream token held, out of kid mode, and
     * only if its per-moment toggle is on.
     */
    static boolean shouldShare(LiveFeedClient.MomentKind kind, boolean streaming, String token, boolean kid) {
        // A null or empty token blocks sharing even while streaming; kid mode overrides every
        // per-moment toggle.
        if (!streaming || kid || token == null || token.isEmpty()) return false;
        return enabled(kind);
    }

    /** Whether {@code kind}'s per-moment share toggle is on ({@link LiveFeedClientConfig}). */
    public static boolean enabled(LiveFeedClient.MomentKind kind) {
        // The switch covers every kind with no default, so adding a MomentKind without a case here
        // will not compile.
        return switch (kind) {
            case ADVANCEMENT -> LiveFeedClientConfig.liveMomentAdvancements();
            case PHOTO -> LiveFeedClientConfig.liveMomentPhotos();
            case BOOK -> LiveFeedClientConfig.liveMomentBooks();
        };
    }
}
