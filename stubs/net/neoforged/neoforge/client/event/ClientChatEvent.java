// Host stand-in for NeoForge's ClientChatEvent: a line the player is about to send.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatEvent extends Event implements ICancellableEvent {
    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    /**
     * Getter only; NeoForge's event also has a setter, so listeners can rewrite the line.
     */
    public String getMessage() {
        return message;
    }
}
