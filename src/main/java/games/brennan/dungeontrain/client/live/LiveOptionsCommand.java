package games.brennan.dungeontrain.client.live;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Where the live options are.
 */
public final class LiveOptionsCommand {

    private LiveOptionsCommand() {}

    /** The HUD text under {@code key} saying where the live options are, styled as a link. */
    public static MutableComponent pathLink(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE);
    }
}
