// Stand-in for the game's Slot: one menu slot at a screen position, backed by an inventory slot or holding its own stack.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int index;
    public final int x;
    public final int y;
    private final Inventory inventory;
    private final int inventorySlot;
    private ItemStack own = ItemStack.EMPTY;

    public Slot(Inventory inventory, int inventorySlot, int index, int x, int y) {
        this.inventory = inventory;
        this.inventorySlot = inventorySlot;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return inventory != null ? inventory.getItem(inventorySlot) : own;
    }

    public void set(ItemStack stack) {
        if (inventory != null) {
            inventory.setItem(inventorySlot, stack);
        } else {
            own = stack.isEmpty() ? ItemStack.EMPTY : stack;
        }
    }
}
