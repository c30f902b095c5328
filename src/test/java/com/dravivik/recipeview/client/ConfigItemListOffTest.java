/*
 * Starts a whole client in a separate temporary game directory whose config turns the item list
 * off, opens a crafting screen, and checks that the rendered frame shows neither the search box
 * nor any item.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16, in its own JVM since the config is read once at start-up: enableItemList=false. */
class ConfigItemListOffTest {
    @TempDir
    static Path dir;

    @Test
    void noItemListBesideTheContainerScreen() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Only this key is set, so every other option keeps its default.
        Files.writeString(dir.resolve("config/recipeview.json"), "{\"enableItemList\": false}");
        Main game = Main.start(new String[] {"--gameDir", dir.toString()});
        assertTrue(game.run("open crafting").contains("screen: CraftingScreen"));
        String frame = game.run("render");
        // The quoted "Search..." text and lines that begin with "item " are how the item list
        // shows up in a frame.
        assertFalse(frame.contains("\"Search...\"") || frame.contains("\nitem "), frame);
    }
}
