package games.brennan.dungeontrain.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/**
 * Client settings, from the plain file {@code config/dungeontrain-client.properties} in the game directory, read on
 * each call so an edit applies at once.
 */
public final class ClientDisplayConfig {

    static final String FILE = "config/dungeontrain-client.properties";

    private ClientDisplayConfig() {}

    /** Kid mode; off when unset. */
    public static boolean isKidMode() {
        return Boolean.parseBoolean(get("kidMode", "false"));
    }

    /** The setting {@code key}, or {@code fallback} when the file or the key is missing. */
    public static String get(String key, String fallback) {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Minecraft.getInstance().gameDirectory.toPath().resolve(FILE))) {
            settings.load(in);
        } catch (IOException e) {
            return fallback;
        }
        return settings.getProperty(key, fallback).strip();
    }
}
