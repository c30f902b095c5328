/*
 * Starts one game in a temporary directory and drives recipe transfers through it. send gives each
 * RecipeTransferRequest a fresh id for a container and a recipe id, and RecipeViewClientNetwork
 * sends it. The tests then read the server's status back with RecipeTransferClientState.consume
 * under that same id. The tests share the game, its player and the id counter. The last test calls
 * the non-public static RecipeTransferRequest.fitsGrid by reflection to check which shaped and
 * shapeless recipes fit a 2x2 and a 3x3 grid.
 */
package com.dravivik.recipeview.client;

import static com.dravivik.recipeview.network.RecipeTransferResult.Status.CONTAINER_UNAVAILABLE;
import static com.dravivik.recipeview.network.RecipeTransferResult.Status.INVALID_RECIPE;
import static com.dravivik.recipeview.network.RecipeTransferResult.Status.MISSING_INGREDIENTS;
import static com.dravivik.recipeview.network.RecipeTransferResult.Status.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.recipeview.network.RecipeTransferRequest;
import com.dravivik.recipeview.network.RecipeTransferResult;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: a RecipeTransferRequest handled on the server, each status it answers, read back from the client state. */
class ServerTransferTest {
    @TempDir
    static Path dir;
    static Main game;
    /**
     * Last request id handed out; send pre-increments it, so ids start at 1 and no two requests in
     * this class share one.
     */
    static int lastRequest;

    @BeforeAll
    static void start() {
        game = Main.start(new String[] {"--gameDir", dir.toString()});
    }

    @Test
    void theGridIsFilledFromTheInventory() {
        // Five planks for a four-plank recipe: after the transfer one stays in slot 0, each of
        // grid cells 0 to 3 holds one, and the crafting table is shown as the result.
        game.run("give oak_planks 5");
        int request = send(menu().containerId, "minecraft:crafting_table");
        assertEquals(SUCCESS, RecipeTransferClientState.consume(request));
        assertNull(RecipeTransferClientState.consume(request), "a result is consumed once");
        String inventory = game.run("inventory");
        assertTrue(inventory.contains("slot 0: 1 minecraft:oak_planks\ngrid 0: 1 minecraft:oak_planks\n"
                + "grid 1: 1 minecraft:oak_planks\ngrid 2: 1 minecraft:oak_planks\ngrid 3: 1 minecraft:oak_planks\n"
                + "result: 1 minecraft:crafting_table\n"), inventory);
    }

    @Test
    void anotherMenuOrACarriedItemMakesTheContainerUnavailable() {
        // One more than the open menu's id names a menu the player does not have open.
        assertEquals(CONTAINER_UNAVAILABLE, transfer(menu().containerId + 1, "minecraft:crafting_table"));
        AbstractContainerMenu server = Minecraft.getInstance().getConnection().getServerPlayer().containerMenu;
        // The stick is carried on the server player's menu, the side that answers the request;
        // finally empties it again so later tests do not carry it.
        server.setCarried(new ItemStack(Items.STICK));
        try {
            assertEquals(CONTAINER_UNAVAILABLE, transfer(menu().containerId, "minecraft:crafting_table"));
        } finally {
            server.setCarried(ItemStack.EMPTY);
        }
    }

    @Test
    void unknownNonCraftingAndTooBigRecipesAreInvalid() {
        assertEquals(INVALID_RECIPE, transfer(menu().containerId, "recipeview_test:no_such_recipe"));
        assertEquals(INVALID_RECIPE, transfer(menu().containerId, "minecraft:glass"), "a smelting recipe");
        assertEquals(INVALID_RECIPE, transfer(menu().containerId, "minecraft:chest"), "3x3 in the 2x2 inventory grid");
    }

    @Test
    void lackingIngredientsAreReportedMissing() {
        // The torch recipe is known, is a crafting recipe and fits the 2x2 grid, so this checks
        // the lacking-items status rather than an invalid recipe.
        assertEquals(MISSING_INGREDIENTS, transfer(menu().containerId, "minecraft:torch"));
    }

    @Test
    void fitsGridByShapeAndIngredientCount() throws Exception {
        Method fits = RecipeTransferRequest.class.getDeclaredMethod("fitsGrid", Recipe.class, int.class);
        fits.setAccessible(true);
        // Width and height pairs: 2x2 fits both grids, while 3x1, 1x3 and 3x3 fit only the 3x3
        // one; for 3x1 in grid 2, 3 <= 2 fails, so false is expected.
        int[][] shaped = {{2, 2}, {3, 1}, {1, 3}, {3, 3}};
        for (int[] size : shaped) {
            Recipe<?> recipe = new ShapedRecipe(size[0], size[1],
                    Collections.nCopies(size[0] * size[1], Optional.of(Ingredient.of(Items.STICK))), new ItemStack(Items.BONE));
            for (int grid = 2; grid <= 3; grid++) {
                assertEquals(size[0] <= grid && size[1] <= grid, fits.invoke(null, recipe, grid), "shaped " + size[0] + "x" + size[1] + " in " + grid);
            }
        }
        // Shapeless counts 0 to 10: 0 never fits, 1 to 4 fit grid 2, 1 to 9 fit grid 3, and 10
        // fits neither.
        for (int count = 0; count <= 10; count++) {
            Recipe<?> recipe = new ShapelessRecipe(Collections.nCopies(count, Ingredient.of(Items.STICK)), new ItemStack(Items.BONE));
            for (int grid = 2; grid <= 3; grid++) {
                assertEquals(count >= 1 && count <= grid * grid, fits.invoke(null, recipe, grid), "shapeless " + count + " in " + grid);
            }
        }
        // With the two empty ingredients left out the count is zero, which fails the count >= 1
        // rule even in the 3x3 grid.
        Recipe<?> emptyCells = new ShapelessRecipe(List.of(Ingredient.of(), Ingredient.of()), new ItemStack(Items.BONE));
        assertEquals(false, fits.invoke(null, emptyCells, 3), "empty ingredients are not counted");
    }

    /**
     * The status is read right after sending, so the reply must already be stored by then; consume
     * gives null once a status has been taken.
     */
    private static RecipeTransferResult.Status transfer(int containerId, String recipe) {
        return RecipeTransferClientState.consume(send(containerId, recipe));
    }

    /** Sends the request as the mod's client does; the reply reaches RecipeTransferClientState through the receiver. */
    private static int send(int containerId, String recipe) {
        RecipeViewClientNetwork.send(new RecipeTransferRequest(++lastRequest, containerId, Identifier.parse(recipe)));
        return lastRequest;
    }

    private static AbstractContainerMenu menu() {
        return Minecraft.getInstance().player.containerMenu;
    }
}
