package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Gifts between the stream and TV viewers, as seen in chat.
 */
final class LiveGiftClient {

    private LiveGiftClient() {}

    /** The player can take a gift now: in the world and alive. */
    static boolean canReceive(Minecraft mc) {
        return mc.player != null && mc.player.isAlive();
    }

    /** Tells the streamer that a TV viewer joined. */
    static void onJoin(LiveFeedClient.GiftJoin join) {
        Minecraft.getInstance().gui.getChat().addMessage(Component.translatable(join.canReceive()
                ? "chat.dungeontrain.live_chat.gift_join_receives" : "chat.dungeontrain.live_chat.gift_join",
                join.name()).withStyle(ChatFormatting.YELLOW));
    }

    /** The viewer's prompt for a gift offered on {@code channel}'s stream. */
    static void onOffer(LiveFeedClient.GiftOffer offer, String channel) {
        Minecraft.getInstance().gui.getChat().addMessage(Component.translatable("chat.dungeontrain.live_chat.gift_offer",
                offer.from(), offer.item(), channel).withStyle(ChatFormatting.YELLOW));
    }
}
