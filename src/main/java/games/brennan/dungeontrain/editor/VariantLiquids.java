package games.brennan.dungeontrain.editor;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/// Liquid-carrying items read as the liquid's block.
public final class VariantLiquids {

    private VariantLiquids() {}

    /// The source block state of the liquid [stack] carries; null for
    /// anything else, an empty bucket included.
    @Nullable
    public static BlockState sourceStateFrom(ItemStack stack) {
        if (stack.getItem() instanceof BucketItem bucket && bucket.getFluid() != Fluids.EMPTY) {
            return bucket.getFluid().defaultFluidState().createLegacyBlock();
        }
        return null;
    }
}
