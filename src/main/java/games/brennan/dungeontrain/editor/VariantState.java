package games.brennan.dungeontrain.editor;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// One variant-list entry: a block state with its placement
/// condition, or ([groupRef] > 0) a stand-in for that contiguous
/// group's roll rather than a block.
public record VariantState(@Nullable BlockState state, VariantCondition condition, int groupRef) {

    public VariantState {
        if (condition == null) condition = VariantCondition.NONE;
    }

    /// A plain entry: [state], no condition.
    public static VariantState of(BlockState state) {
        return new VariantState(state, VariantCondition.NONE, 0);
    }

    /// True when the entry carries a non-default condition.
    public boolean isConditional() {
        return !condition.isDefault();
    }

    public boolean isGroupRef() {
        return groupRef > 0;
    }
}
