// Host stand-in for Minecraft's LocalPlayer: equipment and health.
package net.minecraft.client.player;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float health = 20.0F;

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public boolean isAlive() {
        // Only health counts here, while Minecraft's isAlive also requires that the entity has not
        // been removed.
        return health > 0.0F;
    }
}
