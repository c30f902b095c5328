/*
 * Starts the game once with an empty temporary game directory, then checks what start-up left
 * behind. It looks for the default config file, recipes synced into the client cache, a transfer
 * round trip, the default key bindings, and a second registration of the network and keys that
 * throws nothing.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.recipeview.network.RecipeTransferRequest;
import com.dravivik.recipeview.network.RecipeViewNetwork;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Job 1: the entrypoints from fabric.mod.json load the config, register the keys, the payloads and their receivers. */
class StartUpTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        // The directory starts empty, so any config file found later was written during start-up.
        Main.start(new String[] {"--gameDir", dir.toString()});
    }

    @Test
    void aMissingConfigIsWrittenWithTheDefaults() throws Exception {
        // Both sides are parsed, so key order and whitespace in the written file do not matter.
        assertEquals(JsonParser.parseString("{\"enableItemList\": true, \"itemListColumns\": 0, \"panelPosition\": \"RIGHT\","
                + " \"enableFavorites\": true, \"enableRecipeTransfer\": true, \"showModNameInTooltip\": true,"
                + " \"showRegistryId\": false, \"debugLogging\": false}"),
                JsonParser.parseString(Files.readString(dir.resolve("config/recipeview.json"))));
    }

    @Test
    void theServerSyncsToTheClientAndTheClientSendsTransfers() {
        // Only when the client registered its sync receiver may the server send the recipes.
        assertFalse(RecipeViewCache.shared().getRecipesFor(Items.CRAFTING_TABLE).isEmpty());
        assertTrue(RecipeViewClientNetwork.canTransfer());
        // Container 0 is the player's own inventory menu in Minecraft; the test only checks that
        // some status came back for id 41, not which one.
        RecipeViewClientNetwork.send(new RecipeTransferRequest(41, 0, Identifier.parse("minecraft:crafting_table")));
        assertNotNull(RecipeTransferClientState.consume(41), "the server's reply came back through the client receiver");
    }

    @Test
    void theKeysHaveTheirDefaultsAndRegisteringAgainChangesNothing() {
        assertTrue(RecipeViewKeyMappings.showRecipesMatches(GLFW.GLFW_KEY_R, 0));
        assertTrue(RecipeViewKeyMappings.showUsesMatches(GLFW.GLFW_KEY_U, 0));
        assertTrue(RecipeViewKeyMappings.toggleFavoriteMatches(GLFW.GLFW_KEY_A, 0));
        // Focus search takes the modifier bits as a third argument; with GLFW_MOD_CONTROL set,
        // Ctrl+F matches.
        assertTrue(RecipeViewKeyMappings.focusSearchMatches(GLFW.GLFW_KEY_F, 0, GLFW.GLFW_MOD_CONTROL));
        assertFalse(RecipeViewKeyMappings.focusSearchMatches(GLFW.GLFW_KEY_F, 0, 0), "focus search needs Ctrl");
        // The loader and the stand-in registries refuse a second registration of a name: both guards must hold.
        assertDoesNotThrow(RecipeViewNetwork::register);
        assertDoesNotThrow(RecipeViewKeyMappings::register);
    }
}
