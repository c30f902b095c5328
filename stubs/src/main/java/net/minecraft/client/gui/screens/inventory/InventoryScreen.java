// Stand-in for the game's InventoryScreen: the player's inventory with its 2x2 grid.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractRecipeBookScreen<InventoryMenu> {
    public InventoryScreen(InventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
