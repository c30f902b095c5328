package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.recipeview.mixin.client.AbstractContainerScreenAccessor;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the item list beside container screens (each test starts its own session: the GUI size differs). */
class ItemListTest {
    @TempDir
    static Path dir;

    @Test
    void attachedPanelCollapsesExpandsAndScrolls() {
        ItemListDriver ui = new ItemListDriver(dir);
        ui.run("open inventory");
        String frame = ui.render();
        List<String> shown = ui.listed(frame);
        assertEquals(RecipeViewCache.shared().getAllItems().size(), ItemListDriver.count(frame));
        AbstractContainerScreenAccessor inventory = (AbstractContainerScreenAccessor) Minecraft.getInstance().screen;
        int guiRight = inventory.recipeview$getLeftPos() + inventory.recipeview$getImageWidth();
        assertTrue(ItemListDriver.gridX(frame) > guiRight, "the panel sits right of the inventory");

        int handleX = ui.findByTooltip(135, 479, 440, "Hide item list"); // centred on the right edge of the 270-high GUI
        assertEquals("click " + handleX + " 135: handled\n", ui.run("click " + handleX + " 135"));
        ui.run("release " + handleX + " 135");
        assertEquals(List.of(), ui.listed());
        assertEquals("Show item list", ui.hover(handleX, 135));
        ui.run("click " + handleX + " 135");
        ui.run("release " + handleX + " 135");
        assertEquals(shown, ui.listed());

        int[] last = ItemListDriver.item(frame, shown.getLast(), ItemListDriver.gridX(frame), 480);
        // The strip under the last visible row opens no item (not the first hidden one): the panel just consumes it.
        assertEquals("click " + (last[0] + 8) + " " + (last[1] + 20) + ": handled\n",
                ui.run("click " + (last[0] + 8) + " " + (last[1] + 20)));
        int[] first = ItemListDriver.item(frame, shown.get(0), ItemListDriver.gridX(frame), 480);
        int columns = countRow(frame, first[1], ItemListDriver.gridX(frame));
        // Wheel deltas add up: half a notch moves nothing, the second half moves one row down.
        ui.run("scroll " + (first[0] + 8) + " " + (first[1] + 8) + " -0.5");
        assertEquals(shown, ui.listed());
        ui.run("scroll " + (first[0] + 8) + " " + (first[1] + 8) + " -0.5");
        assertEquals(shown.subList(columns, shown.size()), ui.listed().subList(0, shown.size() - columns));
        ui.run("scroll " + (first[0] + 8) + " " + (first[1] + 8) + " 1");
        assertEquals(shown, ui.listed());
    }

    @Test
    void narrowScreenShowsTabThenDrawer() {
        ItemListDriver ui = new ItemListDriver(dir, "--width", "260");
        ui.run("open inventory");
        assertEquals(List.of(), ui.listed());
        int tabX = ui.findByTooltip(135, 259, 230, "Show item list");
        ui.run("click " + tabX + " 135");
        ui.run("release " + tabX + " 135");
        assertFalse(ui.listed().isEmpty(), "the drawer shows the list");
        // The drawer is modal: a click beside it only closes it.
        assertEquals("click 1 1: handled\n", ui.run("click 1 1"));
        assertEquals(List.of(), ui.listed());
        ui.run("click " + tabX + " 135");
        ui.run("release " + tabX + " 135");
        assertEquals("key ESCAPE: handled\n", ui.run("key ESCAPE"));
        assertEquals(List.of(), ui.listed());
    }

    @Test
    void layoutFollowsTheFreeWidthRightOfTheInventory() {
        new ItemListDriver(dir);
        // The inventory is 176 wide and centred: from 443 on, 134 px stay free right of it, 100 for the panel.
        assertEquals("PANEL 118", layout(480, false), "5 columns");
        assertEquals("PANEL 100", layout(443, false), "4 columns");
        assertEquals("TAB", layout(442, false));
        assertEquals("DRAWER 244", layout(442, true), "the drawer is capped at 12 columns");
        assertEquals("DRAWER 208", layout(260, true), "10 columns fit in 260 - 40");
    }

    private static int countRow(String frame, int y, int gridX) {
        return (int) frame.lines().filter(line -> line.matches("item \\d+ " + y + " .*")
                && Integer.parseInt(line.split(" ")[1]) >= gridX).count();
    }

    private static InventoryScreen screen(int width) {
        Minecraft minecraft = Minecraft.getInstance();
        InventoryScreen screen = new InventoryScreen(minecraft.player.inventoryMenu, minecraft.player.getInventory(),
                Component.literal("Inventory"));
        screen.init(minecraft, width, 270);
        return screen;
    }

    /** The mode a fresh overlay picks at this width, after a click on the tab if asked. */
    private static String layout(int width, boolean openTab) {
        RecipeViewOverlay overlay = new RecipeViewOverlay();
        InventoryScreen screen = screen(width);
        if (openTab) overlay.mouseClicked(screen, width - 1, 135, 0);
        return mode(overlay, screen);
    }

    /** TAB when no item is drawn; otherwise DRAWER if a click at the corner is swallowed, else PANEL; plus the panel width. */
    private static String mode(RecipeViewOverlay overlay, InventoryScreen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, 270);
        overlay.render(screen, graphics, -1, -1, 0);
        if (graphics.describe().lines().noneMatch(line -> line.startsWith("item "))) return "TAB";
        int width = overlay.lastVisiblePanel().width();
        return (overlay.mouseClicked(screen, 0, 0, 0) ? "DRAWER " : "PANEL ") + width;
    }
}
