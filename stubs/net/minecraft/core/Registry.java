// Host stand-in for Minecraft's registries: ids to values and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        // A value that was never registered gives null here, while Minecraft's block and item
        // registries give their default id, air.
        return keys.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byKey.containsKey(id);
    }
}
