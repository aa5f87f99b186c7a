/*
 * Tests VariantCondition, a variant's rule naming neighbour sides or a group plus a list of block
 * ids, and VariantConditionEdits, which applies popup edits and returns either a new condition or
 * a refusal translation key. Parsing normalises the wire form and drops what it cannot read; side
 * sets follow rotation and mirroring; group steps skip ids that cannot be chosen; value edits
 * refuse duplicates and overflow.
 */
package games.brennan.dungeontrain.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: the condition model and its edits. */
class VariantConditionTest {

    /**
     * Prefix of the refusal keys that edits return.
     */
    static final String KEY = "chat.dungeontrain.editor_bar.variant_menu.";
    static final ResourceLocation STONE = ResourceLocation.withDefaultNamespace("stone");

    @Test
    void wireFormRoundTripsAndDropsWhatItCannotRead() {
        String id = "north+south=minecraft:stone,minecraft:air";
        // Parsing trims and lowercases side names, so the wire id comes back in canonical form.
        assertEquals(id, VariantCondition.parse(" NORTH+south=minecraft:stone,minecraft:air ").id());
        // A target with no = gets an empty value list.
        assertEquals("group2=", VariantCondition.parse("group2").id());
        // Unknown and malformed ids are dropped, keeping the readable one.
        assertEquals("north=minecraft:stone", VariantCondition.parse("north=minecraft:nope,Bad Id,minecraft:stone").id());
        // An unknown side, group 0 and a non-numeric group each give the shared NONE instance.
        assertSame(VariantCondition.NONE, VariantCondition.parse("sideways=minecraft:stone"));
        assertSame(VariantCondition.NONE, VariantCondition.parse("group0=minecraft:stone"));
        assertSame(VariantCondition.NONE, VariantCondition.parse("groupx"));
        assertEquals(STONE, VariantCondition.idOf(Blocks.STONE.defaultBlockState()));
        // The empty placeholder reads as minecraft:air.
        assertEquals("minecraft:air", VariantCondition.idOf(CarriageVariantBlocks.emptyPlaceholder()).toString());
    }

    @Test
    void sidesToggleRotateAndReflect() {
        VariantCondition north = VariantCondition.parse("north=minecraft:stone");
        // Removing the only side and adding the five others both label *, while toggling the
        // others twice restores N.
        assertEquals("*", north.toggleSide(Direction.NORTH).targetLabel());
        assertEquals("NS", north.toggleSide(Direction.SOUTH).targetLabel());
        assertEquals("*", north.toggleOtherSides(Direction.NORTH).targetLabel());
        assertEquals("N", north.toggleOtherSides(Direction.NORTH).toggleOtherSides(Direction.NORTH).targetLabel());
        // Clockwise 90 turns north to east while up stays; the token lists up first.
        assertEquals("up+east", VariantCondition.parse("north+up=minecraft:stone").rotated(Rotation.CLOCKWISE_90).targetToken());
        assertEquals("west", VariantCondition.parse("east=minecraft:stone").reflected(true, false, false).targetToken());
        // North lies on the z axis, so flipping x and y changes nothing and the same instance is
        // returned.
        assertSame(north, north.reflected(true, true, false));
        VariantCondition group = north.withGroup(3);
        assertEquals("G3", group.targetLabel());
        // Group targets ignore rotation, and toggling a side switches back to a side target
        // holding just that side.
        assertSame(group, group.rotated(Rotation.CLOCKWISE_180));
        assertEquals("D", group.toggleSide(Direction.DOWN).targetLabel());
    }

    @Test
    void targetEditsWalkGroupsAndRefuse() {
        VariantCondition north = VariantCondition.parse("north=minecraft:stone");
        // With only groups 0 and 4 in use and 4 passed last, no group can be chosen, so the edit
        // is refused.
        assertEquals(KEY + "condition_no_groups", VariantConditionEdits.setTarget(north, "group+", Set.of(0, 4), 4).refusalKey());
        Set<Integer> inUse = Set.of(2, 4, 7);
        // group+ walks upward through in-use ids, skipping 4 and wrapping: side to 2, 2 to 7, 7
        // back to 2; group- from a side starts at the top, 7.
        assertEquals(2, VariantConditionEdits.setTarget(north, "group+", inUse, 4).condition().groupId());
        assertEquals(7, VariantConditionEdits.setTarget(north.withGroup(2), "group+", inUse, 4).condition().groupId());
        assertEquals(2, VariantConditionEdits.setTarget(north.withGroup(7), "group+", inUse, 4).condition().groupId());
        assertEquals(7, VariantConditionEdits.setTarget(north, "group-", inUse, 4).condition().groupId());
        assertEquals("NS", VariantConditionEdits.setTarget(north, "toggle:south", inUse, 4).condition().targetLabel());
        assertEquals("up", VariantConditionEdits.setTarget(north, "up", inUse, 4).condition().targetToken());
        // Unreadable tokens give a null condition.
        assertNull(VariantConditionEdits.setTarget(north, "toggle:sideways", inUse, 4).condition());
        assertNull(VariantConditionEdits.setTarget(north, "group2", inUse, 4).condition());
        // A side condition counts as live even with no groups; a group is live here only when in
        // use and not the id passed last.
        assertTrue(VariantConditionEdits.isLive(north, Set.of(), 0));
        assertTrue(VariantConditionEdits.isLive(north.withGroup(2), inUse, 4));
        assertFalse(VariantConditionEdits.isLive(north.withGroup(4), inUse, 4));
        assertFalse(VariantConditionEdits.isLive(north.withGroup(3), inUse, 4));
    }

    @Test
    void valueEditsAndHeldItems() {
        VariantCondition c = VariantCondition.parse("down");
        // A bare name like stone is read in the minecraft namespace, so toggling it removes
        // minecraft:stone.
        assertEquals("down=minecraft:stone", VariantConditionEdits.toggleValue(c, "minecraft:stone").condition().id());
        assertEquals("down=", VariantConditionEdits.toggleValue(VariantCondition.parse("down=minecraft:stone"), "stone").condition().id());
        assertNull(VariantConditionEdits.toggleValue(c, "minecraft:nope").condition());
        // An empty hand adds air, a bucket adds its fluid, and an empty bucket or a non-block item
        // is refused.
        assertEquals("down=minecraft:air", VariantConditionEdits.addHeld(c, ItemStack.EMPTY).condition().id());
        assertEquals("down=minecraft:dirt", VariantConditionEdits.addHeld(c, new ItemStack(new BlockItem(Blocks.DIRT))).condition().id());
        assertEquals("down=minecraft:water", VariantConditionEdits.addHeld(c, new ItemStack(new BucketItem(Fluids.WATER))).condition().id());
        assertEquals(KEY + "condition_hold_block", VariantConditionEdits.addHeld(c, new ItemStack(new BucketItem(Fluids.EMPTY))).refusalKey());
        assertEquals(KEY + "condition_hold_block", VariantConditionEdits.addHeld(c, new ItemStack(new Item())).refusalKey());
        // Fills the list to MAX_VALUES with stone first.
        VariantCondition full = c;
        for (int i = 0; i < VariantCondition.MAX_VALUES; i++) {
            full = full.withValueAdded(ResourceLocation.withDefaultNamespace(i == 0 ? "stone" : "b" + i));
        }
        // Duplicate is reported before full: stone is already present, while dirt is new but finds
        // no room.
        assertEquals(KEY + "condition_duplicate", VariantConditionEdits.addHeld(full, new ItemStack(new BlockItem(Blocks.STONE))).refusalKey());
        assertEquals(KEY + "condition_full", VariantConditionEdits.addHeld(full, new ItemStack(new BlockItem(Blocks.DIRT))).refusalKey());
        assertEquals(KEY + "condition_full", VariantConditionEdits.toggleValue(full, "minecraft:dirt").refusalKey());
        List<VariantState> group = List.of(VariantState.of(Blocks.STONE.defaultBlockState()),
                new VariantState(Blocks.GLASS.defaultBlockState(), null, 3), VariantState.of(Blocks.STONE.defaultBlockState()),
                VariantState.of(CarriageVariantBlocks.emptyPlaceholder()));
        // The second stone is dropped, the glass entry made with a third argument of 3 is left
        // out, and the placeholder becomes air.
        assertEquals(List.of(STONE, ResourceLocation.withDefaultNamespace("air")), VariantConditionEdits.groupValues(group));
    }
}
