// Stand-in for the game's AbstractContainerMenu: slots, carried stack and state id; broadcastChanges() copies this
// (server) menu to its linked client menu of the same container id and bumps the client's state id on a change.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    public AbstractContainerMenu remote;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Inventory inventory, int inventorySlot, int x, int y) {
        Slot slot = new Slot(inventory, inventorySlot, slots.size(), x, y);
        slots.add(slot);
        return slot;
    }

    // The 27 main slots (rows at y) then the 9 hotbar slots (at y + 58).
    protected void addInventorySlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(inventory, 9 + row * 9 + col, x + col * 18, y + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(inventory, col, x + col * 18, y + 58);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public boolean stillValid(Player player) {
        return player.containerMenu == this;
    }

    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        boolean changed = !ItemStack.matches(carried, remote.carried);
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(stack, remote.slots.get(i).getItem())) {
                remote.slots.get(i).set(stack.copy());
                changed = true;
            }
        }
        if (changed) {
            remote.carried = carried.copy();
            remote.stateId = ++stateId;
        }
    }
}
