package com.dravivik.recipeview.client;

import static com.dravivik.recipeview.client.RecipeScreenDriver.at;
import static com.dravivik.recipeview.client.RecipeScreenDriver.items;
import static com.dravivik.recipeview.client.RecipeScreenDriver.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 11: a page of each other mod, opened through the recipe screen, and the generic layouts when the mods are absent
 * (every test starts its own session: Main.start reconfigures the loader, and the renderers ask it on every page).
 */
class ModdedPagesTest {
    @TempDir
    static Path dir;

    @Test
    void mekanismInjectionShowsTheItemsAndTheGasGauge() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        String page = open(ui, "mekanism:iron_shard", "left", "Chemical Injection Chamber");
        assertEquals("raw_iron mekanism:iron_shard*4", items(page, "Chemical Injection Chamber"));
        assertEquals("Hydrogen Chloride | Input: Gas | 200 mB", gauge(ui, page, "mekanism:chemical/hydrogen_chloride"));
        // The test resources hold Mekanism's input slot texture in its textures folder.
        at(page, "blit", "mekanism:textures/gui/slot/input.png");
    }

    @Test
    void mekanismMachineWithoutAPageMarksInputAndOutputGauges() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        String page = open(ui, "mekanism:alloy_plate", "left", "Alloying");
        assertEquals("Oxygen | Input: Gas | 50 mB", gauge(ui, page, "mekanism:chemical/oxygen"));
        assertEquals("Residue | Output: Chemical | 25 mB", gauge(ui, page, "mekanism:chemical/residue"));
    }

    @Test
    void createMixingShowsBothOutputsAndTheFluid() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        String page = open(ui, "create:alloy_ingot", "left", "Mixing");
        assertEquals("copper_ingot iron_nugget create:alloy_ingot*2 flint", items(page, "Mixing"));
        assertEquals("Lava | Input: Fluid | 100 mB", gauge(ui, page, "minecraft:block/lava_still"));
    }

    @Test
    void createMechanicalCraftingDrawsEachIngredientAtItsPatternCell() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir);
        String page = open(ui, "create:flywheel", "left", "Mechanical Crafting");
        int[] slot = at(page, "blit", "minecraft:textures/gui/container/crafting_table.png");
        StringBuilder cells = new StringBuilder(" ".repeat(20));
        for (String[] item : page.lines().filter(line -> line.startsWith("item ")).map(line -> line.split(" ")).toList()) {
            int column = Math.floorDiv(Integer.parseInt(item[1]) - slot[0] - 1, 18);
            int row = Math.floorDiv(Integer.parseInt(item[2]) - slot[1] - 1, 18);
            if (column >= 0 && column < 5 && row >= 0 && row < 4) {
                cells.setCharAt(row * 5 + column, Character.toUpperCase(item[3].charAt(item[3].indexOf(':') + 1)));
            }
        }
        // The bundled 5x4 pattern, gaps as bare slots: C cog, I iron ingot, A alloy ingot.
        assertEquals(" C C " + "CIAIC" + "I   I" + " CIC ", cells.toString());
        ui.run("key ESCAPE");
        open(ui, "create:alloy_ingot", "right", "Mechanical Crafting");
    }

    @Test
    void arsNouveauCrushShowsChancesAndRanges() {
        String page = open(new RecipeScreenDriver(dir), "minecraft:cobblestone", "right", "Crush");
        assertEquals("cobblestone sand flint", items(page, "Crush"));
        at(page, "text", "\"100%\"");
        at(page, "text", "\"12%\"");
        at(page, "text", "\"1-2\"");
    }

    @Test
    void withoutTheModsTheGenericLayoutsAreUsed() {
        RecipeScreenDriver ui = new RecipeScreenDriver(dir, "--without-mods");
        String page = open(ui, "mekanism:iron_shard", "left", "Injecting");
        assertEquals("raw_iron mekanism:iron_shard*4", items(page, "Injecting"));
        assertFalse(page.contains("\nsprite "), "no gauge");
        ui.run("key ESCAPE");
        // The ring has the station in its centre, drawn before the surrounding items.
        page = open(ui, "ars_nouveau:spell_tome", "left", "Enchanting Apparatus");
        assertEquals("ars_nouveau:enchanting_apparatus book ars_nouveau:arcane_gem ars_nouveau:arcane_gem gold_ingot"
                + " lapis_lazuli ars_nouveau:spell_tome", items(page, "Enchanting Apparatus"));
        ui.run("key ESCAPE");
        // The crush page has no plain output: an unknown one.
        page = open(ui, "minecraft:cobblestone", "right", "Crush");
        int[] unknown = at(page, "text", "\"?\"");
        assertEquals("Output depends on the ingredients", tooltip(ui.hover(unknown[0] + 2, unknown[1] + 2)));
    }

    private static String open(RecipeScreenDriver ui, String id, String button, String title) {
        ui.run("open inventory");
        ui.open(id, button);
        return ui.pageTitled(title);
    }

    /** Hovers the gauge filled with this sprite: its first tile is the bottom one, so the tile's last rows are inside. */
    private static String gauge(RecipeScreenDriver ui, String page, String sprite) {
        int[] at = at(page, "sprite", sprite);
        return tooltip(ui.hover(at[0] + 1, at[1] + 14));
    }
}
