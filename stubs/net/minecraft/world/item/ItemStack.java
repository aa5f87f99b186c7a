// Host stand-in for Minecraft's ItemStack: one item, count left out.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    /**
     * The empty stack gives null here, while Minecraft's gives the air item.
     */
    public Item getItem() {
        return item;
    }
}
