// Host stand-in for Minecraft's built-in registries.
package net.minecraft.core.registries;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        // The game's bootstrap: vanilla blocks are registered before any look-up.
        Objects.requireNonNull(Blocks.AIR);
    }

    private BuiltInRegistries() {}
}
