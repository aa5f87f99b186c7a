// Host stand-in for Minecraft's BlockPos.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos relative(Direction d) {
        return new BlockPos(getX() + d.stepX, getY() + d.stepY, getZ() + d.stepZ);
    }
}
