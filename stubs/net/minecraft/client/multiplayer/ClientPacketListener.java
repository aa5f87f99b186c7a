// Host stand-in for Minecraft's ClientPacketListener: the players online in this world.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientPacketListener {
    private final Collection<PlayerInfo> online = new CopyOnWriteArrayList<>();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return online;
    }
}
