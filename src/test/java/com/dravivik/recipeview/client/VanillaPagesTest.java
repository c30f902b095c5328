/*
 * Drives the recipe screen through the vanilla recipe kinds. page opens an item's recipes and
 * pages to a title, then checks the station under Uses, the listed items and extra drawn strings.
 * It then presses Escape and returns the frame text from the title on. positions and fuel read
 * items out of that text, whose lines have the form item x y id count. The second test checks that
 * hovering freezes a slot's rotating alternatives.
 */
package com.dravivik.recipeview.client;

import static com.dravivik.recipeview.client.RecipeScreenDriver.at;
import static com.dravivik.recipeview.client.RecipeScreenDriver.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: the vanilla recipe pages, each kind opened through the item list and the recipe screen. */
class VanillaPagesTest {
    /**
     * Groups 1 and 2 are the drawn x and y, which may be negative; group 3 is the id path without
     * minecraft: and group 4 the count.
     */
    private static final Pattern ITEM = Pattern.compile("(?m)^item (-?\\d+) (-?\\d+) minecraft:(\\S+) (\\d+)$");

    @TempDir
    static Path dir;

    @Test
    void eachKindDrawsItsTitleStationInputsAndOutput() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open inventory");
        String crafting = page(ui, "crafting_table", "Crafting", "crafting_table",
                "oak_planks oak_planks oak_planks oak_planks crafting_table", "/crafting_table.png");
        // The shaped 2x2 recipe keeps its shape in the 3x3 grid.
        List<int[]> planks = positions(crafting, "oak_planks");
        // Offsets from the first plank found (x 0, 18, 0, 18 and y 0, 0, 18, 18) put the four
        // planks in a 2x2 block of 18-pixel cells; planks drawn in a single row would fail.
        assertEquals(List.of(0, 18, 0, 18), planks.stream().map(p -> p[0] - planks.get(0)[0]).toList());
        assertEquals(List.of(0, 0, 18, 18), planks.stream().map(p -> p[1] - planks.get(0)[1]).toList());

        // The quoted strings are texts drawn on the page, such as a cooking time; campfire cooking
        // is given no texture path.
        page(ui, "iron_ingot", "Smelting", "furnace", "raw_iron iron_ingot", "/furnace.png", "\"10s\"");
        page(ui, "iron_ingot", "Blasting", "blast_furnace", "raw_iron iron_ingot", "/blast_furnace.png", "\"5s\"");
        page(ui, "cooked_beef", "Smoking", "smoker", "beef cooked_beef", "/smoker.png", "\"5s\"");
        page(ui, "cooked_beef", "Campfire Cooking", "campfire", "beef cooked_beef", "\"30s\"");
        page(ui, "stone_bricks", "Stonecutting", "stonecutter", "stone stone_bricks", "/stonecutter.png");
        page(ui, "netherite_sword", "Smithing", "smithing_table",
                "netherite_upgrade_smithing_template diamond_sword netherite_ingot netherite_sword", "/smithing.png");

        String brewing = page(ui, "potion", "Brewing", "brewing_stand", "nether_wart potion potion potion potion",
                "/brewing_stand.png", "\"Steps: 1\"");
        List<int[]> potions = positions(brewing, "potion");
        ui.click(ui.find("awkward", "minecraft:potion"), "left");
        // The four potions share one id, so only their tooltips tell the first slot, a water
        // bottle, from the fourth, the awkward potion.
        assertTrue(tooltip(ui.hover(potions.get(0)[0] + 8, potions.get(0)[1] + 8)).startsWith("Water Bottle |"));
        assertTrue(tooltip(ui.hover(potions.get(3)[0] + 8, potions.get(3)[1] + 8)).startsWith("Awkward Potion |"));
    }

    @Test
    void alternativesRotateButAHoveredSlotKeepsItsChoice() throws InterruptedException {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open inventory");
        ui.open("minecraft:torch", "left");
        String shown = fuel(ui.render());
        int[] slot = at(RecipeScreenDriver.page(ui.render()), "item", "minecraft:" + shown);
        ui.hover(slot[0] + 8, slot[1] + 8);
        // For 1.3 s, longer than one 1.2 s turn, the hovered fuel must stay the same at each
        // render 100 ms apart.
        for (long end = System.currentTimeMillis() + 1300; System.currentTimeMillis() < end; Thread.sleep(100)) {
            assertEquals(shown, fuel(ui.render()), "the hovered slot keeps its choice");
        }
        // Moving the pointer to 0,0 leaves the slot, and the next loop waits up to 1.3 s for the
        // fuel to change.
        ui.hover(0, 0);
        String now = fuel(ui.render());
        for (long end = System.currentTimeMillis() + 1300; now.equals(shown) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            now = fuel(ui.render());
        }
        assertNotEquals(shown, now, "coal and charcoal take turns every 1.2 s");
    }

    private static String fuel(String frame) {
        Matcher m = Pattern.compile("(?m)^item \\d+ \\d+ minecraft:(coal|charcoal) 1$").matcher(RecipeScreenDriver.page(frame));
        // Gives an empty string when no coal or charcoal of count 1 is on the page.
        return m.find() ? m.group(1) : "";
    }

    /** Opens the item's recipes, pages to the title and checks the station, the items drawn after the title and more. */
    private static String page(RecipeScreenDriver ui, String item, String title, String station, String items,
            String... drawn) {
        // Potions share the id: the search picks the Awkward Potion.
        ui.click(item.equals("potion") ? ui.find("awkward", "minecraft:potion") : ui.find("minecraft:" + item), "left");
        String page = ui.pageTitled(title);
        at(page.substring(page.indexOf("\"Uses\"")), "item", "minecraft:" + station);
        assertEquals(items, RecipeScreenDriver.items(page, title), title);
        for (String what : drawn) assertTrue(page.contains(what + "\n"), title + " draws " + what);
        // Closes the recipe screen before the next item is opened.
        ui.run("key ESCAPE");
        return page.substring(page.indexOf("\"" + title + "\""));
    }

    private static List<int[]> positions(String body, String item) {
        List<int[]> at = new ArrayList<>();
        // Matches are kept in the order they appear in the text; an item that is not drawn gives
        // an empty list.
        for (Matcher m = ITEM.matcher(body); m.find(); ) {
            if (m.group(3).equals(item)) at.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
        return at;
    }
}
