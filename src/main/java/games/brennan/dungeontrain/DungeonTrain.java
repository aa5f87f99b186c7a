package games.brennan.dungeontrain;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The mod: the class the loader creates when the game starts.
 */
@Mod("dungeontrain")
public final class DungeonTrain {

    private static final Logger LOGGER = LogUtils.getLogger();

    public DungeonTrain() {
        LOGGER.info("[DungeonTrain] loaded; live feed relay at {}", relayBaseUrl());
    }

    /**
     * The streamer's own relay: the {@code dungeontrain.relay} setting (a system property, such as
     * {@code -Ddungeontrain.relay=http://127.0.0.1:8787}) without a trailing slash; empty when unset.
     */
    public static String relayBaseUrl() {
        String url = System.getProperty("dungeontrain.relay", "").strip();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
