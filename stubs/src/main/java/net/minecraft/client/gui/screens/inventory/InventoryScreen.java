// Stand-in for the game's InventoryScreen: the player's inventory with its 2x2 grid and a (closed) recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public InventoryScreen(InventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    public RecipeBookComponent getRecipeBookComponent() {
        return recipeBookComponent;
    }
}
