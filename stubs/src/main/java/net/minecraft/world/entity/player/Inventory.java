// Stand-in for the game's player Inventory: 36 slots (0-8 hotbar, 9-35 main); add() fills partial stacks first.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Gives 36 here; Minecraft's inventory also counts the armor and offhand slots, for 41.
     */
    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    /**
     * Scans from slot 0 upward, whereas Minecraft first tries the selected hotbar slot and then
     * the offhand.
     */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty() && ItemStack.isSameItemSameComponents(items[i], stack)
                    && items[i].getCount() < items[i].getMaxStackSize()) {
                return i;
            }
        }
        return -1;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    // Moves the stack in (it shrinks); true if all of it fit.
    public boolean add(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot >= 0) {
                int moved = Math.min(stack.getCount(), items[slot].getMaxStackSize() - items[slot].getCount());
                items[slot].grow(moved);
                stack.shrink(moved);
            } else if ((slot = getFreeSlot()) >= 0) {
                items[slot] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
            } else {
                return false;
            }
        }
        return true;
    }
}
