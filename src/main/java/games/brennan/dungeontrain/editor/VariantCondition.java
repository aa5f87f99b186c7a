package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// An authored placement condition on a variant-editor piece: a target
/// plus a list of block values.
///
/// - **Side target** ([sideMask] != 0): the block on any one of the
///   marked sides (up to 6) must be one of the listed [blocks].
/// - **Group target** ([groupId] > 0): the block rolled at that
///   contiguous group's anchor must be one of the listed [blocks].
///
/// An empty list means "just place".
public record VariantCondition(int sideMask, int groupId, List<ResourceLocation> blocks) {

    /// The side a freshly created condition targets.
    public static final Direction DEFAULT_DIRECTION = Direction.DOWN;

    /// Bitmask over [Direction#get3DDataValue()] — DOWN | UP | NORTH |
    /// SOUTH | WEST | EAST = 0b111111.
    public static final int ALL_SIDES = 0b111111;

    /// Default/just-place: no values, so no condition.
    public static final VariantCondition NONE =
            new VariantCondition(bit(DEFAULT_DIRECTION), 0, List.of());

    /// Maximum number of values in the list.
    public static final int MAX_VALUES = 12;

    private static final ResourceLocation AIR_ID =
            ResourceLocation.withDefaultNamespace("air");
    private static final String GROUP_PREFIX = "group";

    public VariantCondition {
        if (groupId < 0) groupId = 0;
        // Bits above the six directions are discarded, so a stray mask like 0b1000001 keeps only
        // DOWN.
        sideMask = sideMask & ALL_SIDES;
        // A group-target condition carries no side mask; a side target
        // without any side set falls back to every side.
        if (groupId > 0) sideMask = 0;
        else if (sideMask == 0) sideMask = ALL_SIDES;
        // Null becomes an empty list and any other list is copied immutably, so callers cannot
        // change a condition after construction.
        blocks = blocks == null ? List.of() : List.copyOf(blocks);
    }

    /// The one-bit mask for a single [Direction].
    public static int bit(Direction d) {
        // DOWN is data value 0 and EAST is 5, so DOWN gives 0b000001 and EAST gives 0b100000.
        return 1 << d.get3DDataValue();
    }

    /// Just place: the value list is empty.
    public boolean isDefault() {
        return blocks.isEmpty();
    }

    /// True when the condition inspects another contiguous group's
    /// anchor rather than touching sides.
    public boolean isGroupTarget() {
        return groupId > 0;
    }

    /// True when [d] is part of a side target.
    public boolean hasSide(Direction d) {
        return (sideMask & bit(d)) != 0;
    }

    /// The marked sides in `Direction.values()` order (stable).
    public List<Direction> sides() {
        List<Direction> out = new ArrayList<>(6);
        for (Direction d : Direction.values()) {
            if (hasSide(d)) out.add(d);
        }
        return out;
    }

    /// True when the state's id is in the list.
    public boolean matches(@Nullable BlockState state) {
        // Null and the empty placeholder both compare as air, so listing air matches an empty cell
        // as well as real air.
        return blocks.contains(idOf(state));
    }

    /// The id [matches] evaluates a state as: its registry key, or
    /// `minecraft:air` for null or the empty placeholder.
    public static ResourceLocation idOf(@Nullable BlockState state) {
        if (state == null || CarriageVariantBlocks.isEmptyPlaceholder(state)) return AIR_ID;
        return BuiltInRegistries.BLOCK.getKey(state.getBlock());
    }

    /// The list value for a held block: its own id, with null (no held
    /// block) taken as plain air.
    public static ResourceLocation valueFor(@Nullable BlockState held) {
        return held == null ? AIR_ID : idOf(held);
    }

    /// Retarget to the single side [dir], value list preserved.
    public VariantCondition withDirection(Direction dir) {
        return new VariantCondition(bit(dir), 0, blocks);
    }

    /// Replace the side target wholesale with [mask], value list
    /// preserved.
    public VariantCondition withSides(int mask) {
        return new VariantCondition(mask, 0, blocks);
    }

    /// Toggle one side on/off in the target. Group-target conditions
    /// become single-side.
    public VariantCondition toggleSide(Direction dir) {
        if (isGroupTarget()) return withDirection(dir);
        // Clearing the last side yields mask 0, which the constructor widens to every side rather
        // than leaving no target.
        return withSides(sideMask ^ bit(dir));
    }

    /// Keep [keep] as it is and toggle every OTHER side. Group-target
    /// conditions become single-side on [keep].
    public VariantCondition toggleOtherSides(Direction keep) {
        if (isGroupTarget()) return withDirection(keep);
        // Flips all bits but keep's; from only NORTH, others:north gives every side, and a second
        // call returns to NORTH.
        return withSides(sideMask ^ (ALL_SIDES & ~bit(keep)));
    }

    /// Retarget to contiguous-group [lockId], values preserved.
    public VariantCondition withGroup(int lockId) {
        return new VariantCondition(0, lockId, blocks);
    }

    /// Append [id] when not already present and under [MAX_VALUES];
    /// otherwise this unchanged.
    public VariantCondition withValueAdded(ResourceLocation id) {
        // Returning this on no change is relied on by the edit layer's identity check to detect a
        // full list.
        if (id == null || blocks.contains(id) || blocks.size() >= MAX_VALUES) return this;
        List<ResourceLocation> out = new ArrayList<>(blocks);
        out.add(id);
        return new VariantCondition(sideMask, groupId, out);
    }

    /// Drop the value at [index]; out of range leaves it unchanged.
    public VariantCondition withValueRemoved(int index) {
        if (index < 0 || index >= blocks.size()) return this;
        List<ResourceLocation> out = new ArrayList<>(blocks);
        out.remove(index);
        return new VariantCondition(sideMask, groupId, out);
    }

    /// Add [id] when absent, remove it when present.
    public VariantCondition withValueToggled(ResourceLocation id) {
        int at = blocks.indexOf(id);
        return at >= 0 ? withValueRemoved(at) : withValueAdded(id);
    }

    /// Rotate the SIDE target with the variant. Group targets name
    /// another contiguous group, not a face, so they stay unchanged.
    public VariantCondition rotated(Rotation rotation) {
        // The default condition and NONE rotation return this unchanged; each marked side maps
        // independently, so the count of sides is kept.
        if (isDefault() || isGroupTarget() || rotation == Rotation.NONE) return this;
        int out = 0;
        for (Direction d : sides()) out |= bit(rotation.rotate(d));
        return new VariantCondition(out, 0, blocks);
    }

    /// Mirror the SIDE target through individually chosen X/Y/Z flips.
    /// Group targets stay unchanged, as do sides on an axis that isn't
    /// flipped.
    public VariantCondition reflected(boolean flipX, boolean flipY, boolean flipZ) {
        if (isDefault() || isGroupTarget()) return this;
        int out = 0;
        for (Direction d : sides()) {
            // Every Direction has an X, Y or Z axis, so the switch covers all cases without a
            // default.
            boolean flip = switch (d.getAxis()) {
                case X -> flipX;
                case Y -> flipY;
                case Z -> flipZ;
            };
            out |= bit(flip ? d.getOpposite() : d);
        }
        // Returns this when the mirror leaves the mask unchanged, for example flipping X on a
        // NORTH-only target.
        return out == sideMask ? this : new VariantCondition(out, 0, blocks);
    }

    /// The short target label: `*` for every side, `G<id>` (`G3`) for
    /// a group target, else the marked letters (`NS`, `ESW`, a solo `S`).
    public String targetLabel() {
        if (isGroupTarget()) return "G" + groupId;
        if (sideMask == ALL_SIDES) return "*";
        StringBuilder sb = new StringBuilder();
        for (Direction d : sides()) sb.append(letter(d));
        return sb.toString();
    }

    /// The single-letter facing label: N S E W U D.
    public static String letter(Direction d) {
        return switch (d) {
            case NORTH -> "N";
            case SOUTH -> "S";
            case EAST -> "E";
            case WEST -> "W";
            case UP -> "U";
            case DOWN -> "D";
        };
    }

    /// The TARGET half of [id] alone.
    /// Side targets join names with `+` (`north+south`); group
    /// targets spell `group<lockId>`.
    public String targetToken() {
        if (isGroupTarget()) return GROUP_PREFIX + groupId;
        StringBuilder sb = new StringBuilder();
        for (Direction d : sides()) {
            if (!sb.isEmpty()) sb.append('+');
            sb.append(d.getSerializedName());
        }
        return sb.toString();
    }

    /// The stable wire form: `<target>=<idA>,<idB>,<idC>` with
    /// fully-qualified block ids. Side targets join direction names
    /// with `+` (`north+south`); group targets spell `group<lockId>`.
    public String id() {
        // A condition with no values still ends with '=', giving for instance "north=".
        StringBuilder sb = new StringBuilder(targetToken()).append('=');
        for (int i = 0; i < blocks.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(blocks.get(i));
        }
        return sb.toString();
    }

    /// Reconstruct from [id] form, appending each parseable, KNOWN
    /// value to an otherwise empty condition. Accepts a bare target
    /// (`north`, `north+south`, `group2`) as a valueless condition.
    /// Null or a garbled/unknown target reads as [#NONE].
    public static VariantCondition parse(@Nullable String token) {
        if (token == null) return NONE;
        String raw = token.trim();
        int eq = raw.indexOf('=');
        // Only the target is lowercased; value ids are parsed as written.
        String target = (eq < 0 ? raw : raw.substring(0, eq)).toLowerCase(Locale.ROOT);
        VariantCondition base = parseTarget(target);
        if (base == null) return NONE;
        if (eq < 0) return base;
        VariantCondition out = base;
        for (String part : raw.substring(eq + 1).split(",")) {
            if (part.isBlank()) continue;
            ResourceLocation id = ResourceLocation.tryParse(part.trim());
            // Unknown or unparseable ids are dropped silently, and values past MAX_VALUES or
            // repeats are ignored by withValueAdded.
            if (id != null && isKnownValue(id)) out = out.withValueAdded(id);
        }
        return out;
    }

    /// A stored condition value must be plain air or a currently
    /// registered block; unknown ids are dropped.
    public static boolean isKnownValue(ResourceLocation id) {
        return id.equals(AIR_ID) || BuiltInRegistries.BLOCK.containsKey(id);
    }

    /// Parse a condition TARGET alone (`north`, `north+south`,
    /// `group2`) into a valueless condition. Null for a garbled target.
    @Nullable
    public static VariantCondition parseTarget(String target) {
        if (target.startsWith(GROUP_PREFIX)) {
            try {
                int id = Integer.parseInt(target.substring(GROUP_PREFIX.length()));
                // group0 and negative ids are rejected here, since id 0 would otherwise turn the
                // condition into a side target.
                return id > 0 ? new VariantCondition(0, id, List.of()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        int mask = 0;
        for (String name : target.split("\\+")) {
            Direction d = Direction.byName(name.trim());
            // One unknown name rejects the whole target; an empty string splits to "" and also
            // fails here.
            if (d == null) return null;
            mask |= bit(d);
        }
        // mask cannot be 0 once the loop finishes without failing, so this null branch is only a
        // guard.
        return mask == 0 ? null : new VariantCondition(mask, 0, List.of());
    }
}
