/*
 * Starts a game in a temporary directory, checks that crafting-table recipes are cached, and
 * queues two transfer results with ids 1 and 2. It then runs the disconnect command and checks
 * that result 2 is gone and that a new level sees no recipes.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravivik.recipeview.network.RecipeTransferRequest;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: disconnecting drops the pending transfer results, the synced recipes and the recipe index. */
class DisconnectTest {
    /**
     * Static, so one temporary game directory is shared by the class.
     */
    @TempDir
    static Path dir;

    @Test
    void nothingCarriesOverToTheNextWorld() {
        Main game = Main.start(new String[] {"--gameDir", dir.toString()});
        // Precondition: the recipes are present before the disconnect, so the empty result at the
        // end comes from clearing them, not from never loading them.
        assertFalse(RecipeViewCache.shared().getRecipesFor(Items.CRAFTING_TABLE).isEmpty());
        Identifier table = Identifier.parse("minecraft:crafting_table");
        RecipeViewClientNetwork.send(new RecipeTransferRequest(1, 0, table));
        RecipeViewClientNetwork.send(new RecipeTransferRequest(2, 0, table));
        // Consuming id 1 first proves that results are recorded, so a null for id 2 after the
        // disconnect comes from the disconnect itself.
        assertNotNull(RecipeTransferClientState.consume(1));

        game.run("disconnect");
        assertNull(RecipeTransferClientState.consume(2));
        // The next world's level exists before its sync arrives: the old recipes must not show in it.
        Minecraft.getInstance().level = new ClientLevel();
        // An exact empty list is expected, not just fewer recipes.
        assertEquals(List.of(), RecipeViewCache.shared().getRecipesFor(Items.CRAFTING_TABLE));
    }
}
