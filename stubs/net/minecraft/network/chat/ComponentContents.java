// Host stand-in for Minecraft's ComponentContents: what a component says.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
