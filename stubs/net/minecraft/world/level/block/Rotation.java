// Host stand-in for Minecraft's Rotation: quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final Direction[] CLOCKWISE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        for (int i = 0; i < 4; i++) {
            if (CLOCKWISE[i] == d) return CLOCKWISE[(i + ordinal()) % 4];
        }
        return d;
    }
}
