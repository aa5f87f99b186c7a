package games.brennan.dungeontrain.editor;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// The marker states of carriage variant lists.
public final class CarriageVariantBlocks {

    private CarriageVariantBlocks() {}

    /// The state that marks "leave the cell empty" in a variant list.
    public static BlockState emptyPlaceholder() {
        return Blocks.STRUCTURE_VOID.defaultBlockState();
    }

    public static boolean isEmptyPlaceholder(@Nullable BlockState state) {
        return state != null && state.getBlock() == Blocks.STRUCTURE_VOID;
    }
}
