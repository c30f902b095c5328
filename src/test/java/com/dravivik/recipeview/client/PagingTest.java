/*
 * Opens iron ingot's uses and recipes through RecipeScreenDriver and reads the "n / total" page
 * label after each action. The first test checks that arrows, wheel and Left/Right keys stop at
 * page 1 and the last page, and that one wheel event moves one page whatever its delta. The second
 * test clicks stacks inside a recipe to re-target the screen: a right click shows uses, a left
 * click shows recipes.
 */
package com.dravivik.recipeview.client;

import static com.dravivik.recipeview.client.RecipeScreenDriver.at;
import static com.dravivik.recipeview.client.RecipeScreenDriver.label;
import static com.dravivik.recipeview.client.RecipeScreenDriver.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: paging inside the recipe screen (arrows, wheel, Left/Right) and re-targeting by clicking a stack in a recipe. */
class PagingTest {
    @TempDir
    static Path dir;

    @Test
    void arrowsWheelAndKeysTurnPagesWithoutWrapping() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open inventory");
        // A right click opens the uses, six pages here.
        ui.open("minecraft:iron_ingot", "right");
        assertEquals("1 / 6", label(ui.render()));
        assertEquals("key LEFT: handled\n", ui.run("key LEFT"));
        assertEquals("1 / 6", label(ui.render()), "no wrap at the start");
        // The output starting with "click" shows that the arrow was found and clicked, yet the
        // label stays on page 1.
        assertTrue(ui.clickArrow("Previous recipe").startsWith("click"));
        assertEquals("1 / 6", label(ui.render()));

        ui.clickArrow("Next recipe");
        assertEquals("2 / 6", label(ui.render()));
        int[] tab = at(ui.render(), "text", "\"Recipes\"");
        // Scrolls 30 px below the "Recipes" tab text; a negative delta turns forward, so 2 becomes
        // 3.
        ui.run("scroll " + tab[0] + " " + (tab[1] + 30) + " -1");
        assertEquals("3 / 6", label(ui.render()));
        // From page 3, three presses reach 6 and the fourth stays there.
        ui.run("key RIGHT", "key RIGHT", "key RIGHT", "key RIGHT");
        assertEquals("6 / 6", label(ui.render()), "no wrap at the end");
        ui.run("key LEFT");
        assertEquals("5 / 6", label(ui.render()));
        tab = at(ui.render(), "text", "\"Recipes\"");
        // A delta of 3 still moves back just one page, from 5 to 4.
        ui.run("scroll " + tab[0] + " " + (tab[1] + 30) + " 3");
        assertEquals("4 / 6", label(ui.render()), "one page per wheel event");
        ui.clickArrow("Previous recipe");
        assertEquals("3 / 6", label(ui.render()));
    }

    @Test
    void clickingAStackInTheRecipeShowsItsRecipesOrUses() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open inventory");
        // A left click opens the recipes; pageTitled steps to the crafting page.
        ui.open("minecraft:iron_ingot", "left");
        String page = ui.pageTitled("Crafting");
        int[] block = at(page, "item", "minecraft:iron_block");
        // Hovering first puts the pointer on the block before the click.
        ui.hover(block[0] + 8, block[1] + 8);
        // A right click on the block shows its uses: a single page whose recipe yields 9 ingots.
        ui.run("click " + (block[0] + 8) + " " + (block[1] + 8) + " right");
        String frame = ui.render();
        at(frame, "text", "\"Iron Block\"");
        assertEquals("1 / 1", label(frame));
        at(page(frame), "item", "minecraft:iron_ingot 9");

        // Looked up again to get the ingot's position in the new frame.
        int[] ingot = at(page(frame), "item", "minecraft:iron_ingot 9");
        ui.hover(ingot[0] + 8, ingot[1] + 8);
        // With no button given, this is a left click, which opens the ingot's recipes.
        ui.run("click " + (ingot[0] + 8) + " " + (ingot[1] + 8));
        frame = ui.render();
        at(frame, "text", "\"Iron Ingot\"");
        assertEquals("1 / 3", label(frame), "left click: the recipes of the stack");
    }
}
