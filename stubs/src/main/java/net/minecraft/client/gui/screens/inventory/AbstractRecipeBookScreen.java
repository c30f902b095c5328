// Stand-in for the game's AbstractRecipeBookScreen: a container screen with a crafting grid and a (closed) recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    protected AbstractRecipeBookScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    public RecipeBookComponent getRecipeBookComponent() {
        return recipeBookComponent;
    }
}
