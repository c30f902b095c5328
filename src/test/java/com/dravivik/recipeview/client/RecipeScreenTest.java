/*
 * Drives the recipe screen through RecipeScreenDriver, which runs text commands against the game
 * and returns rendered frames as text that the static helpers at, label and page search. Each test
 * builds its own driver over the shared temporary directory and opens a container screen first,
 * because the recipe view returns to that container when it closes. The tests cover opening by
 * mouse and by key, switching tabs, the page reset a tab switch causes, an empty result list, and
 * hover being blocked by the drawer on a narrow screen.
 */
package com.dravivik.recipeview.client;

import static com.dravivik.recipeview.client.RecipeScreenDriver.at;
import static com.dravivik.recipeview.client.RecipeScreenDriver.label;
import static com.dravivik.recipeview.client.RecipeScreenDriver.page;
import static com.dravivik.recipeview.client.RecipeScreenDriver.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: the recipe screen opened from the item list: recipes (left click, R), uses (right click, U), tabs, close. */
class RecipeScreenTest {
    @TempDir
    static Path dir;

    @Test
    void clicksOpenRecipesOrUsesTabsSwitchAndCloseReturnsToTheContainer() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open crafting");
        assertTrue(ui.open("minecraft:oak_planks", "left").contains("screen: RecipeViewScreen"));
        String frame = ui.render();
        at(frame, "text", "\"Oak Planks\"");
        assertEquals("1 / 2", label(frame));
        at(page(frame), "item", "minecraft:oak_log");

        int[] uses = at(frame, "text", "\"Uses\"");
        // The offsets move the click from the label's reported corner into its body; RIGHT then
        // turns from page 1 to page 2 of the three uses pages.
        ui.run("click " + (uses[0] + 4) + " " + (uses[1] + 3), "key RIGHT");
        assertEquals("2 / 3", label(ui.render()));
        assertFalse(page(ui.render()).contains("minecraft:oak_log"), "uses, not recipes");
        int[] recipes = at(ui.render(), "text", "\"Recipes\"");
        ui.run("click " + (recipes[0] + 4) + " " + (recipes[1] + 3));
        assertEquals("1 / 2", label(ui.render()), "a tab starts at the first page");
        assertTrue(ui.run("key ESCAPE").contains("screen: CraftingScreen"));

        // Right click opens the uses tab directly, so the label counts its three pages from the
        // first.
        ui.open("minecraft:oak_planks", "right");
        frame = ui.render();
        assertEquals("1 / 3", label(frame));
        int[] header = at(frame, "item", "minecraft:oak_planks");
        // The Close button is looked for along the header row, from 20 pixels right of the header
        // item to x 479, and is recognised by its tooltip rather than by a fixed position.
        int[] close = ui.findByTooltip(header[0] + 20, 479, header[1] + 8, "Close");
        assertTrue(ui.run("click " + close[0] + " " + close[1]).contains("screen: CraftingScreen"));
    }

    @Test
    void keysOpenTheHoveredItemAndAnEmptyListSaysSo() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open inventory");
        int[] shard = ui.find("mekanism:iron_shard");
        // Keys act on the item under the cursor, so the pointer is put on the middle of the
        // shard's slot first.
        ui.hover(shard[0] + 8, shard[1] + 8);

        assertTrue(ui.run("key U").contains("screen: RecipeViewScreen"));
        String frame = ui.render();
        at(page(frame), "text", "\"No uses found\"");
        assertEquals("0 / 0", label(frame));
        ui.run("key ESCAPE");
        // The hover is set again after Escape so that R again finds the shard under the cursor.
        ui.hover(shard[0] + 8, shard[1] + 8);
        ui.run("key R");
        frame = ui.render();
        at(frame, "text", "\"Iron Shard\"");
        assertEquals("1 / 1", label(frame));
        at(page(frame), "item", "minecraft:raw_iron");
    }

    @Test
    void theOpenNarrowDrawerHidesThePageFromHover() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir, "--width", "300");
        // The screen is 300 pixels wide, so x 299 is its last column; the test relies on this
        // click leaving the drawer open.
        ui.run("open crafting", "click 299 135");
        ui.open("minecraft:chest", "left");
        // The planks position is taken while the page is still uncovered, before the drawer's
        // search is cleared.
        int[] planks = at(page(ui.render()), "item", "minecraft:oak_planks");
        int[] items = at(ui.render(), "text", "\"Items\"");
        ui.run("click " + (items[0] + 4) + " " + (items[1] + 3));
        int[] search = at(ui.render(), "text", "\"chest\"");
        // Clicking the "chest" text focuses the search box; Ctrl+A and Backspace empty it and
        // Escape leaves the box, so the drawer shows its full item list again.
        ui.run("click " + (search[0] + 2) + " " + (search[1] + 2), "key A ctrl", "key BACKSPACE", "key ESCAPE");
        // With the search cleared, the drawer's Flint lies over the page's first Oak Planks.
        assertEquals("Flint | Minecraft", tooltip(ui.hover(planks[0] + 8, planks[1] + 8)));
    }
}
