package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// Variant condition evaluator: which listed blocks a piece's
/// conditions allow at one position.
///
/// - **Side targets** read the neighbouring block: the rolled state of
///   a neighbouring variant cell, else the active scope's template.
/// - **Group targets** read the rolled state at the contiguous group's
///   anchor; a missing anchor or roll reads as air.
public final class VariantConditions {

    /// A pick holding the empty placeholder state.
    public static final VariantState EMPTY_PICK = VariantState.of(CarriageVariantBlocks.emptyPlaceholder());

    /**
     * With no open scope, side lookups outside variant cells read as air.
     */
    private static final TemplateLookup NO_TEMPLATE = p -> Blocks.AIR.defaultBlockState();

    private static final ThreadLocal<Scope> SCOPE = new ThreadLocal<>();

    /// Cells whose conditions are currently being evaluated on this
    /// thread — a nested evaluation of the same cell returns its list
    /// unfiltered, so references can't recurse.
    private static final ThreadLocal<Set<BlockPos>> RESOLVING = ThreadLocal.withInitial(HashSet::new);

    private VariantConditions() {}

    /// Template state at a relative position — the underlay side
    /// lookups fall back to outside the variant cells.
    @FunctionalInterface
    public interface TemplateLookup {
        BlockState at(BlockPos pos);
    }

    /// A resolution scope on this thread: the template underlay side
    /// lookups read, plus a pre-filter applied to candidate lists before
    /// every reference roll. Nested scopes stack and restore on close.
    /// Only [#rolledAt] applies the pre-filter.
    public static final class Scope implements AutoCloseable {
        private final TemplateLookup template;
        private final UnaryOperator<List<VariantState>> prefilter;
        private @Nullable final Scope previous;

        private Scope(TemplateLookup template, UnaryOperator<List<VariantState>> prefilter, @Nullable Scope previous) {
            this.template = template;
            this.prefilter = prefilter;
            this.previous = previous;
        }

        @Override
        public void close() {
            // Restores the enclosing scope, or clears the ThreadLocal at the outermost level so
            // nothing stays on a pooled thread; scopes must close in reverse order of opening.
            if (previous == null) SCOPE.remove();
            else SCOPE.set(previous);
        }
    }

    /// Open a scope (no pre-filter). Close it with
    /// try-with-resources.
    public static Scope open(TemplateLookup template) {
        return open(template, UnaryOperator.identity());
    }

    /// Open a scope whose [prefilter] narrows every candidate list
    /// [#rolledAt] rolls from.
    public static Scope open(TemplateLookup template, UnaryOperator<List<VariantState>> prefilter) {
        Scope scope = new Scope(template, prefilter, SCOPE.get());
        SCOPE.set(scope);
        return scope;
    }

    /// A template lookup reading a stamped region of the level:
    /// positions outside [size] read air. [toWorld] maps local to
    /// world positions.
    public static TemplateLookup stamped(LevelReader level, Function<BlockPos, BlockPos> toWorld, Vec3i size) {
        return p -> {
            if (p.getX() < 0 || p.getY() < 0 || p.getZ() < 0
                    || p.getX() >= size.getX() || p.getY() >= size.getY() || p.getZ() >= size.getZ()) {
                return Blocks.AIR.defaultBlockState();
            }
            return level.getBlockState(toWorld.apply(p));
        };
    }

    /// True when any entry carries a condition.
    public static boolean anyConditional(@Nullable List<VariantState> states) {
        if (states == null) return false;
        for (VariantState s : states) {
            if (s.isConditional()) return true;
        }
        return false;
    }

    /// True while [localPos]'s conditions are being evaluated on this
    /// thread.
    static boolean isResolving(BlockPos localPos) {
        return RESOLVING.get().contains(localPos);
    }

    /// The candidates for [localPos] whose conditions pass: the
    /// plain entries always, a conditional when its target's
    /// block matches it. Cycle guard: a call for a position already
    /// resolving returns [states] untouched.
    public static List<VariantState> eligible(List<VariantState> states, BlockPos localPos,
                                              VariantGroupResolver view, long worldSeed, int index) {
        Set<BlockPos> resolving = RESOLVING.get();
        // A cell already on this thread's stack gets its list unfiltered, which cuts reference
        // cycles such as A reading B reading A.
        if (!resolving.add(localPos)) return states;
        try {
            List<VariantState> out = new ArrayList<>(states.size());
            // Keyed by group id (Integer) or Direction, so one lookup is shared by every
            // candidate's condition in this call.
            Map<Object, BlockState> seen = new HashMap<>();
            for (VariantState s : states) {
                if (!s.isConditional() || passes(s.condition(), localPos, view, worldSeed, index, seen)) {
                    out.add(s);
                }
            }
            return out;
        } finally {
            resolving.remove(localPos);
        }
    }

    static boolean passes(VariantCondition c, BlockPos localPos, VariantGroupResolver view,
                          long worldSeed, int index, Map<Object, BlockState> seen) {
        if (c.isGroupTarget()) {
            // A missing anchor or roll reads as air.
            BlockState rolled = seen.computeIfAbsent(c.groupId(), k -> {
                BlockPos anchor = view.anchorOf(c.groupId());
                BlockState b = anchor == null ? null : rolledAt(anchor, view, worldSeed, index);
                return b == null ? Blocks.AIR.defaultBlockState() : b;
            });
            return c.matches(rolled);
        }
        for (Direction d : c.sides()) {
            // Any one marked side matching is enough; sides after the first match are not read.
            BlockState there = seen.computeIfAbsent(d, k -> blockAt(localPos.relative(d), view, worldSeed, index));
            if (c.matches(there)) return true;
        }
        return false;
    }

    /// The block at a relative position: the rolled state of a variant
    /// cell there, else the active scope's template (air without one).
    static BlockState blockAt(BlockPos pos, VariantGroupResolver view, long worldSeed, int index) {
        if (view.hasCell(pos)) {
            BlockState rolled = rolledAt(pos, view, worldSeed, index);
            // A cell without states or a pick falls through to the template below.
            if (rolled != null) return rolled;
        }
        Scope scope = SCOPE.get();
        return (scope == null ? NO_TEMPLATE : scope.template).at(pos);
    }

    /// The rolled state at a cell (null = no cell data or no pick),
    /// run through the active scope's pre-filter. A list the pre-filter
    /// empties rolls air.
    @Nullable
    private static BlockState rolledAt(BlockPos pos, VariantGroupResolver view,
                                       long worldSeed, int index) {
        List<VariantState> states = view.statesAt(pos);
        if (states == null || states.isEmpty()) return null;
        Scope scope = SCOPE.get();
        if (scope != null) states = scope.prefilter.apply(states);
        // A list the pre-filter empties rolls air rather than null, so it does not fall through to
        // the template.
        if (states.isEmpty()) return Blocks.AIR.defaultBlockState();
        VariantState picked = view.resolve(pos, view.lockIdAt(pos), states, worldSeed, index);
        return picked == null ? null : picked.state();
    }

    public static final Direction[] TOUCHING = {
        Direction.NORTH, Direction.SOUTH, Direction.EAST,
        Direction.WEST, Direction.UP, Direction.DOWN
    };
}
