// Host stand-in for Minecraft's GuiMessageTag: the marker beside a chat line.
package net.minecraft.client;

public record GuiMessageTag(String text) {
    public static GuiMessageTag system() {
        return new GuiMessageTag("System");
    }

    public static GuiMessageTag systemSinglePlayer() {
        return new GuiMessageTag("System (single player)");
    }
}
