// Stand-in for the game's InventoryMenu (container id 0): result 0, 2x2 grid 1-4, armor 5-8, inventory 9-35, hotbar 36-44.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractCraftingMenu {
    public InventoryMenu(Inventory inventory, Player owner) {
        super(0, 2, 2);
        addSlot(null, 0, 154, 28);
        addGridSlots(98, 18);
        for (int i = 0; i < 4; i++) {
            addSlot(null, 0, 8, 8 + i * 18);
        }
        addInventorySlots(inventory, 8, 84);
    }
}
