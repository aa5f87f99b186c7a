/*
 * Drives the live chat bridge end to end on the game event bus against a local LiveFeedRelay:
 * viewers' posts go to the relay over HTTP, then the test pumps client ticks until the bridge's
 * effects show in the HUD chat, the relay feed or its log store. One relay, one go-live and one
 * connected bridge are set up in start and shared by every test, so a test that disconnects the
 * bridge must reconnect it before it ends. The last two tests call the rule and parsing helpers
 * directly and need no ticking.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import relay.LiveFeedRelay;

/** Jobs 1–3 through the game bus, against the relay stand-in. */
class LiveChatBridgeTest {

    /**
     * ME is the signed-in player; OTHER is a second online player, named Bob below, whose relay
     * posts must not be echoed to the HUD.
     */
    static final UUID ME = UUID.fromString("11111111-2222-3333-4444-555555555555");
    static final UUID OTHER = UUID.fromString("99999999-2222-3333-4444-555555555555");
    static final Minecraft mc = Minecraft.getInstance();
    static LiveFeedRelay relay;

    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        // The relay's address comes from relay.url(), and the property is set before going live so
        // the bridge and the viewer and feed helpers all use this relay.
        relay = new LiveFeedRelay(0, "stream", "tok");
        System.setProperty("dungeontrain.relay", relay.url());
        mc.gameDirectory = game.toFile();
        mc.user = new User("Me", ME);
        mc.player = new LocalPlayer();
        mc.level = new ClientLevel();
        mc.connection = new ClientPacketListener();
        // mirrorsTheFeedIntoTheHud expects relay posts that match either online entry, by uuid or
        // by name, to stay out of the HUD.
        mc.connection.getOnlinePlayers().add(new PlayerInfo(new GameProfile(ME, "Me")));
        mc.connection.getOnlinePlayers().add(new PlayerInfo(new GameProfile(OTHER, "Bob")));
        NeoForge.EVENT_BUS.register(LiveChatBridge.class);
        LiveStreamController.get().goLive("tok");
        tickUntil(LiveChatBridge::connected);
        tickUntil(() -> false, 500); // the first page only fixes the cursor at the tail
    }

    @AfterAll
    static void stop() {
        // The disconnect wait is not asserted: after one second teardown goes on and stops the
        // relay regardless.
        LiveStreamController.get().stop();
        mc.player = null;
        tickUntil(() -> !LiveChatBridge.connected(), 1000);
        relay.stop();
    }

    /**
     * Pumps the client as the game loop would: queued main-thread tasks first, then a post-tick
     * event, every 20 ms, until done holds or ms elapse. It returns the condition's value after
     * the loop, so a condition that turns true on the last pass still counts; with () -> false it
     * simply ticks for the whole span.
     */
    static boolean tickUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            mc.runAllTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return done.getAsBoolean();
    }

    static void tickUntil(BooleanSupplier done) {
        assertTrue(tickUntil(done, 8000));
    }

    /**
     * Posts JSON as a viewer to a relay path, with null as the second argument, and fails the test
     * unless the relay accepts it.
     */
    static void viewer(String path, String json) {
        assertTrue(LiveFeedClient.post(DungeonTrain.relayBaseUrl() + path, null, json).join().ok());
    }

    static List<String> hud() {
        return mc.gui.getChat().shown();
    }

    /**
     * Reads the whole feed from cursor 0, so lines left by earlier tests are included; this is how
     * outbound sends are checked.
     */
    static List<String> feed() {
        return LiveFeedClient.parseChat(LiveFeedClient.chat(DungeonTrain.relayBaseUrl(), 0).join()).lines().stream()
                .map(LiveFeedClient.ChatLine::content).toList();
    }

    @Test
    void mirrorsTheFeedIntoTheHud() throws Exception {
        assertTrue(hud().contains("Live chat connected (Options > Dungeon Train > Live)"));
        Files.createDirectories(game.resolve("logs"));
        Files.writeString(game.resolve("logs/latest.log"), "the log");
        long seq = LiveFeedClient.parseChat(LiveFeedClient.chat(DungeonTrain.relayBaseUrl(), -1).join()).seq();
        viewer("/chat/send", "{\"uuid\":\"aa\",\"name\":\"Ann\",\"content\":\"hi all\"}");
        // The uuid goes without hyphens; this post by OTHER's uuid and the next by Bob's name must
        // not reach the HUD, as checked below.
        viewer("/chat/send", "{\"uuid\":\"" + OTHER.toString().replace("-", "") + "\",\"name\":\"B\",\"content\":\"x\"}");
        viewer("/chat/send", "{\"name\":\"Bob\",\"content\":\"y\"}");
        // The bridge answers a log request by uploading latest.log, which is why the file is
        // written above and later read back from /log/L1.
        viewer("/chat/send", "{\"logRequest\":{\"id\":\"L1\"}}");
        viewer("/chat/gift", "{\"target\":\"" + ME.toString().replace("-", "") + "\",\"from\":\"Ann\",\"item\":\"a cake\"}");
        viewer("/chat/react", "{\"line\":" + (seq + 1) + ",\"emoji\":\"<3\",\"name\":\"Cy\"}");
        // The gift and reaction lines are asserted right after without waiting, so they are
        // expected in the same delivery as Ann's line.
        tickUntil(() -> hud().contains("[Live] <Ann> hi all"));
        assertTrue(hud().contains("[Live] Ann offers you a cake on 's stream"));
        assertTrue(hud().contains("[Live] Cy reacted to \"hi all\": <3"));
        assertFalse(hud().stream().anyMatch(l -> l.endsWith("> x") || l.endsWith("> y")));
        tickUntil(() -> LiveFeedClient.get(DungeonTrain.relayBaseUrl() + "/log/L1").join().body().contains("the log"));
        // Deleting the line on the relay must remove it from the HUD, not only stop it repeating.
        viewer("/chat/delete", "{\"line\":" + (seq + 1) + "}");
        tickUntil(() -> !hud().contains("[Live] <Ann> hi all"));
    }

    @Test
    void sendsTypedLinesAndVotes() {
        viewer("/chat/send", "{\"poll\":{\"id\":\"p1\",\"open\":true,\"options\":[\"left\",\"right\"]}}");
        // The poll arrives through the feed like chat, so the vote opens only after a tick
        // delivers it.
        tickUntil(LiveTakeoverChat::voteOpen);
        // Typing an option while the vote is open is consumed rather than sent to the game; the
        // match ignores case, as LEFT is recorded as !vote left.
        assertTrue(NeoForge.EVENT_BUS.post(new ClientChatEvent("LEFT")).isCanceled());
        tickUntil(() -> feed().contains("!vote left"));
        tickUntil(() -> false, 1100);
        // Commands pass through to the game and are not forwarded, which the final check confirms.
        assertFalse(NeoForge.EVENT_BUS.post(new ClientChatEvent("/help")).isCanceled());
        NeoForge.EVENT_BUS.post(new ClientChatEvent("  good run  "));
        tickUntil(() -> feed().contains("good run"));
        assertFalse(feed().contains("/help"));
    }

    @Test
    void hidesVoidWhispersOnlyWhileConnected() throws Exception {
        // The whisper is built from the VOID_WHISPER translation key, so it is recognised by key;
        // a plain literal is let through.
        Component whisper = Component.translatable(LiveChatRules.VOID_WHISPER, "Ann", "hi");
        // The boolean is the overlay flag: the whisper as a chat line is hidden while connected,
        // the same whisper as an overlay is not.
        assertTrue(NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(whisper, false)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(whisper, true)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(Component.literal("hi"), false)).isCanceled());
        // Kid mode takes access away: the bridge disconnects and whispers pass again.
        Files.createDirectories(game.resolve("config"));
        // Writing kidMode=true to the client config takes effect while ticking, with no other
        // call.
        Files.writeString(game.resolve("config/dungeontrain-client.properties"), "kidMode=true");
        tickUntil(() -> !LiveChatBridge.connected());
        assertFalse(NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(whisper, false)).isCanceled());
        Files.delete(game.resolve("config/dungeontrain-client.properties"));
        // Deleting the file restores access; the 500 ms tick that follows matches start, leaving
        // the bridge as the other tests expect it.
        tickUntil(LiveChatBridge::connected);
        tickUntil(() -> false, 500);
    }

    @Test
    void accessRuleAndOutboundFilter() {
        // The five flags are positional; these cases expect the first true and the second false,
        // then either the third, or the fourth and fifth together, to grant access.
        assertTrue(LiveChatRules.granted(true, false, true, false, false));
        assertTrue(LiveChatRules.granted(true, false, false, true, true));
        assertFalse(LiveChatRules.granted(true, false, false, true, false));
        assertFalse(LiveChatRules.granted(true, true, true, false, false));
        assertFalse(LiveChatRules.granted(false, false, true, false, false));
        // Lines starting with a slash and blank lines give null, so they are not sent; others come
        // back trimmed.
        assertNull(LiveChatRules.outbound("/tp 0 0 0"));
        assertNull(LiveChatRules.outbound("   "));
        assertEquals("hi", LiveChatRules.outbound(" hi "));
    }

    @Test
    void feedCounterRestartAndUnreadableAnswers() {
        // A feed number below the cursor, as 3 after 40, counts as a relay restart; an equal
        // number does not.
        assertTrue(LiveChatRules.restarted(40, 3));
        assertFalse(LiveChatRules.restarted(40, 40));
        assertEquals(41, LiveChatRules.nextCursor(40, 41));
        // seq -1 marks an unreadable answer: non-JSON, JSON without seq, or a non-200 status even
        // with a valid body.
        assertEquals(-1, LiveFeedClient.parseChat(new LiveFeedClient.Result(200, "<html>")).seq());
        assertEquals(-1, LiveFeedClient.parseChat(new LiveFeedClient.Result(200, "{\"lines\":[]}")).seq());
        assertEquals(-1, LiveFeedClient.parseChat(new LiveFeedClient.Result(500, "{\"seq\":4}")).seq());
        // Status 0 means no HTTP exchange took place.
        assertEquals(0, LiveFeedClient.chat("http://localhost:1", 0).join().status()); // relay down
        assertEquals(0, LiveFeedClient.chat("", 0).join().status()); // no relay set
        // Gift parsing on such a failed answer yields an empty list rather than throwing.
        assertTrue(LiveFeedClient.parseGiftNotices(new LiveFeedClient.Result(0, "")).gifts().isEmpty());
    }
}
