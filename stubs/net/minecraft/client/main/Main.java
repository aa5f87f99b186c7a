// Host stand-in for the game's start, doing the game's and its loader's part and no more: starts the relay
// stand-in unless -Ddungeontrain.relay is set, sets up the client with a player in a world, creates the mod,
// registers its @EventBusSubscriber classes on the game bus, then ticks 20 times a second (queued tasks, then
// ClientTickEvent.Post) and takes each line on standard input as the player's chat. The chat HUD prints its lines.
//   --streamer TOKEN   the player goes live with that stream token
//   --viewer CHANNEL   the player wears a TV and watches CHANNEL
//   --name NAME        the player's name (Player)
// /quit or the end of input leaves the world and stops.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.client.live.LiveChatBridge;
import games.brennan.dungeontrain.client.live.LiveStreamController;
import games.brennan.dungeontrain.editor.ContentsShellOverrides;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import relay.LiveFeedRelay;

public final class Main {
    private static final String END = new String("end of input");

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        // Arguments are taken in pairs, so a flag left without a value is dropped, unlike
        // Minecraft's own start, which parses named options.
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i], args[i + 1]);
        String token = opts.get("--streamer");
        String channel = opts.getOrDefault("--viewer", "stream");
        String name = opts.getOrDefault("--name", "Player");
        if ((token == null) == (opts.get("--viewer") == null)) {
            System.err.println("usage: --streamer TOKEN | --viewer CHANNEL [--name NAME]");
            System.exit(2);
        }
        if (System.getProperty("dungeontrain.relay") == null) {
            LiveFeedRelay relay = new LiveFeedRelay(Integer.getInteger("relay.port", 8787), channel, String.valueOf(token));
            System.setProperty("dungeontrain.relay", relay.url());
            System.out.println("[host] relay stand-in at " + relay.url() + ", its own channel " + channel);
        }

        Minecraft mc = Minecraft.getInstance();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        mc.user = new User(name, id);
        mc.player = new LocalPlayer();
        mc.level = new ClientLevel();
        mc.connection = new ClientPacketListener();
        mc.connection.getOnlinePlayers().add(new PlayerInfo(new GameProfile(id, name)));
        mc.singleplayer = true;
        System.out.println("[host] " + name + " (" + id.toString().replace("-", "") + ") in a world");
        if (token != null) {
            LiveStreamController.get().goLive(token);
        } else {
            // Vista's TV on the head, and the watched channel in the client settings, as the player would set them.
            Item tv = BuiltInRegistries.ITEM.register(ResourceLocation.tryParse("vista:tv"), new Item());
            mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(tv));
            Path config = mc.gameDirectory.toPath().resolve("config/dungeontrain-client.properties");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "liveChannel=" + channel + "\n");
        }

        new DungeonTrain();
        for (Class<?> subscriber : List.of(LiveChatBridge.class, ContentsShellOverrides.class)) {
            if (subscriber.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(subscriber);
        }

        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(line);
            } catch (Exception ignored) {
                // input closed
            }
            typed.add(END);
        }, "input");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            mc.runAllTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            for (String line; (line = typed.poll()) != null; ) {
                if (line == END || line.equals("/quit")) {
                    mc.player = null;
                    mc.level = null;
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
                    System.exit(0);
                }
                ClientChatEvent chat = NeoForge.EVENT_BUS.post(new ClientChatEvent(line));
                if (!chat.isCanceled() && !line.startsWith("/")) {
                    mc.gui.getChat().addMessage(Component.literal("<" + name + "> " + line));
                }
            }
            Thread.sleep(50);
        }
    }
}
