/*
 * Builds the rows of the block-variant condition popup from a synced entry, and answers which
 * option in each row is highlighted, without drawing anything itself. A row spec is gathered
 * first, then converted into positioned rows. The block strip comes from the condition's own
 * blocks, or from the entry's group values when the condition targets a group. The other helpers
 * map option indices and condition tokens to directions, group-step tokens and labels.
 */
package games.brennan.dungeontrain.client.menu.blockvariant;

import games.brennan.dungeontrain.client.menu.MenuLang;
import games.brennan.dungeontrain.editor.VariantCondition;
import games.brennan.dungeontrain.editor.VariantConditionEdits;
import games.brennan.dungeontrain.editor.VariantConditions;
import games.brennan.dungeontrain.net.BlockVariantSyncPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Pure row construction and selection semantics for the variant condition popup.
 */
final class ConditionPopupLayout {
    static final int SECTION_MODE = 0;
    static final int SECTION_TOUCHING = 1;
    static final int SECTION_GROUP = 2;
    static final int SECTION_BLOCKS = 3;
    static final int SECTION_ACTIONS = 4;
    static final int MODE_TOUCHING = 0;
    static final int MODE_GROUP = 1;
    static final int ACTION_ADD = 0;
    static final int GROUP_PREV = 0;

    private static final String[] TOUCHING_LABELS = {"N", "S", "E", "W", "U", "D"};

    private ConditionPopupLayout() { }

    /** Builds top-to-bottom popup rows normalized into panel-local space. */
    static List<GrowthPopupLayout.Row> rows(BlockVariantSyncPacket.Entry entry, double panelW, double halfH) {
        // The order of specs is the on-screen order, top to bottom: mode, then the touching or
        // group row, then blocks, then actions. A value of -1 in the last slot means no single
        // option is preselected.
        VariantCondition c = VariantCondition.parse(entry.condition());
        List<Object[]> spec = new ArrayList<>(4);
        spec.add(new Object[]{SECTION_MODE, MenuLang.t("block_variant.condition"),
                new String[] { MenuLang.t("block_variant.condition_touching"),
                        MenuLang.t("block_variant.condition_group") },
                c.isGroupTarget() ? MODE_GROUP : MODE_TOUCHING});
        if (c.isGroupTarget()) {
            // Group mode shows previous and next arrows around the current group id instead of the
            // six side toggles.
            spec.add(new Object[]{SECTION_GROUP, "", new String[] { "◂", "G" + c.groupId(), "▸" }, -1});
        } else {
            spec.add(new Object[]{SECTION_TOUCHING, "", TOUCHING_LABELS.clone(), -1});
        }
        int n = strip(entry).size();
        // An empty strip still gets one placeholder slot, so the blocks row never has zero
        // options.
        String[] slots = n == 0 ? new String[] { "–" } : new String[n];
        for (int i = 0; i < n; i++) slots[i] = "";
        spec.add(new Object[]{SECTION_BLOCKS, MenuLang.t("block_variant.condition_is"), slots, -1});
        spec.add(new Object[]{SECTION_ACTIONS, "",
                c.isGroupTarget() ? new String[] { MenuLang.t("block_variant.condition_clear") }
                        : new String[] { MenuLang.t("block_variant.condition_add_held"),
                        MenuLang.t("block_variant.condition_clear") }, -1});
        // The left edge is clamped to the panel edge plus a margin, but never further out than
        // -1.095. For example, panelW 3 gives max(-1.48, -1.095) = -1.095, while panelW 2 gives
        // -0.98.
        double left = Math.max(-panelW / 2 + 0.02, -1.095);
        List<GrowthPopupLayout.Row> rows = new ArrayList<>(spec.size());
        double base = halfH + 0.04;
        for (int i = 0; i < spec.size(); i++) {
            Object[] s = spec.get(i);
            // The first spec gets the highest bottom. With four specs, row 0 sits at halfH + 0.04
            // + 3 × 0.26, and the last row sits directly at halfH + 0.04.
            int fromBottom = spec.size() - 1 - i;
            double bottom = base + fromBottom * 0.26;
            rows.add(new GrowthPopupLayout.Row((Integer) s[0], (String) s[1], (String[]) s[2],
                    (Integer) s[3], left, left + 2.19, bottom, bottom + 0.26));
        }
        return rows;
    }

    /** Blocks shown in the strip: the condition's own blocks, or the group's values for a group target. */
    static List<ResourceLocation> strip(BlockVariantSyncPacket.Entry entry) {
        VariantCondition c = VariantCondition.parse(entry.condition());
        if (!c.isGroupTarget()) return c.blocks();
        List<ResourceLocation> out = new ArrayList<>();
        // Group values are comma separated. Blank or unparseable entries are skipped, so the strip
        // may be shorter than the raw list.
        for (String raw : entry.conditionGroupValues().split(",")) {
            ResourceLocation id = raw.isBlank() ? null : ResourceLocation.tryParse(raw.trim());
            if (id != null) out.add(id);
        }
        return out;
    }

    static boolean isSelected(BlockVariantSyncPacket.Entry entry,
            GrowthPopupLayout.Row row, int i) {
        VariantCondition c = VariantCondition.parse(entry.condition());
        if (row.section() == SECTION_TOUCHING) return c.hasSide(touching(i));
        // In group mode, a strip slot is lit when that group value also appears among the
        // condition's blocks. Outside group mode, the blocks row has selected -1, so no slot is
        // lit.
        if (row.section() == SECTION_BLOCKS && c.isGroupTarget()) {
            List<ResourceLocation> strip = strip(entry);
            return i < strip.size() && c.blocks().contains(strip.get(i));
        }
        return i == row.selected();
    }

    static boolean isGroupMode(String token) { return VariantCondition.parse(token).isGroupTarget(); }

    static Direction touching(int option) {
        // Out-of-range options are clamped. For example, -2 maps to the first direction and 9 maps
        // to the last.
        return VariantConditions.TOUCHING[Math.max(0, Math.min(VariantConditions.TOUCHING.length - 1, option))];
    }

    static String groupToken(int option) {
        // Only option 0 steps back; any other option steps forward.
        return option == GROUP_PREV ? VariantConditionEdits.GROUP_PREV : VariantConditionEdits.GROUP_NEXT;
    }

    static String shortLabel(String token) {
        VariantCondition c = VariantCondition.parse(token);
        if (c.isDefault()) return MenuLang.t("block_variant.condition");
        // A non-default condition is labelled by its target label and its block count, for example
        // "target:3".
        return c.targetLabel() + ":" + c.blocks().size();
    }

    static boolean isSet(String token) { return !VariantCondition.parse(token).isDefault(); }
}
