package games.brennan.dungeontrain.logrequest;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Answers the live feed's log requests with the game's latest log.
 */
public final class LogRequestClient {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Set<String> ANSWERED = ConcurrentHashMap.newKeySet();

    private LogRequestClient() {}

    /** Uploads {@code logs/latest.log} to the relay under {@code id}, once per id, off the client thread. */
    public static void onLiveRequest(String id) {
        if (id == null || !ANSWERED.add(id)) return;
        Path log = Minecraft.getInstance().gameDirectory.toPath().resolve("logs/latest.log");
        String url = DungeonTrain.relayBaseUrl() + "/log/" + URLEncoder.encode(id, StandardCharsets.UTF_8);
        CompletableFuture.runAsync(() -> {
            try {
                LiveFeedClient.Result r = LiveFeedClient.post(url, null, LiveFeedClient.json("log", Files.readString(log))).join();
                if (!r.ok()) LOGGER.warn("[DungeonTrain] log upload {} failed (status {})", id, r.status());
            } catch (IOException e) {
                LOGGER.warn("[DungeonTrain] log request {}: cannot read {}", id, log);
            }
        });
    }
}
