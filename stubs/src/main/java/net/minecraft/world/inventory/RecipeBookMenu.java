// Stand-in for the game's RecipeBookMenu: a menu the recipe book can place recipes into.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(int containerId) {
        super(containerId);
    }

    public abstract PostPlaceAction handlePlacement(boolean useMaxItems, boolean isCreative, RecipeHolder<?> recipe,
            ServerLevel level, Inventory inventory);

    public enum PostPlaceAction {
        NOTHING,
        PLACE_GHOST_RECIPE
    }
}
