/*
 * Runs the transfer on a game started with --vanilla-server, where canTransfer is false, and
 * checks the "+" still places the crafting table and returns to the crafting screen.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12 on a server without the mod's receivers: the "+" button places the recipe through the vanilla recipe book. */
class RecipeTransferVanillaServerTest {
    @TempDir
    static Path dir;

    @Test
    void plusTakesTheVanillaRecipeBookPath() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir, "--vanilla-server");
        ui.run("open crafting", "give oak_planks 4");
        int[] plus = RecipeTransferTest.plus(ui, "minecraft:crafting_table", RecipeTransferTest.READY);
        assertFalse(RecipeViewClientNetwork.canTransfer());
        ui.run("click " + plus[0] + " " + plus[1]);
        String ticked = ui.run("tick");
        assertTrue(ticked.contains("[overlay] Recipe placed\n") && ticked.contains("screen: CraftingScreen"), ticked);
        // All four planks go into the grid, so no inventory slot line follows the state line.
        assertTrue(ui.run("inventory").endsWith("state 2\n" + RecipeTransferTest.PLANKS_IN_GRID));
    }
}
