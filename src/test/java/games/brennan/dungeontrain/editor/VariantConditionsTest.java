/*
 * Tests VariantConditions.eligible, which keeps the variants whose condition holds at a cell by
 * reading what the neighbour or group anchor would roll through a VariantGroupResolver, plus the
 * scopes that add a fallback template or a filter. The resolver is built from a map of positions
 * to variant lists and a map of positions to group ids. The last test checks that
 * ContentsShellOverrides entries are dropped when a ServerStoppedEvent is posted.
 */
package games.brennan.dungeontrain.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

/** Job 8, condition evaluation through a resolver, and job 10, the shell overrides on the game bus. */
class VariantConditionsTest {

    static final BlockPos CELL = new BlockPos(1, 1, 1);
    /**
     * North of CELL, one step toward negative z.
     */
    static final BlockPos NORTH = new BlockPos(1, 1, 0);
    static final VariantState PLAIN = VariantState.of(Blocks.DIRT.defaultBlockState());
    static final VariantState GLASS_IF_STONE_NORTH =
            new VariantState(Blocks.GLASS.defaultBlockState(), VariantCondition.parse("north=minecraft:stone"), 0);

    static List<VariantState> only(Block block) {
        return List.of(VariantState.of(block.defaultBlockState()));
    }

    static List<VariantState> eligible(VariantGroupResolver view) {
        // Fixed seed 42 and final argument 0 keep the roll repeatable; PLAIN has no condition and
        // appears in every result below.
        return VariantConditions.eligible(List.of(PLAIN, GLASS_IF_STONE_NORTH), CELL, view, 42L, 0);
    }

    @Test
    void sideTargetReadsTheNeighbourCell() {
        // The neighbour can only roll stone, so the north=stone variant joins PLAIN.
        assertEquals(2, eligible(new VariantGroupResolver(Map.of(NORTH, only(Blocks.STONE)), Map.of())).size());
        assertEquals(List.of(PLAIN), eligible(new VariantGroupResolver(Map.of(NORTH, only(Blocks.DIRT)), Map.of())));
    }

    @Test
    void sideTargetFallsBackToTheStampedTemplate() {
        VariantGroupResolver none = new VariantGroupResolver(Map.of(), Map.of());
        // With no neighbour entry and no scope the condition fails.
        assertEquals(List.of(PLAIN), eligible(none));
        // Template cells map to world cells 100 along x; the lookup gives stone only at world
        // (101, 1, 0), the north of CELL, and dirt elsewhere, within a 3 by 3 by 3 template.
        Function<BlockPos, BlockPos> toWorld = p -> new BlockPos(p.getX() + 100, p.getY(), p.getZ());
        // try-with-resources closes the Scope, so the fallback applies only inside this block.
        try (VariantConditions.Scope s = VariantConditions.open(VariantConditions.stamped(
                p -> (p.equals(new BlockPos(101, 1, 0)) ? Blocks.STONE : Blocks.DIRT).defaultBlockState(), toWorld, new Vec3i(3, 3, 3)))) {
            assertEquals(2, eligible(none).size());
            // Cell (1, 1, 3) looks north to (1, 1, 2), world (101, 1, 2).
            assertEquals(List.of(PLAIN), VariantConditions.eligible(List.of(PLAIN, GLASS_IF_STONE_NORTH),
                    new BlockPos(1, 1, 3), none, 42L, 0)); // dirt to its north
            // The north of (1, 1, 0) has z = -1, outside the template's 0 to 2.
            assertEquals(List.of(PLAIN), VariantConditions.eligible(List.of(PLAIN, GLASS_IF_STONE_NORTH),
                    new BlockPos(1, 1, 0), none, 42L, 0)); // outside the template: air
        }
    }

    @Test
    void preFilterNarrowsTheNeighbourRoll() {
        VariantGroupResolver view = new VariantGroupResolver(Map.of(NORTH, only(Blocks.STONE)), Map.of());
        try (VariantConditions.Scope s = VariantConditions.open(p -> Blocks.STONE.defaultBlockState(),
                list -> list.stream().filter(v -> v.state().getBlock() != Blocks.STONE).toList())) {
            assertEquals(List.of(PLAIN), eligible(view)); // emptied list rolls air, not the template's stone
        }
    }

    @Test
    void groupTargetReadsItsAnchorsRoll() {
        VariantState glassIfGroupStone =
                new VariantState(Blocks.GLASS.defaultBlockState(), VariantCondition.parse("group5=minecraft:stone"), 0);
        BlockPos anchor = new BlockPos(0, 0, 0);
        VariantGroupResolver view = new VariantGroupResolver(
                Map.of(anchor, only(Blocks.STONE), new BlockPos(3, 0, 0), only(Blocks.DIRT)),
                Map.of(new BlockPos(3, 0, 0), 5, anchor, 5));
        // Both (0, 0, 0) and (3, 0, 0) are in group 5; (0, 0, 0), which rolls stone, is the
        // anchor, so group5=stone holds at CELL although the other member is dirt.
        assertEquals(anchor, view.anchorOf(5));
        assertNull(view.anchorOf(6));
        assertEquals(2, VariantConditions.eligible(List.of(PLAIN, glassIfGroupStone), CELL, view, 1L, 0).size());
        VariantState glassIfGroup6Stone =
                new VariantState(Blocks.GLASS.defaultBlockState(), VariantCondition.parse("group6=minecraft:stone"), 0);
        // No cell belongs to group 6, so its condition fails.
        assertEquals(List.of(PLAIN), VariantConditions.eligible(List.of(PLAIN, glassIfGroup6Stone), CELL, view, 1L, 0));
    }

    @Test
    void resolveRollsLocksAlikeAndSurvivesCycles() {
        List<VariantState> many = new ArrayList<>();
        for (Block b : List.of(Blocks.STONE, Blocks.DIRT, Blocks.GLASS, Blocks.WATER)) many.add(VariantState.of(b.defaultBlockState()));
        BlockPos a = new BlockPos(0, 0, 0);
        BlockPos b = new BlockPos(5, 2, 7);
        VariantGroupResolver view = new VariantGroupResolver(Map.of(a, many, b, many), Map.of(a, 9, b, 9));
        for (long seed = 0; seed < 20; seed++) {
            // Cells in the same nonzero group roll alike for a seed, here (0, 0, 0) and (5, 2, 7)
            // for seeds 0 to 19; with group 0 the result is still repeatable per cell.
            assertEquals(view.resolve(a, 9, many, seed, 3), view.resolve(b, 9, many, seed, 3));
            assertEquals(view.resolve(a, 0, many, seed, 3), view.resolve(a, 0, many, seed, 3));
        }
        assertNull(view.resolve(a, 0, List.of(), 1L, 0));
        // Two cells whose conditions read each other still resolve.
        VariantState stoneIfSouthStone = new VariantState(Blocks.STONE.defaultBlockState(), VariantCondition.parse("south=minecraft:stone"), 0);
        List<VariantState> cycle = List.of(GLASS_IF_STONE_NORTH, stoneIfSouthStone);
        // CELL's variant reads its north and NORTH's reads its south, which is CELL, so each
        // depends on the other; resolve must still return a state.
        VariantGroupResolver loop = new VariantGroupResolver(Map.of(CELL, cycle, NORTH, cycle), Map.of());
        assertNotNull(loop.resolve(CELL, 0, cycle, 7L, 0));
    }

    @Test
    void shellOverridesClearWhenTheServerStops() {
        // Registering the class subscribes its static handlers, including the one that clears
        // entries on server stop.
        NeoForge.EVENT_BUS.register(ContentsShellOverrides.class);
        ContentsShellOverrides.set("contents_a", "carriage_b");
        assertEquals("carriage_b", ContentsShellOverrides.get("contents_a").orElseThrow());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertTrue(ContentsShellOverrides.get("contents_a").isEmpty());
    }
}
