package games.brennan.dungeontrain.client.live;

/**
 * The timing core of the death-handover gate: holds the cut until the relay has published through the segment after
 * the death plus a viewer slack, or until {@link #FALLBACK_MS} has passed since death.
 */
final class LiveDeathHandover {

    /** Margin past the death instant, seconds. */
    static final double BEAT_S = 2.0;

    /** Segments beyond the death segment that must be published before the cut. */
    static final int VIEWER_SLACK_SEGMENTS = 2;

    /** Ceiling on the wait, ms; after this long the cut proceeds regardless of the published segment. */
    static final long FALLBACK_MS = 60_000L;

    /** The segment that must be published before the cut. */
    private final long targetSegment;
    /** Time of death, ms — the {@link #FALLBACK_MS} ceiling anchors here. */
    private final long diedAtMs;
    /** Latched once {@link #release} fires — the cut runs exactly once. */
    private boolean sent;

    LiveDeathHandover(double deathS, int segmentS, long diedAtMs) {
        this.targetSegment = targetSegment(deathS, segmentS);
        this.diedAtMs = diedAtMs;
    }

    /**
     * The segment the gate waits for: the segment containing death plus {@link #BEAT_S}, plus
     * {@link #VIEWER_SLACK_SEGMENTS}.
     */
    static long targetSegment(double deathS, int segmentS) {
        // Example: death at 9.5 s with 4 s segments gives floor(11.5 / 4) = 2, plus 2 slack, so
        // segment 4. Negative death times count as 0 and a segment length below 1 counts as 1,
        // which avoids division by zero.
        return (long) Math.floor((Math.max(0.0, deathS) + BEAT_S) / Math.max(1, segmentS))
                + VIEWER_SLACK_SEGMENTS;
    }

    /** The segment the gate waits for before the cut. */
    long targetSegment() {
        return targetSegment;
    }

    /**
     * Whether the cut may proceed now: the relay's last published segment has reached the target, or
     * {@link #FALLBACK_MS} has elapsed since death. Stateless — the instance {@link #release} latches this to a one-shot.
     *
     * @param publishedThrough highest segment the relay has published
     * @param nowMs            the current time ({@code System.currentTimeMillis})
     */
    static boolean ready(long publishedThrough, long targetSegment, long diedAtMs, long nowMs) {
        // Either condition is enough; with a stalled relay the cut still happens 60 s after death.
        return publishedThrough >= targetSegment || nowMs - diedAtMs >= FALLBACK_MS;
    }

    /** Latches {@link #ready}: {@code true} exactly once, on the first tick the gate clears, then {@code false}. */
    boolean release(long publishedThrough, long nowMs) {
        // Once sent is set, the instance returns false forever, even if ready stays true.
        if (sent || !ready(publishedThrough, targetSegment, diedAtMs, nowMs)) return false;
        sent = true;
        return true;
    }

    /** How long the cut has waited past death, ms. */
    long waitedMs(long nowMs) {
        // Can be negative if nowMs comes before diedAtMs; no clamping is done.
        return nowMs - diedAtMs;
    }
}
