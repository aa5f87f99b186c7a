// Host stand-in for Minecraft's Direction: only the members the mod calls.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(Axis.Y, 0, -1, 0), UP(Axis.Y, 0, 1, 0), NORTH(Axis.Z, 0, 0, -1),
    SOUTH(Axis.Z, 0, 0, 1), WEST(Axis.X, -1, 0, 0), EAST(Axis.X, 1, 0, 0);

    public enum Axis { X, Y, Z }

    private final Axis axis;
    final int stepX, stepY, stepZ;

    Direction(Axis axis, int stepX, int stepY, int stepZ) {
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Direction byName(String name) {
        for (Direction d : values()) {
            if (d.getSerializedName().equals(name)) return d;
        }
        return null;
    }
}
