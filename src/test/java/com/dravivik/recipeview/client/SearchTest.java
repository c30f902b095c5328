/*
 * Tests the item list's search. The first test drives the box through ItemListDriver with clicks,
 * typing, keys, the clear button and the clipboard. The second calls RecipeViewCache.filteredItems
 * directly to pin down how query tokens match. One driver with the inventory open is shared by the
 * class, so the first test empties the query again before it ends.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the search box above the item list and its query syntax. */
class SearchTest {
    @TempDir
    static Path dir;
    static ItemListDriver ui;

    @BeforeAll
    static void start() {
        ui = new ItemListDriver(dir);
        // The inventory is opened once, for both tests that share this driver.
        ui.run("open inventory");
    }

    @Test
    void typePasteAndClear() {
        String frame = ui.render();
        int all = ItemListDriver.count(frame);
        int[] box = ItemListDriver.text(frame, "Search...");
        // The click goes 4 pixels below the placeholder text's reported top, onto the box.
        int y = box[1] + 4;
        assertEquals("click " + box[0] + " " + y + ": handled\n", ui.run("click " + box[0] + " " + y));

        ui.run("type diamond");
        List<String> diamonds = ui.listed();
        assertTrue(diamonds.contains("minecraft:diamond_sword") && diamonds.stream().allMatch(id -> id.contains("diamond")),
                diamonds.toString());
        // The second space is typed into the box, so the six Backspaces below remove exactly "
        // sword" and leave "diamond ".
        ui.run("type  sword");
        frame = ui.render();
        assertEquals(List.of("minecraft:diamond_sword"), ui.listed(frame));
        ItemListDriver.text(frame, "1 results");

        for (int i = 0; i < 6; i++) ui.run("key BACKSPACE");
        assertEquals(diamonds, ui.listed(), "\"diamond \" lists what \"diamond\" does");
        ui.run("key A ctrl");
        assertEquals(all, ItemListDriver.count(ui.render()));
        ItemListDriver.text(ui.render(), all + " items");

        ui.run("type @mekanism");
        List<String> mekanism = ui.listed();
        assertTrue(mekanism.contains("mekanism:crusher") && mekanism.stream().allMatch(id -> id.startsWith("mekanism:")));
        ui.run("key DELETE");
        ui.run("type #tools");
        assertTrue(ui.listed().contains("minecraft:diamond_pickaxe") && !ui.listed().contains("minecraft:diamond_sword"));

        // The clear button is found by its tooltip, and only its x is returned for the click on
        // the box's row.
        int clearX = ui.findByTooltip(y, box[0], 480, "Clear search");
        ui.run("click " + clearX + " " + y);
        assertEquals(all, ItemListDriver.count(ui.render()));

        // The clipboard is set to "create", which Ctrl+V then pastes as the query.
        ui.run("clipboard create");
        ui.run("key V ctrl");
        List<String> create = ui.listed();
        assertTrue(create.contains("create:cog") && create.stream().allMatch(id -> id.startsWith("create:")), create.toString());

        // Escape leaves the box (the screen stays); typing then no longer edits the query.
        assertEquals("key ESCAPE: handled\n", ui.run("key ESCAPE"));
        ui.run("type x");
        assertEquals(create, ui.listed());
        // The query is cleared and the box left so the shared driver ends on the full list.
        ui.run("click " + clearX + " " + y);
        ui.run("key ESCAPE");
    }

    @Test
    void queryTokens() {
        assertEquals(List.of("minecraft:diamond_sword"), ids("diamond sword"), "every token must match");
        assertEquals(ids("diamond"), ids("  @ DIAMOND #  "), "bare @ and # are ignored, case does not matter");
        assertEquals(List.of(), ids("@diamond"), "@ looks at the mod only");
        List<String> ars = ids("@Ars_Nouveau");
        assertTrue(ars.contains("ars_nouveau:arcane_gem"));
        // The plain text "ars_nouveau:" matches ids directly, so it yields the same list as the @
        // filter.
        assertEquals(ids("ars_nouveau:"), ars, "@ takes every item of the mod and only those");
        assertEquals(List.of(), ids("#sword"), "# looks at the category only");
        assertTrue(ids("#weapons").containsAll(List.of("minecraft:bow", "minecraft:diamond_sword")));
        // A potion variant is found by its potion's id.
        assertEquals(List.of("minecraft:lingering_potion", "minecraft:potion", "minecraft:splash_potion"),
                ids("long_swiftness"));
        // An empty query filters nothing out.
        assertEquals(RecipeViewCache.shared().getAllItems().size(), ids("").size());
    }

    private static List<String> ids(String query) {
        // The category and mod filters are set to their "All" choices so that only the query
        // narrows the list.
        return RecipeViewCache.shared().filteredItems(query, "All Items", "All Mods").stream()
                .map(entry -> entry.id().toString()).toList();
    }
}
