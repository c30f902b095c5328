/*
 * Tests the "+" button on crafting pages and the plan behind it: RecipeTransfer.check reports
 * which cells can be filled, and transfer moves the ingredients. The UI tests open a container and
 * give planks. They then find the button by its tooltip through plus, click it, run a tick, and
 * compare the driver's inventory dump with the expected grid. The last test writes its own recipes
 * into a data pack and calls check directly, so the matching rules are tested without the screen.
 */
package com.dravivik.recipeview.client;

import static com.dravivik.recipeview.client.RecipeScreenDriver.at;
import static com.dravivik.recipeview.client.RecipeScreenDriver.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: recipe transfer from the "+" button of a crafting page, and the matching rules of RecipeTransfer.plan. */
class RecipeTransferTest {
    /**
     * The tooltip the "+" shows when the recipe can be placed in the open grid.
     */
    static final String READY = "Move ingredients to the crafting grid";
    /**
     * The crafting table's four planks fill cells 0, 1, 3 and 4 of the 3×3 grid, its top-left 2×2
     * square.
     */
    static final String PLANKS_IN_GRID = "grid 0: 1 minecraft:oak_planks\ngrid 1: 1 minecraft:oak_planks\n"
            + "grid 3: 1 minecraft:oak_planks\ngrid 4: 1 minecraft:oak_planks\nresult: 1 minecraft:crafting_table\n";

    @TempDir
    static Path dir;

    @Test
    void plusFillsTheGridThroughTheModAndClosesWithTheMessage() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open crafting", "give oak_planks 8");
        int[] plus = plus(ui, "minecraft:crafting_table", READY);
        assertTrue(RecipeViewClientNetwork.canTransfer(), "the server has the mod's receiver");
        ui.run("click " + plus[0] + " " + plus[1]);
        // The placement message and the return to the crafting screen are read from the tick's
        // output.
        String ticked = ui.run("tick");
        assertTrue(ticked.contains("[overlay] Recipe placed\n") && ticked.contains("screen: CraftingScreen"), ticked);
        // Eight planks minus the four placed leaves 4 in slot 0.
        assertTrue(ui.run("inventory").endsWith("slot 0: 4 minecraft:oak_planks\n" + PLANKS_IN_GRID));

        // The grid already holds the recipe: the click closes the screen at once.
        plus = plus(ui, "minecraft:crafting_table", READY);
        assertTrue(ui.run("click " + plus[0] + " " + plus[1]).contains("screen: CraftingScreen"));
    }

    @Test
    void missingIngredientsAreMarkedAndNothingMoves() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open crafting", "give oak_planks 2");
        // Two planks cannot cover four cells, so the tooltip reads "Missing items".
        int[] plus = plus(ui, "minecraft:crafting_table", "Missing items");
        // Over the button the two cells no plank is left for get a red mark (a fill each); beside it they don't.
        assertEquals(2, fills(ui.hover(plus[0], plus[1])) - fills(ui.hover(plus[0] - 2, plus[1])));
        String clicked = ui.run("click " + plus[0] + " " + plus[1], "tick");
        // The failed click keeps the recipe screen open and shows no message.
        assertFalse(clicked.contains("screen:") || clicked.contains("[overlay]"), clicked);
        // The two planks stay in slot 0, so nothing moved into the grid.
        assertTrue(ui.run("inventory").endsWith("state 1\nslot 0: 2 minecraft:oak_planks\n"));
    }

    @Test
    void theInventoryGridTakesTwoByTwoRecipesOnly() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        ui.run("open inventory", "give oak_planks 4");
        // The chest needs a 3×3 grid, so from the inventory its "+" asks for a crafting table
        // instead.
        plus(ui, "minecraft:chest", "Open a Crafting Table.");
        ui.run("key ESCAPE");
        int[] plus = plus(ui, "minecraft:crafting_table", READY);
        // In the 2×2 inventory grid the four planks fill cells 0 to 3.
        ui.run("click " + plus[0] + " " + plus[1], "tick");
        assertTrue(ui.run("inventory").endsWith("grid 0: 1 minecraft:oak_planks\ngrid 1: 1 minecraft:oak_planks\n"
                + "grid 2: 1 minecraft:oak_planks\ngrid 3: 1 minecraft:oak_planks\nresult: 1 minecraft:crafting_table\n"));
    }

    @Test
    void planGivesEachCellItsOwnItemChoosingAlternativesAndCountingGridAndInventory() throws IOException {
        Path recipes = Files.createDirectories(dir.resolve("pack/data/rvtest/recipe"));
        Files.writeString(recipes.resolve("bone.json"), "{\"type\":\"minecraft:crafting_shapeless\","
                + "\"ingredients\":[\"minecraft:stick\",\"minecraft:stick\"],\"result\":{\"id\":\"minecraft:bone\"}}");
        // In egg, cell A takes coal or charcoal and B only coal; with one of each, a plan that
        // gave A the coal would leave B empty.
        Files.writeString(recipes.resolve("egg.json"), "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"AB\"],"
                + "\"key\":{\"A\":[\"minecraft:coal\",\"minecraft:charcoal\"],\"B\":\"minecraft:coal\"},"
                + "\"result\":{\"id\":\"minecraft:egg\"}}");
        // The feather needs nine planks, one more than the eight given.
        Files.writeString(recipes.resolve("feather.json"), "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":"
                + "[" + "\"minecraft:oak_planks\",".repeat(8) + "\"minecraft:oak_planks\"],\"result\":{\"id\":\"minecraft:feather\"}}");
        RecipeScreenDriver ui = new RecipeScreenDriver(dir, "--datapack", dir.resolve("pack").toString());
        ui.run("open crafting", "give stick", "give charcoal", "give coal", "give oak_planks 8");

        assertEquals(List.of(1), check("bone").missingSlots(), "one stick fills one cell");
        ui.run("give stick");
        assertTrue(check("bone").success(), "a stack of two fills two cells");
        assertTrue(check("egg").success(), "the coal goes where only coal fits");

        // The crafting table's first recipe is transferred directly, moving four planks into the
        // grid and leaving four in the inventory.
        assertTrue(RecipeTransfer.transfer(RecipeViewCache.shared().getRecipesFor(
                BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("crafting_table"))).get(0).recipe()).success());
        ui.run("tick");
        assertTrue(ui.run("inventory").contains(PLANKS_IN_GRID));
        // Grid and inventory together hold eight planks, so the ninth cell, index 8, is the one
        // missing.
        assertEquals(List.of(8), check("feather").missingSlots(), "4 planks in the grid and 4 in the inventory");
        ui.run("give oak_planks");
        assertTrue(check("feather").success());
    }

    /**
     * Only the rvtest recipe for the output is taken, so other recipes for the same item are never
     * picked.
     */
    private static RecipeTransfer.TransferResult check(String output) {
        return RecipeTransfer.check(RecipeViewCache.shared()
                .getRecipesFor(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(output))).stream()
                .filter(entry -> entry.id().getNamespace().equals("rvtest")).findFirst().orElseThrow().recipe());
    }

    /** Opens the item's recipes and finds the "+" right of the output by its tooltip; returns a point on it. */
    static int[] plus(RecipeScreenDriver ui, String id, String tooltip) {
        ui.open(id, "left");
        String page = page(ui.render());
        // The search starts at the "Crafting" heading so the item found is the output on the
        // crafting page.
        int[] output = at(page.substring(page.indexOf("\"Crafting\"")), "item", id);
        // The button is looked for from 16 to 60 pixels right of the output's x, on the row 8
        // pixels below its top.
        return ui.findByTooltip(output[0] + 16, output[0] + 60, output[1] + 8, tooltip);
    }

    private static int fills(String frame) {
        // Reads the number from the first line that starts with "fills"; -1 means the frame has no
        // such line.
        Matcher m = Pattern.compile("(?m)^fills (\\d+) ").matcher(frame);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
