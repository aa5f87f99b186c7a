// Host stand-in for the Minecraft client: the fields and calls the mod uses. As the game's main
// thread it is the Executor that queued tasks run on, at the start of each tick.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Gui gui = new Gui();
    public File gameDirectory = new File("run");
    public User user;
    public ClientPacketListener connection;
    public boolean singleplayer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Queued tasks run only when a test calls this; the game drains them every tick by itself.
     */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
