// Host stand-in for Minecraft's chat Component: text, literal or translated through the lang file.
package net.minecraft.network.chat;

public interface Component {
    ComponentContents getContents();

    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
}
