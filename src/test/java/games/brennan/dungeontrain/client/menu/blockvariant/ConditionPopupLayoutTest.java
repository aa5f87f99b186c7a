/*
 * Checks how ConditionPopupLayout turns a synced variant entry into popup rows: which sections
 * appear, each row's options and bounds, which option is lit, and the short labels and tokens used
 * elsewhere. A side condition and a group condition are laid out from the same arguments 4.0 and
 * 0.5.
 */
package games.brennan.dungeontrain.client.menu.blockvariant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.net.BlockVariantSyncPacket;

import java.util.List;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

/** Job 9: the condition popup's rows, strip, selection and labels. */
class ConditionPopupLayoutTest {

    @Test
    void sideConditionRows() {
        BlockVariantSyncPacket.Entry entry = new BlockVariantSyncPacket.Entry("north+east=minecraft:stone", "");
        List<GrowthPopupLayout.Row> rows = ConditionPopupLayout.rows(entry, 4.0, 0.5);
        // A side condition yields sections 0, 1, 3 and 4; section 2 is absent.
        assertEquals(List.of(0, 1, 3, 4), rows.stream().map(GrowthPopupLayout.Row::section).toList());
        GrowthPopupLayout.Row mode = rows.get(0);
        assertArrayEquals(new String[] {"Touching", "Group"}, mode.options());
        assertEquals("Condition", mode.label());
        assertEquals(ConditionPopupLayout.MODE_TOUCHING, mode.selected());
        assertEquals(1.32, mode.y0(), 1e-9);
        assertEquals(0.80, rows.get(3).y1(), 1e-9);
        assertEquals(-1.095, mode.x0(), 1e-9);
        // Only the first argument changes and x0 moves from -1.095 to -0.98, so the left edge
        // depends on it.
        assertEquals(-0.98, ConditionPopupLayout.rows(entry, 2.0, 0.5).get(0).x0(), 1e-9);
        // For north+east, strip options 0 and 2 are lit and option 1 is not.
        assertTrue(ConditionPopupLayout.isSelected(entry, rows.get(1), 0));
        assertTrue(ConditionPopupLayout.isSelected(entry, rows.get(1), 2));
        assertFalse(ConditionPopupLayout.isSelected(entry, rows.get(1), 1));
        assertEquals(1, rows.get(2).options().length);
        assertArrayEquals(new String[] {"Add held", "Clear"}, rows.get(3).options());
        // NE:1 joins the side initials and the number of values; a condition with no values keeps
        // the plain label.
        assertEquals("NE:1", ConditionPopupLayout.shortLabel(entry.condition()));
        assertEquals("Condition", ConditionPopupLayout.shortLabel("north="));
        assertEquals(Direction.DOWN, ConditionPopupLayout.touching(9));
    }

    @Test
    void groupConditionRowsShowTheGroupsValues() {
        BlockVariantSyncPacket.Entry entry = new BlockVariantSyncPacket.Entry("group3=minecraft:dirt",
                "minecraft:stone, ,Not An Id,minecraft:dirt");
        List<GrowthPopupLayout.Row> rows = ConditionPopupLayout.rows(entry, 4.0, 0.5);
        assertEquals(ConditionPopupLayout.MODE_GROUP, rows.get(0).selected());
        assertArrayEquals(new String[] {"◂", "G3", "▸"}, rows.get(1).options());
        assertEquals(ConditionPopupLayout.SECTION_BLOCKS, rows.get(2).section());
        // The group's value list drops the blank and the malformed entry, leaving stone and dirt;
        // dirt, the condition's value, is the lit one.
        assertEquals(2, rows.get(2).options().length);
        assertFalse(ConditionPopupLayout.isSelected(entry, rows.get(2), 0));
        assertTrue(ConditionPopupLayout.isSelected(entry, rows.get(2), 1));
        // In group mode the last row offers only Clear, without Add held.
        assertArrayEquals(new String[] {"Clear"}, rows.get(3).options());
        assertTrue(ConditionPopupLayout.isGroupMode(entry.condition()));
        // Arrow indexes map to step tokens: GROUP_PREV to group-, and index 2, the ▸ arrow, to
        // group+.
        assertEquals("group-", ConditionPopupLayout.groupToken(ConditionPopupLayout.GROUP_PREV));
        assertEquals("group+", ConditionPopupLayout.groupToken(2));
    }
}
