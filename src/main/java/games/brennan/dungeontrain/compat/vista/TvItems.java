package games.brennan.dungeontrain.compat.vista;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Vista's items, known by id so Vista need not be loaded.
 */
public final class TvItems {

    private static final ResourceLocation TV = ResourceLocation.tryParse("vista:tv");

    private TvItems() {}

    /** True for Vista's TV head item. */
    public static boolean isTv(ItemStack stack) {
        return !stack.isEmpty() && TV.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
