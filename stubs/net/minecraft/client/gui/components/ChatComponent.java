// Host stand-in for Minecraft's chat HUD: keeps the shown lines and prints each line shown or removed.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public class ChatComponent {
    private record Line(Component content, MessageSignature signature) {}

    private final List<Line> lines = new ArrayList<>();

    public void addMessage(Component message) {
        addMessage(message, null, null);
    }

    /**
     * The tag is ignored and lines are never trimmed, whereas Minecraft shows the tag beside the
     * line and caps its chat history.
     */
    public synchronized void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        lines.add(new Line(message, signature));
        System.out.println("[chat] " + message.getString());
    }

    public synchronized void deleteMessage(MessageSignature signature) {
        lines.removeIf(l -> {
            boolean gone = signature != null && signature.equals(l.signature());
            if (gone) System.out.println("[chat removed] " + l.content().getString());
            return gone;
        });
    }

    /** The shown lines' text, oldest first. */
    public synchronized List<String> shown() {
        return lines.stream().map(l -> l.content().getString()).toList();
    }
}
