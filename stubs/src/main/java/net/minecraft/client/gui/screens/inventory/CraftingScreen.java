// Stand-in for the game's CraftingScreen: the crafting table's 3x3 grid with a (closed) recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    public RecipeBookComponent getRecipeBookComponent() {
        return recipeBookComponent;
    }
}
