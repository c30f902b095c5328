/*
 * Renders the item list once in the inventory and reads the tooltip text shown when hovering an
 * item, first with the default config and then with one that shows the registry id instead of the
 * mod name.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: the tooltip of an item in the list; the per-option variants belong to the config test. */
class TooltipTest {
    @TempDir
    static Path dir;
    static ItemListDriver ui;
    static String frame;

    @BeforeAll
    static void start() {
        ui = new ItemListDriver(dir);
        ui.run("open inventory");
        frame = ui.render();
    }

    @Test
    void nameAndModNameByDefault() {
        assertEquals("Apple | Minecraft", hover("minecraft:apple"));
        assertEquals("Crusher | Mekanism", hover("mekanism:crusher"));
    }

    @Test
    void registryIdInsteadOfModNameWhenConfigured() throws Exception {
        Path config = dir.resolve("config/recipeview.json");
        String defaults = Files.readString(config);
        // Only two options are written; finally restores and reloads the saved file so the other
        // test runs with the defaults.
        Files.writeString(config, "{\"showModNameInTooltip\": false, \"showRegistryId\": true}");
        RecipeViewConfig.load();
        try {
            assertEquals("Crusher | mekanism:crusher", hover("mekanism:crusher"));
        } finally {
            Files.writeString(config, defaults);
            RecipeViewConfig.load();
        }
    }

    private static String hover(String id) {
        int[] at = ItemListDriver.item(frame, id, ItemListDriver.gridX(frame), 480);
        // Adding 8 to each coordinate points inside the item's 16-pixel icon rather than at its
        // corner.
        return ui.hover(at[0] + 8, at[1] + 8);
    }
}
