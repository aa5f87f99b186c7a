package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.client.chat.ChatReactionTracker;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.logrequest.LogRequestClient;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

/**
 * Bridges the live-stream feed's chat, reactions and gift notices into the client's Minecraft chat.
 *
 * <p>Access is decided by {@link LiveChatRules#granted}: the streamer, or a viewer wearing a Vista TV or watching
 * with the eye, with the live-chat setting on and kid mode off. Polls the feed every 3 s incrementally from
 * {@link #base}, echoes each shown line into the chat HUD and removes lines the feed reports as deleted. The same poll
 * carries gift offers addressed to this player.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveChatBridge {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final long POLL_MS = 3_000L;
    private static final long SEND_GAP_MS = 1_000L;

    private static volatile boolean connected;
    private static volatile long cursor = -1L;
    private static volatile long lastPollMs;
    private static volatile long lastSendMs;
    private static volatile boolean sendFailureLogged;
    private static final AtomicBoolean inFlight = new AtomicBoolean();
    private static final LiveChatSignatures signatures = new LiveChatSignatures();

    private LiveChatBridge() {}

    /** True while this client mirrors the channel's live chat into its own HUD. */
    public static boolean connected() {
        return connected;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // Leaving the world drops all state, including the send-failure latch, not just the
            // connection.
            if (connected) reset();
            return;
        }

        boolean streaming = LiveStreamController.get().streaming();
        boolean wearingTv = !streaming && (TvItems.isTv(mc.player.getItemBySlot(EquipmentSlot.HEAD))
                || LiveStreamController.get().watchingWithEye());
        boolean setting = LiveFeedClientConfig.liveChat();
        boolean kid = ClientDisplayConfig.isKidMode();
        // Short-circuits so the live-status lookup only runs when every cheaper condition already
        // holds.
        boolean someoneLive = wearingTv && setting && !kid && LiveStatusPoller.wanted().live();
        if (!LiveChatRules.granted(setting, kid, streaming, wearingTv, someoneLive)) {
            if (connected) disconnect();
            return;
        }
        if (!connected) connect(mc, wearingTv);

        long now = System.currentTimeMillis();
        // At most one poll in flight and one every POLL_MS; the time check comes first so
        // compareAndSet is only tried once the interval has passed.
        if (now - lastPollMs < POLL_MS || !inFlight.compareAndSet(false, true)) return;
        lastPollMs = now;
        // The callback runs on the client thread (mc as executor), so chat and cursor updates
        // never race the tick; inFlight is cleared before anything else so a failed delivery
        // cannot stall polling.
        LiveFeedClient.chat(base(streaming), cursor).thenAcceptAsync(r -> {
            inFlight.set(false);
            if (!connected) return; // left mid-flight — discard
            deliver(mc, LiveFeedClient.parseChat(r), LiveFeedClient.parseGiftNotices(r));
        }, mc).exceptionally(t -> { inFlight.set(false); return null; });
    }

    @SubscribeEvent
    public static void onClientChat(ClientChatEvent event) {
        if (!connected) return;
        String content = LiveChatRules.outbound(event.getMessage());
        if (content == null) return;
        // While a takeover vote is open, a vote answer is cast instead of being sent to the feed.
        String vote = LiveTakeoverChat.voteOpen() ? LiveTakeoverChat.voteOf(content) : null;
        if (vote != null) {
            // Cancelling keeps the vote answer out of normal chat as well as off the feed.
            event.setCanceled(true);
            LiveTakeoverChat.vote(vote);
            return;
        }
        send(content);
    }

    /**
     * Sends a pre-formed command to the live chat — the same path a plain chat line takes. Returns {@code false}
     * (no-op) when this client isn't connected to the live chat.
     */
    public static boolean sendCommand(String content) {
        if (!connected) return false;
        send(content);
        return true;
    }

    /** Posts one line to the feed, at most one per {@link #SEND_GAP_MS}. */
    private static void send(String content) {
        long now = System.currentTimeMillis();
        // Lines inside the gap are dropped, not queued; the event is not cancelled, so the message
        // still goes its usual way.
        if (now - lastSendMs < SEND_GAP_MS) return;
        lastSendMs = now;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getUser() == null) return;
        UUID me = mc.getUser().getProfileId();
        String name = mc.getUser().getName();
        LiveFeedClient.chatSend(base(LiveStreamController.get().streaming()), me, name, content).thenAccept(r -> {
            // Only the first failure per session is logged; reset clears the flag.
            if (!r.ok() && !sendFailureLogged) {
                sendFailureLogged = true;
                LOGGER.warn("[DungeonTrain] live chat send failed (status {}); further failures this session are silent",
                        r.status());
            }
        });
    }

    /** Suppresses void-whisper system lines while the live chat is connected. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSystemChat(ClientChatReceivedEvent.System event) {
        if (connected && !event.isOverlay() && LiveChatRules.isVoidWhisper(event.getMessage()))
            event.setCanceled(true);
    }

    private static void connect(Minecraft mc, boolean viaTv) {
        connected = true;
        // -1 marks "no cursor yet", which makes the first delivered page set the tail instead of
        // showing lines.
        cursor = -1;
        lastPollMs = 0;
        signatures.clear();
        mc.gui.getChat().addMessage(Component.translatable("chat.dungeontrain.live_chat.connected",
                        LiveOptionsCommand.pathLink("chat.dungeontrain.live_chat.path")).withStyle(ChatFormatting.GRAY));
        // A TV viewer announces its join to the feed, with whether it can receive gifts.
        if (viaTv && mc.getUser() != null)
            LiveFeedClient.chatJoin(base(false), mc.getUser().getProfileId(), mc.getUser().getName(),
                    LiveGiftClient.canReceive(mc));
    }

    /**
     * lastPollMs is kept, so a quick reconnect still waits out the poll interval from the last
     * poll.
     */
    private static void disconnect() {
        connected = false;
        LiveTakeoverChat.reset();
        cursor = -1;
        signatures.clear();
        ChatReactionTracker.forgetLive();
    }

    /** Drops all bridge state (disconnect, or the server context is going away). */
    public static void reset() {
        disconnect();
        lastPollMs = 0;
        sendFailureLogged = false;
    }

    private static void deliver(Minecraft mc, LiveFeedClient.ChatPage page, LiveFeedClient.GiftNotices gifts) {
        if (page.seq() < 0) return; // no valid page — stay quiet
        // The first page after connect only fixes the cursor at the feed's tail, so history from
        // before connecting is never replayed.
        if (cursor < 0) { cursor = page.seq(); return; }
        // Runs before delivery so signatures from the old counter cannot delete new lines that
        // reuse their seq numbers.
        if (LiveChatRules.restarted(cursor, page.seq())) {
            // The feed's counter reset under us: resync to the new tail.
            cursor = page.seq();
            signatures.clear();
            ChatReactionTracker.forgetLive();
        }
        // The cursor may already have been resynced above even when the world is gone, so the next
        // page starts from the right place.
        if (mc.player == null || mc.level == null) return;

        UUID me = mc.getUser() != null ? mc.getUser().getProfileId() : null;
        Set<UUID> here = new HashSet<>();
        Set<String> names = new HashSet<>();
        if (mc.getConnection() != null)
            for (PlayerInfo p : mc.getConnection().getOnlinePlayers()) {
                here.add(p.getProfile().getId());
                names.add(p.getProfile().getName());
            }
        ChatComponent chat = mc.gui.getChat();
        GuiMessageTag tag = mc.isSingleplayer()
                ? GuiMessageTag.systemSinglePlayer() : GuiMessageTag.system();
        String myName = mc.getUser() != null ? mc.getUser().getName() : "";
        boolean streaming = LiveStreamController.get().streaming();
        for (LiveFeedClient.ChatLine line : page.lines()) {
            if (line.poll() != null) {
                // A takeover poll line is rendered by LiveTakeoverChat instead of being mirrored as chat.
                Component shown = LiveTakeoverChat.onPollLine(line.poll(), me);
                // Signing each shown line by its seq lets a later deleted entry remove exactly
                // that HUD line.
                if (shown != null) chat.addMessage(shown, signatures.sign(line.seq()), tag);
                continue;
            }
            if (LiveChatRules.shouldShow(line, me, here, names)) {
                // Feed uuids are compared without dashes and case-insensitively, so the profile id
                // is stripped of dashes to match.
                boolean mine = me != null && line.uuid() != null && line.uuid().equalsIgnoreCase(me.toString().replace("-", ""));
                Component shown = ChatReactionTracker.printLive(line.seq(), LiveChatRules.line(line), mine, line.content());
                chat.addMessage(shown, signatures.sign(line.seq()), tag);
            }
            // A log request addressed to this client.
            if (line.logRequest() != null && line.logRequest().isFor(myName, streaming)) {
                LogRequestClient.onLiveRequest(line.logRequest().id());
            }
        }
        // Gift join acks are applied only while streaming.
        if (streaming) {
            for (LiveFeedClient.GiftJoin join : gifts.joins()) LiveGiftClient.onJoin(join);
        }
        String myId = me != null ? me.toString().replace("-", "") : null;
        for (LiveFeedClient.GiftOffer offer : gifts.gifts()) {
            // Client-side gate: only offers addressed to THIS player reach the prompt (the feed carries everyone's).
            if (myId != null && offer.target().equalsIgnoreCase(myId)) LiveGiftClient.onOffer(offer, LiveStatusPoller.channel());
        }
        // Remove each message the feed reports as deleted.
        for (long seq : page.deleted()) {
            // take removes the mapping, so a seq reported deleted twice deletes only once; unknown
            // seqs are ignored.
            MessageSignature sig = signatures.take(seq);
            if (sig != null) chat.deleteMessage(sig);
        }
        for (LiveFeedClient.LineReactions r : page.reactions())
            ChatReactionTracker.applyLive(r.line(), r.list(), r.event());
        // The cursor advances last, after lines, deletions and reactions are applied, so a page is
        // consumed as a whole.
        cursor = LiveChatRules.nextCursor(cursor, page.seq());
    }

    /** The feed base chat posts and polls go to: the own relay while streaming or watching with the eye, else the
     *  channel's viewer base. */
    static String base(boolean streaming) {
        boolean ownRelay = streaming || LiveStreamController.get().watchingWithEye();
        return ownRelay ? DungeonTrain.relayBaseUrl() : LiveFeedClient.viewerBase(LiveStatusPoller.channel());
    }
}
