// Stand-in for the game's CraftingMenu (crafting table): result 0, 3x3 grid 1-9, inventory 10-36, hotbar 37-45.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractCraftingMenu {
    public CraftingMenu(int containerId, Inventory inventory) {
        super(containerId, 3, 3);
        addSlot(null, 0, 124, 35);
        addGridSlots(30, 17);
        addInventorySlots(inventory, 8, 84);
    }
}
