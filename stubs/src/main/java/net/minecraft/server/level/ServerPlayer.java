// Stand-in for the game's ServerPlayer: the server side of the player, with its recipe book (every crafting recipe),
// and the server's handling of the vanilla place-recipe request.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();

    public ServerPlayer(MinecraftServer server, boolean creative) {
        super(creative);
        this.server = server;
        unlockCraftingRecipes();
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /**
     * Unlocks every crafting recipe at once; in Minecraft, players unlock recipes one by one,
     * through advancements or awards.
     */
    public void unlockCraftingRecipes() {
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            if (holder.value().getType() == RecipeType.CRAFTING) {
                recipeBook.add(holder.id());
            }
        }
    }

    public void handlePlaceRecipe(int containerId, RecipeDisplayId displayId, boolean useMaxItems) {
        RecipeHolder<?> holder = server.getRecipeManager().getRecipeFromDisplay(displayId);
        if (holder == null || !recipeBook.contains(holder.id()) || containerMenu.containerId != containerId
                || !containerMenu.stillValid(this) || !(containerMenu instanceof RecipeBookMenu menu)) {
            return;
        }
        menu.handlePlacement(useMaxItems, isCreative(), holder, level(), getInventory());
        containerMenu.broadcastChanges();
    }
}
