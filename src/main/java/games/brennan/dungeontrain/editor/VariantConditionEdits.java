package games.brennan.dungeontrain.editor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// The pure edit operations on a [VariantCondition] — target change,
/// value toggle and add-held — with the refusal decisions (no groups,
/// list full, duplicate, not a block) made here: each returns the new
/// condition, or null plus the lang key to refuse with.
public final class VariantConditionEdits {

    /// Cycle the target to the next/previous contiguous group, or when
    /// the current target isn't a group, to the first/last.
    public static final String GROUP_NEXT = "group+";
    /**
     * Together with GROUP_NEXT these are exact tokens, checked before the prefix forms and side
     * parsing.
     */
    public static final String GROUP_PREV = "group-";

    /// Toggle one side in the target.
    public static final String TOGGLE_PREFIX = "toggle:";

    /// Keep one side, toggle all others.
    public static final String OTHERS_PREFIX = "others:";

    private VariantConditionEdits() {}

    /// The outcome of one edit: the new condition, or null with the
    /// lang key explaining the refusal (which may itself be null).
    public record Result(@Nullable VariantCondition condition, @Nullable String refusalKey) {

        static Result ok(VariantCondition c) {
            return new Result(c, null);
        }

        static Result refused(String key) {
            return new Result(null, key);
        }
    }

    /// A target change. `group+` / `group-` walk the in-use groups
    /// (never the piece's own lock); toggle/others tokens flip sides;
    /// any other token replaces the side target.
    public static Result setTarget(VariantCondition current, String token,
                                   Set<Integer> lockIdsInUse, int ownLockId) {
        if (GROUP_NEXT.equals(token) || GROUP_PREV.equals(token)) {
            TreeSet<Integer> groups = new TreeSet<>(lockIdsInUse);
            groups.remove(ownLockId);
            // 0 means no group, so it is never offered as a target even when present in the set.
            groups.remove(0);
            if (groups.isEmpty()) {
                return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_no_groups");
            }
            boolean next = GROUP_NEXT.equals(token);
            Integer step = current.isGroupTarget()
                    ? (next ? groups.higher(current.groupId()) : groups.lower(current.groupId()))
                    : null;
            // Past either end, or from a side target, the walk wraps to the first or last group,
            // so it cycles.
            if (step == null) step = next ? groups.first() : groups.last();
            return Result.ok(current.withGroup(step));
        }
        if (token.startsWith(TOGGLE_PREFIX) || token.startsWith(OTHERS_PREFIX)) {
            boolean others = token.startsWith(OTHERS_PREFIX);
            Direction side = Direction.byName(token.substring(
                    (others ? OTHERS_PREFIX : TOGGLE_PREFIX).length()));
            // A refusal with a null key carries no message to show.
            if (side == null) return Result.refused(null);
            return Result.ok(others ? current.toggleOtherSides(side) : current.toggleSide(side));
        }
        VariantCondition parsed = VariantCondition.parseTarget(token);
        // A group token such as "group2" must not get here, so it is refused rather than losing
        // its group id in withSides.
        if (parsed == null || parsed.isGroupTarget()) return Result.refused(null);
        return Result.ok(current.withSides(parsed.sideMask()));
    }

    /// Toggle [rawId] in the value list: add when absent, remove when
    /// present. Adds past the cap refuse as full; unknown ids refuse.
    public static Result toggleValue(VariantCondition current, String rawId) {
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        if (id == null || !VariantCondition.isKnownValue(id)) return Result.refused(null);
        VariantCondition next = current.withValueToggled(id);
        // Identity means withValueToggled changed nothing; since the id is known and absent, the
        // only cause is a full list.
        if (next == current) {
            return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_full");
        }
        return Result.ok(next);
    }

    /// The distinct block values [groupStates] roll (deduped, in order,
    /// keyed by [VariantCondition#idOf]). Group-reference entries are
    /// skipped.
    public static List<ResourceLocation> groupValues(@Nullable List<VariantState> groupStates) {
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        if (groupStates != null) {
            for (VariantState s : groupStates) {
                if (s.isGroupRef()) continue;
                out.add(VariantCondition.idOf(s.state()));
            }
        }
        return List.copyOf(out);
    }

    /// The held item → its block value ([VariantCondition#valueFor]).
    /// An empty stack adds plain air; a BlockItem adds its block; a
    /// liquid-carrying stack adds its source fluid block. Refuses any
    /// other item, a duplicate value, or a full list.
    public static Result addHeld(VariantCondition current, ItemStack held) {
        BlockState state;
        if (held.isEmpty()) {
            state = null;
        } else if (held.getItem() instanceof BlockItem blockItem) {
            state = blockItem.getBlock().defaultBlockState();
        } else {
            state = VariantLiquids.sourceStateFrom(held);
            if (state == null) return Result.refused(
                    "chat.dungeontrain.editor_bar.variant_menu.condition_hold_block");
        }
        ResourceLocation id = VariantCondition.valueFor(state);
        // Duplicates are checked before the cap so a repeated value is reported as a duplicate
        // even when the list is full.
        if (current.blocks().contains(id)) return Result.refused(
                "chat.dungeontrain.editor_bar.variant_menu.condition_duplicate");
        if (current.blocks().size() >= VariantCondition.MAX_VALUES) return Result.refused(
                "chat.dungeontrain.editor_bar.variant_menu.condition_full");
        return Result.ok(current.withValueAdded(id));
    }

    /// A side target is always live; a group target is live while its
    /// group is in use and isn't the piece's own lock, else stale.
    public static boolean isLive(VariantCondition c, Set<Integer> lockIdsInUse, int ownLockId) {
        if (!c.isGroupTarget()) return true;
        // A condition on the piece's own lock, or on a group no longer in use, counts as stale.
        return c.groupId() != ownLockId && lockIdsInUse.contains(c.groupId());
    }
}
