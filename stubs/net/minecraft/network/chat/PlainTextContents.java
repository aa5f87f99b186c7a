// Host stand-in for Minecraft's literal component contents.
package net.minecraft.network.chat;

public record PlainTextContents(String text) implements ComponentContents {
}
