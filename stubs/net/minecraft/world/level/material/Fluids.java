// Host stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Blocks.AIR);
    public static final Fluid WATER = new Fluid(Blocks.WATER);

    private Fluids() {}
}
