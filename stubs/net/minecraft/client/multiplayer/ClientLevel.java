// Host stand-in for Minecraft's ClientLevel: its presence means the client is in a world.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
