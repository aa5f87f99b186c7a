package games.brennan.dungeontrain.client.menu;

import net.minecraft.network.chat.Component;

/**
 * Menu texts, from the lang file under {@code menu.dungeontrain.*}.
 */
public final class MenuLang {

    private MenuLang() {}

    /** The menu text for {@code key} ({@code block_variant.condition}), or the full key when the lang file lacks it. */
    public static String t(String key) {
        return Component.translatable("menu.dungeontrain." + key).getString();
    }
}
