package games.brennan.dungeontrain.client.live;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

/**
 * The signature each mirrored feed line is shown under, by its seq, so a deletion on the feed removes exactly that
 * HUD line.
 */
final class LiveChatSignatures {

    /** Makes every signature unique, across clears too. */
    private static final AtomicLong SERIAL = new AtomicLong();

    private final Map<Long, MessageSignature> bySeq = new ConcurrentHashMap<>();

    /** A new signature for the line {@code seq}, remembered until taken or cleared. */
    MessageSignature sign(long seq) {
        MessageSignature sig = new MessageSignature(
                ByteBuffer.allocate(256).putLong(seq).putLong(SERIAL.incrementAndGet()).array());
        bySeq.put(seq, sig);
        return sig;
    }

    /** Removes and returns the line's signature; null if unknown. */
    @Nullable
    MessageSignature take(long seq) {
        return bySeq.remove(seq);
    }

    void clear() {
        bySeq.clear();
    }
}
