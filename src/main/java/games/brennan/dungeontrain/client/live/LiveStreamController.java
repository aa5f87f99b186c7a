package games.brennan.dungeontrain.client.live;

import org.jetbrains.annotations.Nullable;

/**
 * This player's side of the live stream: streaming (with the relay's stream token), or watching with the eye.
 */
public final class LiveStreamController {

    private static final LiveStreamController INSTANCE = new LiveStreamController();

    private volatile boolean streaming;
    private volatile String token;
    private volatile boolean eye;

    private LiveStreamController() {}

    public static LiveStreamController get() {
        return INSTANCE;
    }

    public boolean streaming() {
        return streaming;
    }

    @Nullable
    public String streamToken() {
        return token;
    }

    public boolean watchingWithEye() {
        return eye;
    }

    /** Goes live; {@code streamToken} is what the relay issued for sharing moments. */
    public void goLive(@Nullable String streamToken) {
        token = streamToken;
        eye = false;
        streaming = true;
    }

    public void stop() {
        streaming = false;
        token = null;
    }

    public void watchWithEye(boolean watching) {
        eye = watching && !streaming;
    }
}
