package games.brennan.dungeontrain.config;

/**
 * The live feed's client settings, in the client settings file: live chat and each moment share on when unset.
 */
public final class LiveFeedClientConfig {

    private LiveFeedClientConfig() {}

    public static boolean liveChat() {
        return on("liveChat");
    }

    public static boolean liveMomentAdvancements() {
        return on("liveMomentAdvancements");
    }

    public static boolean liveMomentPhotos() {
        return on("liveMomentPhotos");
    }

    public static boolean liveMomentBooks() {
        return on("liveMomentBooks");
    }

    private static boolean on(String key) {
        return Boolean.parseBoolean(ClientDisplayConfig.get(key, "true"));
    }
}
