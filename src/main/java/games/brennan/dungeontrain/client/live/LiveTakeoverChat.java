package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The takeover vote in chat: opened, updated and closed by the feed's poll lines, answered by typing an option.
 */
final class LiveTakeoverChat {

    private static volatile String openId;
    private static volatile List<String> options = List.of();

    private LiveTakeoverChat() {}

    /**
     * Applies one poll line and returns its HUD text, or null when it changes nothing shown. The player the vote is on
     * is told, but gets no vote.
     */
    @Nullable
    static Component onPollLine(LiveFeedClient.Poll poll, @Nullable UUID me) {
        String choices = String.join(" / ", poll.options());
        if (!poll.open()) {
            if (Objects.equals(poll.id(), openId)) reset();
            return Component.translatable("chat.dungeontrain.live_chat.takeover_closed",
                    poll.winner() == null ? "-" : poll.winner()).withStyle(ChatFormatting.GOLD);
        }
        if (me != null && me.toString().replace("-", "").equalsIgnoreCase(poll.target())) {
            return Component.translatable("chat.dungeontrain.live_chat.takeover_you", choices)
                    .withStyle(ChatFormatting.GOLD);
        }
        if (Objects.equals(poll.id(), openId) && poll.options().equals(options)) return null;
        openId = poll.id();
        options = List.copyOf(poll.options());
        return Component.translatable("chat.dungeontrain.live_chat.takeover_open", choices)
                .withStyle(ChatFormatting.GOLD);
    }

    static boolean voteOpen() {
        return openId != null;
    }

    /** The option {@code text} names, ignoring case, or null. */
    @Nullable
    static String voteOf(String text) {
        for (String option : options) {
            if (option.equalsIgnoreCase(text.strip())) return option;
        }
        return null;
    }

    static void vote(String option) {
        LiveChatBridge.sendCommand("!vote " + option);
    }

    static void reset() {
        openId = null;
        options = List.of();
    }
}
