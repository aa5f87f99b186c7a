/*
 * Tests how moments reach the streamer's relay: LiveMoments.onServerSaid forwards a packet only
 * when the share gate allows, which depends on going live with a token and on kid-mode and
 * per-kind settings in the client config. The end-to-end test counts what the relay stored; the
 * others call the gate and the death handover timing directly.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.net.LiveMomentPacket;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.net.relay.LiveFeedClient.MomentKind;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import relay.LiveFeedRelay;

/** Job 4: moments reach the streamer's relay only through the share gate. */
class LiveMomentsTest {

    @TempDir
    Path game;

    @Test
    void sharesMomentsWhileStreamingWithToken() throws Exception {
        LiveFeedRelay relay = new LiveFeedRelay(0, "stream", "tok");
        System.setProperty("dungeontrain.relay", relay.url());
        Minecraft.getInstance().gameDirectory = game.toFile();
        LiveStreamController.get().goLive("tok");
        // The config is written and deleted around the calls so kid mode applies to the book but
        // not to the photo.
        Path config = game.resolve("config/dungeontrain-client.properties");
        Files.createDirectories(config.getParent());
        try {
            Files.writeString(config, "kidMode=true");
            LiveMoments.onServerSaid(new LiveMomentPacket(MomentKind.BOOK, "Kid", "not shared", new byte[0]));
            Files.delete(config);
            LiveMoments.onServerSaid(new LiveMomentPacket(MomentKind.PHOTO, "View", "from the roof", new byte[] {1, 2}));
            long end = System.currentTimeMillis() + 5000;
            while (relay.moments().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            // The extra 200 ms after the first arrival gives a wrongly shared book time to show
            // up, so a count of one proves it was held back.
            Thread.sleep(200);
            assertEquals(1, relay.moments().size());
            // The PNG bytes {1, 2} arrive Base64-encoded as AQI=.
            assertEquals("AQI=", relay.moments().get(0).get("png").getAsString());
            // A token other than tok is refused with 401.
            assertEquals(401, LiveFeedClient.chatMoment(relay.url(), "wrong", MomentKind.BOOK, "t", "e", null)
                    .join().status());
        } finally {
            LiveStreamController.get().stop();
            relay.stop();
        }
    }

    @Test
    void shareGate() throws Exception {
        Minecraft.getInstance().gameDirectory = game.toFile();
        assertTrue(LiveMoments.shouldShare(MomentKind.BOOK, true, "tok", false));
        assertFalse(LiveMoments.shouldShare(MomentKind.BOOK, false, "tok", false));
        assertFalse(LiveMoments.shouldShare(MomentKind.BOOK, true, "", false));
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/dungeontrain-client.properties"), "liveMomentBooks=false");
        assertFalse(LiveMoments.shouldShare(MomentKind.BOOK, true, "tok", false));
        assertTrue(LiveMoments.enabled(MomentKind.ADVANCEMENT));
    }

    @Test
    void deathHandoverWaitsForTheSegmentOrTheFallback() {
        assertEquals(4, LiveDeathHandover.targetSegment(9.5, 4));
        assertEquals(4, LiveDeathHandover.targetSegment(-3, 0));
        LiveDeathHandover gate = new LiveDeathHandover(9.5, 4, 1_000);
        // The gate releases only at the target segment and only once: segment 3 waits, 4 releases,
        // a second 4 does not.
        assertFalse(gate.release(3, 2_000));
        assertTrue(gate.release(4, 2_000));
        assertFalse(gate.release(4, 3_000));
        // The fallback opens 60 seconds after the start time: 61,000 − 1,000 = 60,000 ms is
        // enough, 60,999 is one short.
        assertTrue(LiveDeathHandover.ready(0, 4, 1_000, 61_000));
        assertFalse(LiveDeathHandover.ready(0, 4, 1_000, 60_999));
    }
}
