/*
 * Runs the item list through ItemListDriver, which renders frames as text and sends clicks at
 * pixel positions taken from them. The first test picks the Tools tab in the category rail, then a
 * mod from the "All Mods" menu, and checks that each filter narrows the list and that the two
 * combine. The second test checks which category the shared cache gives each item, including cases
 * where an earlier rule must win. Both tests share one temporary game directory.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the category rail and the mod filter of the item list. */
class CategoryFilterTest {
    /**
     * Being static, one directory serves both tests.
     */
    @TempDir
    static Path dir;

    @Test
    void categoryTabAndModMenuNarrowTheList() {
        ItemListDriver ui = new ItemListDriver(dir);
        ui.run("open inventory");
        String frame = ui.render();
        // The iron pickaxe found here is the Tools tab icon, as the tooltip check shows; the +8
        // offsets aim inside the icon.
        int[] tools = ItemListDriver.item(frame, "minecraft:iron_pickaxe", 0, ItemListDriver.gridX(frame));
        assertEquals("Tools", ui.hover(tools[0] + 8, tools[1] + 8));
        ui.run("click " + (tools[0] + 8) + " " + (tools[1] + 8));
        List<String> listed = ui.listed();
        assertTrue(listed.contains("minecraft:diamond_pickaxe"), listed.toString());
        // Filtering out the Tools items must leave nothing, and the failure message then names
        // exactly the items in the wrong category.
        assertEquals(List.of(), listed.stream().filter(id -> !category(id).equals("Tools")).toList());

        // These coordinates come from the first frame, so the test relies on the rail staying in
        // place after the Tools tab was chosen.
        int[] all = ItemListDriver.item(frame, "minecraft:chest", 0, ItemListDriver.gridX(frame));
        ui.run("click " + (all[0] + 8) + " " + (all[1] + 8));
        // The "All Mods" label is the button that opens the mod menu; the +4 on y aims inside the
        // text line.
        int[] button = ItemListDriver.text(frame, "All Mods");
        ui.run("click " + button[0] + " " + (button[1] + 4));
        frame = ui.render();
        int[] mekanism = ItemListDriver.text(frame, "Mekanism");
        // The position is not used; the lookup only requires that the menu also lists Ars Nouveau.
        ItemListDriver.text(frame, "Ars Nouveau");
        String rightClick = "click " + (mekanism[0] + 20) + " " + (mekanism[1] + 4) + " right";
        // The run output must be exactly "handled" for a right click 20 pixels into the Mekanism
        // entry, so the menu takes the click rather than a grid slot under it.
        assertEquals(rightClick + ": handled\n", ui.run(rightClick), "the menu keeps a right click from the grid under it");
        ui.run("click " + mekanism[0] + " " + (mekanism[1] + 4));
        frame = ui.render();
        ItemListDriver.text(frame, "Mekanism");
        // The list is read from the frame just rendered, after the mod was chosen.
        listed = ui.listed(frame);
        assertTrue(listed.contains("mekanism:crusher"), listed.toString());
        assertTrue(listed.stream().allMatch(id -> id.startsWith("mekanism:")), listed.toString());

        // Both filters apply: Mekanism has no tools.
        ui.run("click " + (tools[0] + 8) + " " + (tools[1] + 8));
        // Choosing Tools again keeps the Mekanism filter, so the list comes out empty.
        assertEquals(List.of(), ui.listed());
    }

    /**
     * Each expected entry is an item that a later rule would otherwise also claim.
     */
    @Test
    void categoryByItemKindFirstMatchWins() {
        // The driver is built only to start the game and its cache; the instance itself is not
        // needed.
        new ItemListDriver(dir);
        Map<String, String> expected = new LinkedHashMap<>();
        for (String id : List.of("diamond_sword", "bow", "crossbow", "trident")) expected.put(id, "Weapons");
        for (String id : List.of("iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots", "shield", "elytra")) {
            expected.put(id, "Armor");
        }
        for (String id : List.of("iron_axe", "iron_hoe", "iron_pickaxe", "iron_shovel", "fishing_rod", "shears", "compass")) {
            expected.put(id, "Tools");
        }
        expected.put("pig_spawn_egg", "Spawn Eggs");
        expected.put("potion", "Potions");
        expected.put("tipped_arrow", "Potions");
        expected.put("apple", "Food");
        // Redstone words come before the materials list (redstone) and before blocks (piston, redstone torch).
        for (String id : List.of("redstone", "piston", "redstone_torch")) expected.put(id, "Redstone");
        // A bare id such as "stick" parses into the minecraft namespace, while
        // "mekanism:osmium_dust" keeps its own.
        for (String id : List.of("stick", "raw_iron", "iron_nugget", "blaze_rod", "mekanism:osmium_dust")) {
            expected.put(id, "Materials");
        }
        expected.put("crafting_table", "Blocks");
        expected.put("book", "Misc");
        Map<String, String> actual = new LinkedHashMap<>();
        // Passing the id through Identifier.parse gives the full "minecraft:stick" form, while the
        // map keys keep the short form.
        expected.keySet().forEach(id -> actual.put(id, category(Identifier.parse(id).toString())));
        assertEquals(expected, actual);
    }

    private static String category(String id) {
        // The cache entry for the registry item provides its category name.
        return RecipeViewCache.shared().itemEntry(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).category();
    }
}
