package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TranslatableContents;

import org.jetbrains.annotations.Nullable;

/**
 * The decisions of {@link LiveChatBridge}, free of the client: access, what is sent, what is shown and the cursor.
 */
final class LiveChatRules {

    /** The key the server relays a live line to players under. */
    static final String VOID_WHISPER = "chat.dungeontrain.void_whisper";

    private LiveChatRules() {}

    /** The streamer, or a wearer of a TV (or the eye) while the channel is live; the setting on and kid mode off. */
    static boolean granted(boolean setting, boolean kid, boolean streaming, boolean wearingTv, boolean someoneLive) {
        return setting && !kid && (streaming || wearingTv && someoneLive);
    }

    /** The typed line to send to the feed, or null for a command or a blank line. */
    @Nullable
    static String outbound(@Nullable String message) {
        String line = message == null ? "" : message.strip();
        return line.isEmpty() || line.startsWith("/") ? null : line;
    }

    /** The server's own relayed live line, which the HUD already shows while connected. */
    static boolean isVoidWhisper(Component message) {
        return message.getContents() instanceof TranslatableContents t && VOID_WHISPER.equals(t.getKey());
    }

    /** The feed's counter went back below the cursor: the feed restarted. */
    static boolean restarted(long cursor, long pageSeq) {
        return pageSeq < cursor;
    }

    static long nextCursor(long cursor, long pageSeq) {
        return Math.max(cursor, pageSeq);
    }

    /** A chat line is shown unless another player in this world wrote it (by uuid or name); mine always is. */
    static boolean shouldShow(LiveFeedClient.ChatLine line, @Nullable UUID me, Set<UUID> here, Set<String> names) {
        if (line.content() == null || line.content().isBlank()) return false;
        if (line.uuid() != null) {
            if (me != null && line.uuid().equalsIgnoreCase(me.toString().replace("-", ""))) return true;
            for (UUID id : here) {
                if (line.uuid().equalsIgnoreCase(id.toString().replace("-", ""))) return false;
            }
        }
        return !names.contains(line.name());
    }

    /** A feed line's HUD text. */
    static MutableComponent line(LiveFeedClient.ChatLine line) {
        return Component.translatable("chat.dungeontrain.live_chat.line", line.name(), line.content());
    }
}
