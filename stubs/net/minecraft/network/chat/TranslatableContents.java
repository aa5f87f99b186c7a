// Host stand-in for Minecraft's translatable contents: `getString` resolves the key through the
// mod's lang file on the class path (`%s` arguments), else shows the key.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    private static final Map<String, String> LANG = load();

    private static Map<String, String> load() {
        // Always reads en_us here, while Minecraft uses the player's chosen language and falls
        // back to en_us.
        try (InputStream in = TranslatableContents.class.getResourceAsStream("/assets/dungeontrain/lang/en_us.json")) {
            if (in == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            return Map.of();
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String format = LANG.get(key);
        if (format == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            // Accepts Java's full format syntax, while Minecraft's translations take only %s and
            // %n$s placeholders.
            return String.format(format, shown);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
