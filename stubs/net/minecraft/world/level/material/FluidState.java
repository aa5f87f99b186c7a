// Host stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record FluidState(Block block) {
    public BlockState createLegacyBlock() {
        // Gives the block's default state only, while Minecraft also sets the liquid's level on
        // it.
        return block.defaultBlockState();
    }
}
