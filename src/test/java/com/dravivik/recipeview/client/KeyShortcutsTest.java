package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: the key shortcuts over the item list (Left/Right paging is another test's). */
class KeyShortcutsTest {
    @TempDir
    static Path dir;

    @Test
    void focusSearchShowRecipesUsesFavoriteAndEscape() {
        ItemListDriver ui = new ItemListDriver(dir);
        ui.run("open inventory");
        assertEquals("key F: not handled\n", ui.run("key F"), "focus search needs Ctrl");
        assertEquals("key F ctrl: handled\n", ui.run("key F ctrl"));
        ui.run("type oak planks");
        // While the box has focus it takes every key, so R opens nothing.
        assertEquals("key R: handled\n", ui.run("key R"));
        assertEquals("key ESCAPE: handled\n", ui.run("key ESCAPE"), "Escape leaves the box, the screen stays");
        String frame = ui.render();
        assertEquals(List.of("minecraft:oak_planks"), ui.listed(frame));
        int[] planks = ItemListDriver.item(frame, "minecraft:oak_planks", ItemListDriver.gridX(frame), 480);
        int x = planks[0] + 8;
        int y = planks[1] + 8;

        ui.hover(x, y);
        assertEquals("key R: handled\nscreen: RecipeViewScreen\n", ui.run("key R"));
        assertTrue(shownInRecipe(ui.render(), "minecraft:oak_log"), "the recipe of planks takes a log");
        assertEquals("key ESCAPE: handled\nscreen: InventoryScreen\n", ui.run("key ESCAPE"));

        ui.hover(x, y);
        assertEquals("key U: handled\nscreen: RecipeViewScreen\n", ui.run("key U"));
        assertTrue(shownInRecipe(ui.render(), "minecraft:chest"), "planks make a chest");
        ui.run("key ESCAPE");

        ui.hover(1, 1);
        // No render between: the frame drawn after the scroll sees the stack now under the mouse.
        ui.run("scroll " + x + " " + y + " 0");
        assertEquals("key A: handled\n", ui.run("key A"));
        assertTrue(RecipeViewFavorites.isFavorite(Identifier.parse("minecraft:oak_planks")));
        ui.hover(1, 1);
        assertEquals("key A: not handled\n", ui.run("key A"), "nothing hovered, nothing toggled");
    }

    /** Whether the stack is drawn left of the item list's rail, i.e. in the recipe panel. */
    private static boolean shownInRecipe(String frame, String id) {
        int railX = ItemListDriver.gridX(frame) - 30;
        return frame.lines().anyMatch(line -> line.startsWith("item ") && line.contains(" " + id + " ")
                && Integer.parseInt(line.split(" ")[1]) < railX);
    }
}
