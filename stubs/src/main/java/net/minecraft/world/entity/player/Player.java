// Stand-in for the game's Player: an inventory, the inventory menu, the open menu and the creative flag.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player {
    public AbstractContainerMenu containerMenu;
    public final InventoryMenu inventoryMenu;
    private final Inventory inventory = new Inventory();
    private final boolean creative;

    protected Player(boolean creative) {
        this.creative = creative;
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }
}
