// Host stand-in for Minecraft's Blocks: the few vanilla blocks the mod and its tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block GLASS = register("glass");
    public static final Block WATER = register("water");
    public static final Block STRUCTURE_VOID = register("structure_void");

    private Blocks() {}

    private static Block register(String path) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), new Block());
    }
}
