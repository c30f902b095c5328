/*
 * Favorites items two ways: the A key on a hovered grid item and the heart button on the recipe
 * screen. It then checks the drawn heart, the Favorites rail filter and the JSON file. restart
 * nulls the static favorites field by reflection, so the next call reloads from disk. start
 * creates the game before restarting, so each test loads from its own directory. The second test
 * writes malformed files and checks which entries survive a reload and a rewrite.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: favorites, toggled by key or the heart button, shown, filtered and kept in config/recipeview_favorites.json. */
class FavoritesTest {
    @Test
    void toggledShownFilteredAndKept(@TempDir Path dir) throws Exception {
        ItemListDriver ui = start(dir);
        String frame = ui.render();
        int gridX = ItemListDriver.gridX(frame);
        // Searches only the grid, from the footer count's x up to x 480; adding 8 aims inside the
        // item from its top-left corner.
        int[] apple = ItemListDriver.item(frame, "minecraft:apple", gridX, 480);
        assertEquals("Apple | Minecraft", ui.hover(apple[0] + 8, apple[1] + 8));
        // Measured after the hover, so only the toggle changes the first fills count of the frame.
        int fills = ItemListDriver.fills(ui.render());
        assertEquals("key A: handled\n", ui.run("key A"));
        assertEquals(fills + 11, ItemListDriver.fills(ui.render()), "a heart (11 fills) on the apple");

        // The heart button of the recipe screen.
        int[] bread = ItemListDriver.item(frame, "minecraft:bread", gridX, 480);
        assertTrue(ui.run("click " + (bread[0] + 8) + " " + (bread[1] + 8)).contains("screen: RecipeViewScreen"));
        String screen = ui.render();
        int[] header = ItemListDriver.item(screen, "minecraft:bread");
        int y = header[1] + 8;
        // Walks the header row from the bread header's x toward the grid's x until hovering shows
        // the button's tooltip.
        int x = ui.findByTooltip(y, header[0], ItemListDriver.gridX(screen), "Add to favorites");
        ui.run("click " + x + " " + y);
        assertEquals("Remove from favorites", ui.hover(x, y));
        assertTrue(ui.run("key ESCAPE").contains("screen: InventoryScreen"));

        // The chest is looked for left of the grid, in the category rail; the Favorites entry is
        // hovered 20 px below the chest's centre.
        int[] all = ItemListDriver.item(frame, "minecraft:chest", 0, gridX);
        assertEquals("Favorites", ui.hover(all[0] + 8, all[1] + 28));
        ui.run("click " + (all[0] + 8) + " " + (all[1] + 28));
        // Apple comes before bread, the order in which they were toggled.
        assertEquals(List.of("minecraft:apple", "minecraft:bread"), ui.listed());

        Path file = dir.resolve("config/recipeview_favorites.json");
        // Both sides are parsed, so formatting and whitespace in the file don't matter.
        assertEquals(JsonParser.parseString("[\"minecraft:apple\", \"minecraft:bread\"]"), JsonParser.parseString(Files.readString(file)));
        // The next lookup now reads the file again.
        restart();
        assertTrue(RecipeViewFavorites.isFavorite(Identifier.parse("minecraft:apple")));
        assertTrue(RecipeViewFavorites.isFavorite(Identifier.parse("minecraft:bread")));
        assertFalse(RecipeViewFavorites.isFavorite(Identifier.parse("minecraft:stick")));
    }

    @Test
    void badFileOrEntriesAreSkipped(@TempDir Path dir) throws Exception {
        start(dir);
        Path file = dir.resolve("config/recipeview_favorites.json");
        // Only the first entry is a valid id; the object and "Not An Id!" must be skipped without
        // losing it.
        Files.writeString(file, "[\"minecraft:stick\", {\"id\": 1}, \"Not An Id!\"]");
        restart();
        RecipeViewFavorites.toggle(Identifier.parse("minecraft:apple"));
        // The rewritten file keeps stick, appends apple and has dropped the invalid entries.
        assertEquals(JsonParser.parseString("[\"minecraft:stick\", \"minecraft:apple\"]"), JsonParser.parseString(Files.readString(file)));
        // A top-level object instead of an array yields no favorites at all.
        Files.writeString(file, "{\"minecraft:stick\": true}");
        restart();
        assertFalse(RecipeViewFavorites.isFavorite(Identifier.parse("minecraft:stick")));
    }

    private static ItemListDriver start(Path dir) throws Exception {
        ItemListDriver ui = new ItemListDriver(dir);
        restart();
        ui.run("open inventory");
        return ui;
    }

    /** What a new game process does: the favorites are read again from the file on first use. */
    private static void restart() throws Exception {
        Field favorites = RecipeViewFavorites.class.getDeclaredField("favorites");
        favorites.setAccessible(true);
        // The field is static, so the target object is null.
        favorites.set(null, null);
    }
}
