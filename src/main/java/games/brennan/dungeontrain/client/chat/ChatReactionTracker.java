package games.brennan.dungeontrain.client.chat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Feed lines shown in chat, remembered by seq so the feed's reactions can be shown against them.
 */
public final class ChatReactionTracker {

    private static final Map<Long, String> LIVE = new ConcurrentHashMap<>();

    private ChatReactionTracker() {}

    /** The HUD component for a feed line, the player's own set apart; remembered by {@code seq}. */
    public static Component printLive(long seq, MutableComponent line, boolean mine, String content) {
        LIVE.put(seq, content);
        return mine ? line.withStyle(ChatFormatting.AQUA) : line;
    }

    /** Shows the reactions to a remembered line, with who reacted last ({@code event}). */
    public static void applyLive(long seq, List<String> reactions, String event) {
        String content = LIVE.get(seq);
        if (content == null || event == null || reactions.isEmpty()) return;
        Minecraft.getInstance().gui.getChat().addMessage(Component.translatable("chat.dungeontrain.live_chat.reactions",
                event, content, String.join(" ", reactions)).withStyle(ChatFormatting.GRAY));
    }

    public static void forgetLive() {
        LIVE.clear();
    }
}
