/*
 * Writes a config that sets several options plus a datapack with one broken blob recipe, then
 * starts a single game shared by all the tests and opens a crafting screen. Each test renders the
 * screen as text and reads item, text and tooltip lines out of it with regular expressions. Any
 * test that leaves the crafting screen returns to it in a finally block, so the other tests still
 * find it.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 16: options of config/recipeview.json read at start-up (ConfigItemListOffTest has enableItemList=false;
 * TooltipTest the tooltip options). enableItemList here is malformed and keeps its default.
 */
class ConfigTest {
    /**
     * Captures x, y and the item id of each "item" line; the trailing number is ignored.
     */
    static final Pattern ITEM = Pattern.compile("(?m)^item (\\d+) (\\d+) (\\S+) \\d+$");
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // "no" is a string rather than a boolean, so enableItemList stays on; " left" is trimmed
        // and upper-cased to LEFT; itemListColumns is 3.
        Files.writeString(dir.resolve("config/recipeview.json"), "{\"enableItemList\": \"no\", \"itemListColumns\": 3,"
                + " \"panelPosition\": \" left\", \"enableFavorites\": false, \"enableRecipeTransfer\": false, \"debugLogging\": true}");
        // With "broken" set, the recipe's placementInfo throws.
        Path recipe = Files.createDirectories(dir.resolve("pack/data/rvconfig/recipe")).resolve("broken.json");
        Files.writeString(recipe, "{\"type\": \"recipeview_test:blob\", \"result\": \"minecraft:diamond\", \"broken\": true}");
        // Calling the empty method runs BlobRecipe's static initialiser, so the recipe kind is
        // registered before Main.start loads the datapack.
        BlobRecipe.register();
        game = Main.start(new String[] {"--gameDir", dir.toString(), "--datapack", dir.resolve("pack").toString()});
        game.run("open crafting");
    }

    @Test
    void aMalformedValueKeepsItsDefault() {
        assertTrue(game.run("render").contains(" \"Search...\"\n"), "the item list is still on");
    }

    @Test
    void theItemListHasTheConfiguredColumns() {
        String frame = game.run("render");
        // Each grid column has its own x, so three distinct x values at or right of the footer
        // mean three columns.
        assertEquals(3, items(frame).stream().filter(item -> item[0] >= gridX(frame)).map(item -> item[0]).distinct().count());
    }

    @Test
    void noFavoritesCategoryWhenFavoritesAreOff() {
        String frame = game.run("render");
        List<int[]> rail = items(frame).stream().filter(item -> item[0] < gridX(frame)).toList();
        List<String> tooltips = new ArrayList<>();
        // One step past the icons too: with favorites on, the Favorites entry sits between them.
        for (int i = 0; i <= rail.size(); i++) tooltips.add(hover(rail.get(0)[0] + 8, rail.get(0)[1] + 8 + 20 * i));
        // The Favorites tab is hidden when enableFavorites is false.
        assertTrue(tooltips.contains("All Items") && !tooltips.contains("Favorites"), tooltips.toString());
    }

    @Test
    void theRecipeScreenHasItsItemListLeftAndNoTransferButton() {
        String frame = game.run("render");
        // A chest in the grid, not the rail, is clicked to open its recipes.
        int[] chest = items(frame).stream().filter(item -> item[0] >= gridX(frame) && item[2] == 0).findFirst().orElseThrow();
        assertTrue(game.run("click " + (chest[0] + 8) + " " + (chest[1] + 8)).contains("screen: RecipeViewScreen"));
        try {
            String screen = game.run("render");
            // With panelPosition LEFT, the item list's search box is drawn left of the "Crafting"
            // title.
            assertTrue(textX(screen, "Search...") < textX(screen, "Crafting"), screen);
            // The rightmost chest drawn is taken to be the recipe's output slot.
            int[] output = items(screen).stream().filter(item -> item[2] == 0).reduce((a, b) -> a[0] > b[0] ? a : b).orElseThrow();
            // The 13-pixel "+" would sit just right of the output slot, with a tooltip (here "Missing items").
            for (int x = output[0] + 16; x <= output[0] + 45; x++) {
                // No "+" button should be there because transfer is disabled, so any tooltip
                // across that strip must be empty or the chest's own.
                String tooltip = hover(x, output[1] + 8);
                assertTrue(tooltip.isEmpty() || tooltip.startsWith("Chest"), x + ": " + tooltip);
            }
        } finally {
            // Escape closes the recipe screen so the next test starts on the crafting screen
            // again, even when an assertion failed.
            game.run("key ESCAPE");
        }
    }

    @Test
    void debugLoggingReportsABrokenRecipe() {
        // With debugLogging true, the warning for the broken recipe is written to standard error,
        // which is captured here and restored in the finally block.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Invalidating forces the recipes to be rebuilt, so the lookup meets the broken
            // diamond recipe again while standard error is being captured.
            RecipeViewCache.shared().invalidateRecipes();
            RecipeViewCache.shared().getRecipesFor(Items.DIAMOND);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("skipped broken recipe"), log.toString(StandardCharsets.UTF_8));
    }

    /** Items drawn: x, y, and 0 for a chest, 1 for anything else. */
    private static List<int[]> items(String frame) {
        List<int[]> items = new ArrayList<>();
        for (Matcher m = ITEM.matcher(frame); m.find(); ) {
            // Chests are marked 0 so that tests can tell them apart from the other items.
            items.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3).equals("minecraft:chest") ? 0 : 1});
        }
        return items;
    }

    /** The x of the footer count: the item grid lies at or right of it, the category rail left of it. */
    private static int gridX(String frame) {
        // The footer reading "N items" lines up with the grid's left edge.
        Matcher m = Pattern.compile("(?m)^text (\\d+) \\d+ \"\\d+ items\"$").matcher(frame);
        assertTrue(m.find(), "no item count in " + frame);
        return Integer.parseInt(m.group(1));
    }

    private static int textX(String frame, String text) {
        Matcher m = Pattern.compile("(?m)^text (\\d+) \\d+ \"" + Pattern.quote(text) + "\"$").matcher(frame);
        assertTrue(m.find(), text + " not drawn in " + frame);
        return Integer.parseInt(m.group(1));
    }

    private static String hover(int x, int y) {
        // Sends a release at the point and then reads the tooltip line of the next render; the
        // result is empty when no tooltip is drawn.
        game.run("release " + x + " " + y);
        Matcher m = Pattern.compile("(?m)^tooltip: (.*)$").matcher(game.run("render"));
        return m.find() ? m.group(1) : "";
    }
}
