package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

/**
 * A moment the server reports to the streaming client: its kind, title, excerpt and, for a photo, the PNG bytes.
 */
public record LiveMomentPacket(LiveFeedClient.MomentKind kind, String title, String excerpt, byte[] png) {}
