// Host stand-in for Minecraft's Fluid: a liquid and the block it places.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;

public class Fluid {
    private final Block block;

    public Fluid(Block block) {
        this.block = block;
    }

    public FluidState defaultFluidState() {
        return new FluidState(block);
    }
}
