/*
 * Lets a client ask the server to fill the open crafting grid with a recipe. The server checks the
 * open container, then the recipe, runs the menu's own recipe-book placement, pushes the slot
 * changes, and judges the outcome by whether the grid now matches the recipe. handle sends one
 * RecipeTransferResult echoing the requestId, whether the request succeeds or fails, so the client
 * can pair each answer with its request.
 */
package com.dravivik.recipeview.network;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

public record RecipeTransferRequest(int requestId, int containerId, Identifier recipeId) implements CustomPacketPayload {
    public static final Type<RecipeTransferRequest> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("recipeview", "recipe_transfer_request"));

    @Override
    public Type<RecipeTransferRequest> type() {
        return TYPE;
    }

    static void encode(RecipeTransferRequest message, FriendlyByteBuf buffer) {
        buffer.writeVarInt(message.requestId);
        buffer.writeVarInt(message.containerId);
        buffer.writeIdentifier(message.recipeId);
    }

    static RecipeTransferRequest decode(FriendlyByteBuf buffer) {
        return new RecipeTransferRequest(buffer.readVarInt(), buffer.readVarInt(), buffer.readIdentifier());
    }

    static void handle(RecipeTransferRequest message, ServerPlayer player) {
        RecipeTransferResult.Status status = handleOnServer(message, player);
        RecipeViewNetwork.sendToPlayer(player, new RecipeTransferResult(message.requestId, status));
    }

    private static RecipeTransferResult.Status handleOnServer(RecipeTransferRequest message, ServerPlayer player) {
        AbstractContainerMenu openMenu = player.containerMenu;
        // The request is served only if it names the currently open menu, that menu is the player
        // inventory or a crafting table, it is still usable, and the cursor holds nothing; the
        // AbstractCraftingMenu test binds the menu needed for placement.
        if (openMenu.containerId != message.containerId
                || !(openMenu instanceof InventoryMenu || openMenu instanceof CraftingMenu)
                || !(openMenu instanceof AbstractCraftingMenu craftingMenu)
                || !openMenu.stillValid(player) || !openMenu.getCarried().isEmpty()) {
            return RecipeTransferResult.Status.CONTAINER_UNAVAILABLE;
        }

        ResourceKey<Recipe<?>> recipeKey = ResourceKey.create(Registries.RECIPE, message.recipeId);
        RecipeHolder<?> holder = player.level().getServer().getRecipeManager().byKey(recipeKey).orElse(null);
        // The recipe must exist on the server, be a crafting recipe, be placeable at all, and fit
        // the grid: 2 wide for the inventory, 3 for a crafting table.
        if (holder == null || holder.value().getType() != RecipeType.CRAFTING
                || !(holder.value() instanceof CraftingRecipe craftingRecipe)
                || holder.value().placementInfo().isImpossibleToPlace()
                || !fitsGrid(holder.value(), openMenu instanceof InventoryMenu ? 2 : 3)) {
            return RecipeTransferResult.Status.INVALID_RECIPE;
        }

        RecipeBookMenu.PostPlaceAction action = placeWithVanillaLogic(player, craftingMenu, holder);
        // Sends the changed slots to the client before the result packet goes out.
        openMenu.broadcastChanges();
        // Copies of the grid items are checked against the recipe, so success reflects what is
        // actually in the grid rather than what placement reported.
        CraftingInput input = CraftingInput.of(craftingMenu.getGridWidth(), craftingMenu.getGridHeight(),
                craftingMenu.getInputGridSlots().stream().map(slot -> slot.getItem().copy()).toList());
        if (craftingRecipe.matches(input, player.level())) {
            return RecipeTransferResult.Status.SUCCESS;
        }
        // When the grid does not match, a ghost-recipe action means placement found ingredients
        // lacking; any other action counts as a failed placement.
        return action == RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE
                ? RecipeTransferResult.Status.MISSING_INGREDIENTS : RecipeTransferResult.Status.PLACEMENT_FAILED;
    }

    /**
     * Shaped recipes compare their width and height with the grid; others count non-empty
     * ingredients. A shapeless recipe with 5 ingredients fits a 3x3 grid (9 slots) but not a 2x2
     * grid (4 slots), and one with none fits neither.
     */
    private static boolean fitsGrid(Recipe<?> recipe, int gridSize) {
        if (recipe instanceof ShapedRecipe shaped) {
            return shaped.getWidth() <= gridSize && shaped.getHeight() <= gridSize;
        }
        int ingredients = 0;
        for (Ingredient ingredient : recipe.placementInfo().ingredients()) {
            if (!ingredient.isEmpty()) ingredients++;
        }
        return ingredients > 0 && ingredients <= gridSize * gridSize;
    }

    /**
     * Placement goes through the player's recipe book, so a recipe the player has not unlocked is
     * added for the call and removed in finally, even if placement throws; recipes the player
     * already knew stay in the book.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static RecipeBookMenu.PostPlaceAction placeWithVanillaLogic(ServerPlayer player, RecipeBookMenu menu, RecipeHolder recipe) {
        ServerRecipeBook recipeBook = player.getRecipeBook();
        boolean alreadyKnown = recipeBook.contains(recipe.id());
        if (!alreadyKnown) {
            recipeBook.add(recipe.id());
        }
        try {
            return menu.handlePlacement(false, player.isCreative(), recipe, player.level(), player.getInventory());
        } finally {
            if (!alreadyKnown) {
                recipeBook.remove(recipe.id());
            }
        }
    }
}
