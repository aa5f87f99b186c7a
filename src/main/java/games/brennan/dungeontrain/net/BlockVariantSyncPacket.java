package games.brennan.dungeontrain.net;

import java.util.List;

/**
 * The block-variant entries of one cell, as synced to the editing client.
 */
public record BlockVariantSyncPacket(List<Entry> entries) {

    /**
     * One entry: its condition's wire form ({@code VariantCondition.id()}) and, for a group target, that group's
     * values as comma-joined block ids.
     */
    public record Entry(String condition, String conditionGroupValues) {}
}
