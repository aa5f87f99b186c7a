package games.brennan.dungeontrain.editor;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/// A piece's variant cells with their contiguous-group (lock) ids,
/// and the roll that picks one entry for a cell.
public class VariantGroupResolver {

    /// The fixed order a group's anchor is the first cell of: by y,
    /// then z, then x.
    private static final Comparator<BlockPos> ORDER = Comparator.comparingInt(BlockPos::getY)
            .thenComparingInt(BlockPos::getZ).thenComparingInt(BlockPos::getX);

    private final Map<BlockPos, List<VariantState>> cells;
    private final Map<BlockPos, Integer> locks;

    public VariantGroupResolver(Map<BlockPos, List<VariantState>> cells, Map<BlockPos, Integer> locks) {
        this.cells = Map.copyOf(cells);
        this.locks = Map.copyOf(locks);
    }

    public boolean hasCell(BlockPos pos) {
        return cells.containsKey(pos);
    }

    @Nullable
    public List<VariantState> statesAt(BlockPos pos) {
        return cells.get(pos);
    }

    /// The cell's lock id; 0 = no lock.
    public int lockIdAt(BlockPos pos) {
        return locks.getOrDefault(pos, 0);
    }

    /// The group's first cell in [#ORDER]; null when no cell holds
    /// [lockId].
    @Nullable
    public BlockPos anchorOf(int lockId) {
        if (lockId <= 0) return null;
        BlockPos anchor = null;
        for (Map.Entry<BlockPos, Integer> e : locks.entrySet()) {
            if (e.getValue() == lockId && (anchor == null || ORDER.compare(e.getKey(), anchor) < 0)) {
                anchor = e.getKey();
            }
        }
        return anchor;
    }

    /// Picks one of [states] for [pos]: a conditional list is first
    /// narrowed through [VariantConditions#eligible], then the pick is
    /// fixed by the seed, the index and the position (for a lock, its
    /// anchor, so the whole group rolls alike). Null for an empty list.
    @Nullable
    public VariantState resolve(BlockPos pos, int lockId, List<VariantState> states, long worldSeed, int index) {
        if (VariantConditions.anyConditional(states)) {
            states = VariantConditions.eligible(states, pos, this, worldSeed, index);
        }
        if (states.isEmpty()) return null;
        BlockPos anchor = lockId > 0 ? anchorOf(lockId) : null;
        BlockPos at = anchor != null ? anchor : pos;
        long h = worldSeed + index * 0x9E3779B97F4A7C15L;
        h = mix(h ^ at.getX() * 3129871L ^ at.getZ() * 116129781L ^ at.getY());
        return states.get((int) Math.floorMod(h, (long) states.size()));
    }

    /// The splitmix64 finaliser: spreads every input bit over the result.
    private static long mix(long h) {
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        return h ^ (h >>> 33);
    }
}
