/*
 * Draws and drives a compact item browser: a search field, a mod dropdown, a scrollable item grid
 * and a rail of category tabs. Every layout rectangle is recomputed from the panel and rail
 * rectangles the caller passes in, so render and the input handlers must receive the same
 * rectangles. The filtered item list comes from the shared RecipeViewCache and is rebuilt only
 * when the search, a filter or a catalog or favorites revision changes. render rebuilds the hover
 * fields on each frame, and renderTooltip, hoveredEntry and toggleHoveredFavorite read the values
 * left by the most recent render. snapshot and apply save and restore the filters, search and
 * selection, but not the scroll positions.
 */
package com.dravivik.recipeview.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Holds per-instance UI state: text, filters, scroll offsets, focus and the press and hover state,
 * all layered over one shared cache.
 */
final class RecipeViewBrowser {
    /**
     * Every grid slot is an 18-pixel square, and items are drawn 1 pixel in from the cell corner.
     * All column, row and scroll arithmetic divides by this value.
     */
    static final int ITEM_CELL = 18;
    static final int CATEGORY_TAB = 20;
    static final int CATEGORY_GAP = 2;
    static final int MIN_COLUMNS = 4;
    static final int MAX_COLUMNS = 12;
    /**
     * Horizontal space around the grid: 2+2 for the viewport inset, then 5 on the left and 5 plus
     * a 14-pixel scrollbar on the right. For example, 9 columns give a 190-pixel panel whose grid
     * is exactly 162 = 9 × 18 pixels wide.
     */
    static final int PANEL_CHROME_WIDTH = 28;
    /**
     * With the values above, this is 4 × 18 + 28 = 100 pixels, and the maximum below is 12 × 18 +
     * 28 = 244.
     */
    static final int MIN_PANEL_WIDTH = MIN_COLUMNS * ITEM_CELL + PANEL_CHROME_WIDTH;
    static final int MAX_PANEL_WIDTH = MAX_COLUMNS * ITEM_CELL + PANEL_CHROME_WIDTH;
    static final int SEARCH_HEIGHT = 20;
    static final int MOD_FILTER_HEIGHT = 20;

    /**
     * Counted in code points, not chars, by appendSearch.
     */
    private static final int MAX_SEARCH_LENGTH = 96;
    private static final int MOD_ROW_HEIGHT = 20;
    /**
     * Caps the dropdown at 8 rows, which is 8 × 20 + 2 = 162 pixels including its 1-pixel border.
     */
    private static final int MAX_MOD_ROWS = 8;

    private final RecipeViewCache cache = RecipeViewCache.shared();
    private String search = "";
    /**
     * The filters hold raw keys such as "All Items" and "All Mods", which the cache and the
     * comparisons use. Translated labels are produced only when drawing.
     */
    private String categoryFilter = "All Items";
    private String modFilter = "All Mods";
    /**
     * Always a private copy, so later changes to the cache's stacks do not move the highlight.
     */
    private ItemStack selectedStack = ItemStack.EMPTY;
    /**
     * The last result from cache.filteredItems, plus the inputs it was computed from.
     * updateFilteredItems compares these keys to decide whether to query again.
     */
    private List<RecipeViewCache.ItemEntry> filteredItems = List.of();
    private String filteredSearch = "";
    private String filteredCategory = "";
    private String filteredMod = "";
    /**
     * Starts at -1 so the first update always queries, and invalidateFilteredItems writes -1 back
     * to force a requery.
     */
    private long filteredCatalogRevision = -1L;
    private long filteredFavoritesRevision = -1L;
    private boolean filteredFavoritesEnabled;
    private boolean searchFocused;
    private boolean modMenuOpen;
    /**
     * Index in filteredItems of the top-left visible cell. The scroll code keeps it a multiple of
     * the current column count so rows stay aligned.
     */
    private int firstVisibleItem;
    /**
     * Starts at -1, so the first update records the column count and any later change of columns
     * resets scrolling to the top.
     */
    private int lastColumns = -1;
    /**
     * Collects fractional wheel deltas until they add up to a whole row step.
     */
    private double itemScrollRemainder;
    private int modMenuScroll;
    private int categoryScroll;
    /**
     * Rectangle of the control under the last left press, drawn in the PRESSED state until
     * mouseReleased clears it.
     */
    private RecipeViewOverlay.Rect pressedBounds;
    /**
     * Hover results are rebuilt by each render and read afterwards for tooltips and the favorite
     * toggle.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;
    private RecipeViewCache.ItemEntry hoveredEntry;
    private String hoveredControlTooltip;

    /**
     * Fits as many 18-pixel columns as the width allows, preferring the configured count when it
     * is positive. Example: 200 available with 0 configured gives (200 - 28) / 18 = 9 columns and
     * 9 × 18 + 28 = 190. With 12 configured, the result is still capped at 9 columns. At a width
     * of 30 at least one column is kept, and the result is trimmed back to 30.
     */
    static int panelWidthFor(int availableWidth, int configuredColumns) {
        if (availableWidth <= 0) {
            return 0;
        }
        int columnsThatFit = Math.max(1, (availableWidth - PANEL_CHROME_WIDTH) / ITEM_CELL);
        int preferred = configuredColumns > 0 ? configuredColumns : columnsThatFit;
        int columns = RecipeViewOverlay.clamp(Math.min(preferred, columnsThatFit), 1, MAX_COLUMNS);
        return Math.min(availableWidth, columns * ITEM_CELL + PANEL_CHROME_WIDTH);
    }

    /**
     * One 20-pixel tab per category, limited by the space available. Example: 12 categories need
     * 240 pixels, so with 200 available the rail is 200 pixels tall and becomes scrollable. The
     * height never drops below 1.
     */
    static int categoryRailHeight(int availableHeight) {
        int tabsHeight = RecipeViewCache.shared().categoryFilters().size() * CATEGORY_TAB;
        return Math.max(1, Math.min(availableHeight, tabsHeight));
    }

    /**
     * The order matters: hover state is cleared first, then each part may set it, and the mod menu
     * is drawn last so it sits over the grid and can wipe hover state for anything it covers.
     */
    void render(
            GuiGraphicsExtractor graphics,
            RecipeViewOverlay.Rect panel,
            RecipeViewOverlay.Rect categoryRail,
            int mouseX,
            int mouseY
    ) {
        hoveredStack = ItemStack.EMPTY;
        hoveredEntry = null;
        hoveredControlTooltip = null;
        // Refreshes the item list before drawing, so the grid, scrollbar and footer count all see
        // the same list.
        updateFilteredItems(panel);
        RecipeViewTheme.drawBrowserPanel(graphics, panel);
        renderSearch(graphics, panel, mouseX, mouseY);
        renderModFilter(graphics, panel, mouseX, mouseY);
        renderItemGrid(graphics, panel, mouseX, mouseY);
        renderCategoryRail(graphics, categoryRail, mouseX, mouseY);

        // Footer line in the bottom 14 pixels that the grid viewport leaves free. It uses the
        // item-count text when the search is empty and the result-count text otherwise.
        Font font = Minecraft.getInstance().font;
        String count = text(
                search.isEmpty() ? "gui.recipeview.item_count" : "gui.recipeview.result_count",
                filteredItems.size()
        );
        RecipeViewOverlay.Rect footer = new RecipeViewOverlay.Rect(
                panel.x + 5,
                panel.bottom() - 14,
                Math.max(1, panel.width - 10),
                14
        );
        RecipeViewTheme.drawVanillaLabel(
                graphics,
                font,
                RecipeViewTheme.ellipsize(font, count, footer.width),
                footer.x,
                footer,
                RecipeViewTheme.DARK_TEXT
        );

        if (modMenuOpen) {
            renderModMenu(graphics, panel, mouseX, mouseY);
        }
    }

    /**
     * Hit tests run in stacking order: the open mod menu, the search box, the mod button, the
     * category rail, the grid scrollbar, the grid cells and finally the panel background. The
     * first match returns. A consumed result carries the clicked entry only for grid cells.
     */
    ClickResult mouseClicked(
            Screen screen,
            RecipeViewOverlay.Rect panel,
            RecipeViewOverlay.Rect categoryRail,
            double mouseX,
            double mouseY,
            int button
    ) {
        updateFilteredItems(panel);
        // Only a left press starts a new pressed highlight, so a right click leaves the current
        // one alone.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            pressedBounds = null;
        }
        RecipeViewOverlay.Rect searchBox = searchBox(panel);
        // Any click outside the search box drops text focus, whatever else it hits.
        if (!searchBox.contains(mouseX, mouseY)) {
            releaseSearchFocus(screen);
        }
        RecipeViewOverlay.Rect modBox = modFilterBox(panel);
        // The open menu covers the top of the grid, so it is tested before anything under it.
        if (modMenuOpen) {
            RecipeViewOverlay.Rect menu = modMenuBounds(panel);
            RecipeViewOverlay.Rect scrollbar = modScrollbar(menu);
            if (scrollbar.contains(mouseX, mouseY) && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                pressedBounds = scrollbar;
                // A press on the menu scrollbar jumps the list straight to the matching position.
                setModScrollFromTrack(menu, mouseY);
                searchFocused = false;
                return ClickResult.handled();
            }
            String selectedMod = modAt(menu, mouseX, mouseY);
            if (selectedMod != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                modFilter = selectedMod;
                modMenuOpen = false;
                firstVisibleItem = 0;
                itemScrollRemainder = 0.0D;
                // Changing the mod filter resets scrolling and forces a requery.
                invalidateFilteredItems();
                return ClickResult.handled();
            }
            // Any other click on the menu is consumed, since the menu covers the grid.
            if (menu.contains(mouseX, mouseY)) {
                return ClickResult.handled();
            }
            // A click on the mod button is not treated as outside here. It falls through to the
            // button branch below, which toggles the still-open menu shut instead of reopening it.
            if (!menu.contains(mouseX, mouseY) && !modBox.contains(mouseX, mouseY)) {
                modMenuOpen = false;
            }
        }

        if (searchBox.contains(mouseX, mouseY)) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                RecipeViewOverlay.Rect clear = clearSearchButton(searchBox);
                // The clear button only reacts while text exists, matching renderSearch, which
                // draws it only then.
                if (!search.isEmpty() && clear.contains(mouseX, mouseY)) {
                    search = "";
                    firstVisibleItem = 0;
                    invalidateFilteredItems();
                    pressedBounds = clear;
                } else {
                    pressedBounds = searchBox;
                }
                searchFocused = true;
                modMenuOpen = false;
                // Drops the screen's focused widget while the search field holds keyboard focus.
                screen.setFocused(null);
            }
            return ClickResult.handled();
        }

        if (modBox.contains(mouseX, mouseY)) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                pressedBounds = modBox;
                modMenuOpen = !modMenuOpen;
                searchFocused = false;
                // On opening, scrolls the list so the current mod filter is among the visible
                // rows.
                ensureModVisible(panel);
            }
            return ClickResult.handled();
        }

        // Clicks anywhere in the rail are consumed. The arrows step the scroll by one tab, and a
        // tab click selects its category and scrolls it into view.
        if (categoryRail != null && categoryRail.contains(mouseX, mouseY)) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                RecipeViewOverlay.Rect up = categoryUpButton(categoryRail);
                RecipeViewOverlay.Rect down = categoryDownButton(categoryRail);
                if (up != null && up.contains(mouseX, mouseY)) {
                    categoryScroll = Math.max(0, categoryScroll - 1);
                    pressedBounds = up;
                } else if (down != null && down.contains(mouseX, mouseY)) {
                    // Stops at the last offset that still fills the viewport, as computed by
                    // maxCategoryScroll.
                    categoryScroll = Math.min(maxCategoryScroll(categoryRail), categoryScroll + 1);
                    pressedBounds = down;
                } else {
                    String category = categoryAt(categoryRail, mouseX, mouseY);
                    if (category != null) {
                        categoryFilter = category;
                        firstVisibleItem = 0;
                        itemScrollRemainder = 0.0D;
                        invalidateFilteredItems();
                        ensureCategoryVisible(categoryRail);
                        RecipeViewOverlay.Rect tab = categoryTabBounds(categoryRail, category);
                        if (tab != null) {
                            pressedBounds = tab;
                        }
                    }
                }
            }
            // Any button in the rail, including ones that do nothing, closes the menu and the
            // search focus.
            searchFocused = false;
            modMenuOpen = false;
            return ClickResult.handled();
        }

        RecipeViewOverlay.Rect viewport = itemGridViewport(panel);
        RecipeViewOverlay.Rect scrollbar = itemScrollbar(viewport);
        // The scrollbar is tested before the cells because it sits beside the grid and is not part
        // of itemGrid.
        if (scrollbar.contains(mouseX, mouseY) && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            pressedBounds = scrollbar;
            setItemScrollFromTrack(panel, scrollbar, mouseY);
            searchFocused = false;
            return ClickResult.handled();
        }

        RecipeViewCache.ItemEntry entry = itemAt(panel, mouseX, mouseY);
        // Left and right clicks on an item both select it and return the entry, so the caller can
        // tell the buttons apart itself.
        if (entry != null && (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
            selectedStack = entry.stack().copy();
            searchFocused = false;
            modMenuOpen = false;
            return new ClickResult(true, entry);
        }

        // Clicks on empty parts of the panel are consumed so they do not reach whatever lies
        // behind it.
        if (panel.contains(mouseX, mouseY)) {
            searchFocused = false;
            return ClickResult.handled();
        }

        searchFocused = false;
        modMenuOpen = false;
        return ClickResult.pass();
    }

    /**
     * Reports a release as handled only if this browser recorded the matching left press.
     */
    boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean consumed = pressedBounds != null;
        pressedBounds = null;
        return consumed;
    }

    /**
     * Scrolls whichever region is under the mouse, checked in this order: the open menu, the rail,
     * then the item grid. Outside the grid, a scroll is reported as handled only when the mouse is
     * still over the panel.
     */
    boolean mouseScrolled(
            RecipeViewOverlay.Rect panel,
            RecipeViewOverlay.Rect categoryRail,
            double mouseX,
            double mouseY,
            double delta
    ) {
        updateFilteredItems(panel);
        if (modMenuOpen && modMenuBounds(panel).contains(mouseX, mouseY)) {
            // Only the sign of the delta is used, so each wheel event moves the list by exactly
            // one row whatever its magnitude. A positive delta moves toward the top.
            modMenuScroll = RecipeViewOverlay.clamp(
                    modMenuScroll - (int) Math.signum(delta),
                    0,
                    maxModScroll(panel)
            );
            return true;
        }
        if (categoryRail != null && categoryRail.contains(mouseX, mouseY)) {
            categoryScroll = RecipeViewOverlay.clamp(
                    categoryScroll - (int) Math.signum(delta),
                    0,
                    maxCategoryScroll(categoryRail)
            );
            return true;
        }
        RecipeViewOverlay.Rect viewport = itemGridViewport(panel);
        if (!viewport.contains(mouseX, mouseY)) {
            return panel.contains(mouseX, mouseY);
        }

        // Fractional deltas accumulate until they reach a whole step. Example: three 0.4 deltas
        // give 1.2, so one row moves up and 0.2 is kept. The int cast truncates toward zero, so
        // -1.3 gives a step of -1 and keeps -0.3.
        itemScrollRemainder += delta;
        int steps = (int) itemScrollRemainder;
        if (steps != 0) {
            itemScrollRemainder -= steps;
            int columns = columns(panel);
            firstVisibleItem = RecipeViewOverlay.clamp(
                    firstVisibleItem - steps * columns,
                    0,
                    maxFirstVisibleItem(panel)
            );
            // Snaps back to a row boundary in case the clamped maximum was not a multiple of the
            // column count.
            firstVisibleItem -= firstVisibleItem % columns;
        }
        return true;
    }

    /**
     * While the search is focused, every key is reported as handled. Escape and Enter leave the
     * field, Ctrl+V pastes, Ctrl+A and Delete clear the whole query, and Backspace removes one
     * code point.
     */
    boolean keyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
        if (searchFocused) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
            if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_V) {
                appendSearch(Minecraft.getInstance().keyboardHandler.getClipboard());
                return true;
            }
            // Ctrl+A clears the query rather than selecting it, because the field keeps no
            // selection or caret position.
            if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_A) {
                search = "";
                firstVisibleItem = 0;
                invalidateFilteredItems();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) {
                removeLastSearchCodePoint();
                firstVisibleItem = 0;
                invalidateFilteredItems();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DELETE && !search.isEmpty()) {
                search = "";
                firstVisibleItem = 0;
                invalidateFilteredItems();
                return true;
            }
            // All other keys are swallowed while typing, so they do not reach other handlers.
            return true;
        }
        // Without search focus, Escape only closes an open mod menu. Any other key passes through.
        if (modMenuOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            modMenuOpen = false;
            return true;
        }
        return false;
    }

    /**
     * Receives full code points, so Character.toChars also handles characters outside the Basic
     * Multilingual Plane. Control characters are ignored.
     */
    boolean charTyped(int codePoint) {
        if (searchFocused && !Character.isISOControl(codePoint)) {
            appendSearch(new String(Character.toChars(codePoint)));
            return true;
        }
        return false;
    }

    /**
     * Closes the topmost transient layer, search focus before the menu, one layer per call.
     * Returns false when nothing was open.
     */
    boolean dismissTopLayer() {
        if (searchFocused) {
            searchFocused = false;
            return true;
        }
        if (modMenuOpen) {
            modMenuOpen = false;
            return true;
        }
        return false;
    }

    /**
     * Opening the search closes the mod menu, so the two layers are never active at once from this
     * entry point.
     */
    void focusSearch(Screen screen) {
        searchFocused = true;
        modMenuOpen = false;
        screen.setFocused(null);
    }

    /**
     * Resets focus, the menu, hover and press state without touching the filters, query, selection
     * or scroll.
     */
    void clearTransientInteraction() {
        searchFocused = false;
        modMenuOpen = false;
        hoveredStack = ItemStack.EMPTY;
        hoveredEntry = null;
        hoveredControlTooltip = null;
        pressedBounds = null;
    }

    /**
     * Uses the hover state from the most recent render, so it must be called after render in the
     * same frame. An item tooltip takes precedence over a control tooltip.
     */
    void renderTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        if (!hoveredStack.isEmpty()) {
            graphics.setTooltipForNextFrame(
                    font,
                    tooltip(hoveredStack),
                    hoveredStack.getTooltipImage(),
                    mouseX,
                    mouseY,
                    null
            );
        } else if (hoveredControlTooltip != null) {
            graphics.setTooltipForNextFrame(font, Component.literal(hoveredControlTooltip), mouseX, mouseY);
        }
    }

    RecipeViewCache.ItemEntry hoveredEntry() {
        return hoveredEntry;
    }

    ItemStack hoveredStack() {
        return hoveredStack;
    }

    String hoveredControlTooltip() {
        return hoveredControlTooltip;
    }

    /**
     * A null stack is stored as EMPTY, and other stacks are copied.
     */
    void setSelectedStack(ItemStack stack) {
        selectedStack = stack == null ? ItemStack.EMPTY : stack.copy();
    }

    /**
     * Acts on the entry hovered during the last render. Invalidating the list matters because the
     * Favorites category result depends on the toggled state.
     */
    boolean toggleHoveredFavorite() {
        if (hoveredEntry != null && RecipeViewConfig.ENABLE_FAVORITES.get()) {
            RecipeViewFavorites.toggle(hoveredEntry.id());
            invalidateFilteredItems();
            return true;
        }
        return false;
    }

    /**
     * Saves a copy of the selected stack. Scroll offsets and focus are not part of the state.
     */
    BrowserState snapshot() {
        return new BrowserState(search, categoryFilter, modFilter, selectedStack.copy());
    }

    /**
     * Null fields fall back to the same defaults the fields start with. The scroll resets because
     * the restored filters may produce a shorter list.
     */
    void apply(BrowserState state) {
        if (state == null) {
            return;
        }
        search = state.search() == null ? "" : state.search();
        categoryFilter = state.categoryFilter() == null ? "All Items" : state.categoryFilter();
        modFilter = state.modFilter() == null ? "All Mods" : state.modFilter();
        selectedStack = state.selectedStack() == null ? ItemStack.EMPTY : state.selectedStack().copy();
        firstVisibleItem = 0;
        invalidateFilteredItems();
    }

    private void renderSearch(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect panel, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        RecipeViewOverlay.Rect box = searchBox(panel);
        RecipeViewTheme.drawTextField(graphics, box, searchFocused);
        RecipeViewTheme.drawSearchIcon(
                graphics,
                box.x + 4,
                box.y + Math.max(0, (box.height - 9) / 2),
                searchFocused ? 0xffffffff : RecipeViewTheme.LIGHT_MUTED
        );
        // Text starts after the 15-pixel search icon area. While text exists, 15 pixels are kept
        // on the right for the clear button, otherwise 4.
        int textX = box.x + 15;
        int reservedRight = search.isEmpty() ? 4 : 15;
        int textWidth = Math.max(0, box.right() - reservedRight - textX);
        // The translated placeholder shows only while the field is empty and unfocused. Otherwise
        // the end of the query is shown, so the most recently typed characters stay visible.
        String visible = search.isEmpty() && !searchFocused
                ? RecipeViewOverlay.ellipsize(font, text("gui.recipeview.search"), textWidth)
                : visibleSearchTail(font, search, textWidth);
        RecipeViewTheme.drawVanillaLabel(
                graphics,
                font,
                visible,
                textX,
                box,
                search.isEmpty() && !searchFocused ? RecipeViewTheme.LIGHT_MUTED : 0xffffffff
        );
        // Blinks the cursor in 350-millisecond phases: visible when the elapsed count of
        // 350-millisecond units is even, hidden when it is odd.
        if (searchFocused && System.currentTimeMillis() / 350L % 2L == 0L) {
            // The cursor follows the visible text but never enters the reserved right area.
            int cursorX = Math.min(box.right() - reservedRight, textX + font.width(visible));
            graphics.verticalLine(cursorX, box.y + 3, box.bottom() - 4, 0xffffffff);
        }

        if (!search.isEmpty()) {
            RecipeViewOverlay.Rect clear = clearSearchButton(box);
            boolean hovered = clear.contains(mouseX, mouseY);
            RecipeViewTheme.drawClear(
                    graphics,
                    clear.x + clear.width / 2,
                    clear.y + clear.height / 2,
                    hovered ? 0xffffffff : RecipeViewTheme.LIGHT_MUTED
            );
            if (hovered) {
                hoveredControlTooltip = text("gui.recipeview.clear_search");
            }
        }
    }

    /**
     * Button state precedence: pressed, then selected while the menu is open, then hovered, then
     * normal.
     */
    private void renderModFilter(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect panel, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        RecipeViewOverlay.Rect box = modFilterBox(panel);
        boolean hovered = box.contains(mouseX, mouseY);
        RecipeViewTheme.ControlState state = isPressed(box)
                ? RecipeViewTheme.ControlState.PRESSED
                : modMenuOpen
                ? RecipeViewTheme.ControlState.SELECTED
                : hovered ? RecipeViewTheme.ControlState.HOVERED : RecipeViewTheme.ControlState.NORMAL;
        RecipeViewTheme.drawButton(graphics, box, state);
        String label = "All Mods".equals(modFilter)
                ? text("gui.recipeview.all_mods")
                : modFilter;
        // The label width leaves 17 pixels on the right for the chevron drawn 8 pixels in from the
        // edge.
        RecipeViewTheme.drawFittingVanillaLabel(
                graphics,
                font,
                label,
                box.x + 4,
                box,
                Math.max(0, box.width - 17),
                RecipeViewTheme.DARK_TEXT
        );
        drawVerticalChevron(graphics, box.right() - 8, box.y + box.height / 2, true, RecipeViewTheme.DARK_TEXT);
        // The button tooltip is suppressed while the menu it opens is showing.
        if (hovered && !modMenuOpen) {
            hoveredControlTooltip = text("gui.recipeview.filter_mod");
        }
    }

    /**
     * Draws one screen of items starting at firstVisibleItem, clipped to the grid, and records
     * which cell is under the mouse.
     */
    private void renderItemGrid(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect panel, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        RecipeViewOverlay.Rect viewport = itemGridViewport(panel);
        RecipeViewTheme.drawInset(graphics, viewport);
        RecipeViewOverlay.Rect content = itemGrid(panel);
        int columns = columns(panel);
        int rows = visibleItemRows(panel);
        int visibleCount = columns * rows;
        // Centers the columns in any leftover width. Example: a 170-pixel grid with 9 columns (162
        // pixels) starts 4 pixels in.
        int originX = content.x + Math.max(0, (content.width - columns * ITEM_CELL) / 2);
        graphics.enableScissor(content.x, content.y, content.right(), content.bottom());
        if (filteredItems.isEmpty()) {
            String empty = RecipeViewOverlay.ellipsize(
                    font,
                    text("gui.recipeview.no_items"),
                    Math.max(0, content.width - 4)
            );
            RecipeViewTheme.drawCenteredVanillaText(graphics, font, empty, content, RecipeViewTheme.MUTED);
        } else {
        // Stops at either the visible capacity or the end of the list, so a short last page leaves
        // its cells empty.
        for (int i = 0; i < visibleCount && firstVisibleItem + i < filteredItems.size(); i++) {
            RecipeViewCache.ItemEntry entry = filteredItems.get(firstVisibleItem + i);
            // Cell position comes from the index in the page. With 9 columns, i = 10 lands in
            // column 1 of row 1.
            int x = originX + i % columns * ITEM_CELL;
            int y = content.y + i / columns * ITEM_CELL;
            RecipeViewOverlay.Rect cell = new RecipeViewOverlay.Rect(x, y, ITEM_CELL, ITEM_CELL);
            boolean hovered = cell.contains(mouseX, mouseY);
            // The selection matches by item and components rather than by identity, because
            // selectedStack is a copy.
            boolean selected = !selectedStack.isEmpty()
                    && ItemStack.isSameItemSameComponents(selectedStack, entry.stack());
            if (hovered || selected) {
                RecipeViewTheme.drawSlot(graphics, cell, hovered, selected);
            }
            // The 1-pixel offset centers the 16-pixel item inside the 18-pixel cell.
            graphics.item(entry.stack(), x + 1, y + 1);
            if (RecipeViewConfig.ENABLE_FAVORITES.get() && RecipeViewFavorites.isFavorite(entry.id())) {
                RecipeViewTheme.drawFavorite(graphics, x + 14, y + 4, RecipeViewTheme.FAVORITE, true);
            }
            if (hovered) {
                hoveredStack = entry.stack();
                hoveredEntry = entry;
            }
        }
        }
        graphics.disableScissor();
        RecipeViewOverlay.Rect scrollbar = itemScrollbar(viewport);
        // The scrollbar gets the first index, the page size and the total count, so the thumb size
        // and position reflect list items, not pixels.
        RecipeViewTheme.drawScrollbar(
                graphics,
                scrollbar,
                firstVisibleItem,
                visibleCount,
                filteredItems.size(),
                scrollbar.contains(mouseX, mouseY)
        );
    }

    /**
     * Draws the category tabs and, when they overflow, arrow buttons at both ends. A rail that is
     * null or has no area draws nothing.
     */
    private void renderCategoryRail(
            GuiGraphicsExtractor graphics,
            RecipeViewOverlay.Rect rail,
            int mouseX,
            int mouseY
    ) {
        if (rail == null || rail.width <= 0 || rail.height <= 0) {
            return;
        }
        RecipeViewTheme.drawBrowserPanel(graphics, rail);
        List<String> categories = cache.categoryFilters();
        // The offset is clamped again on each frame because the rail height or the category list
        // may have changed since the last scroll.
        categoryScroll = RecipeViewOverlay.clamp(categoryScroll, 0, maxCategoryScroll(rail));
        RecipeViewOverlay.Rect up = categoryUpButton(rail);
        RecipeViewOverlay.Rect down = categoryDownButton(rail);
        // The up and down buttons are created under the same overflow condition, so checking up
        // alone is enough.
        if (up != null) {
            RecipeViewTheme.drawButton(
                    graphics,
                    up,
                    isPressed(up) ? RecipeViewTheme.ControlState.PRESSED
                            : up.contains(mouseX, mouseY)
                            ? RecipeViewTheme.ControlState.HOVERED
                            : RecipeViewTheme.ControlState.NORMAL
            );
            drawVerticalChevron(graphics, up.x + up.width / 2, up.y + up.height / 2, false, RecipeViewTheme.DARK_TEXT);
            RecipeViewTheme.drawButton(
                    graphics,
                    down,
                    isPressed(down) ? RecipeViewTheme.ControlState.PRESSED
                            : down.contains(mouseX, mouseY)
                            ? RecipeViewTheme.ControlState.HOVERED
                            : RecipeViewTheme.ControlState.NORMAL
            );
            drawVerticalChevron(graphics, down.x + down.width / 2, down.y + down.height / 2, true, RecipeViewTheme.DARK_TEXT);
        }

        RecipeViewOverlay.Rect viewport = categoryViewport(rail);
        // The rail always shows at least one tab, even in a viewport shorter than 20 pixels.
        int visible = Math.max(1, viewport.height / CATEGORY_TAB);
        graphics.enableScissor(viewport.x, viewport.y, viewport.right(), viewport.bottom());
        for (int row = 0; row < visible && categoryScroll + row < categories.size(); row++) {
            String category = categories.get(categoryScroll + row);
            RecipeViewOverlay.Rect tab = new RecipeViewOverlay.Rect(
                    viewport.x,
                    viewport.y + row * CATEGORY_TAB,
                    CATEGORY_TAB,
                    CATEGORY_TAB
            );
            boolean hovered = tab.contains(mouseX, mouseY);
            RecipeViewTheme.ControlState state = isPressed(tab)
                    ? RecipeViewTheme.ControlState.PRESSED
                    : category.equals(categoryFilter)
                    ? RecipeViewTheme.ControlState.SELECTED
                    : hovered ? RecipeViewTheme.ControlState.HOVERED : RecipeViewTheme.ControlState.NORMAL;
            RecipeViewTheme.drawButton(graphics, tab, state);
            // Favorites has no item icon and is shown with the star mark instead.
            if ("Favorites".equals(category)) {
                RecipeViewTheme.drawFavorite(graphics, tab.x + 10, tab.y + 10, RecipeViewTheme.FAVORITE, true);
            } else {
                ItemStack icon = categoryIcon(category);
                if (!icon.isEmpty()) {
                    graphics.item(icon, tab.x + 2, tab.y + 2);
                }
            }
            if (hovered) {
                hoveredControlTooltip = categoryDisplay(category);
            }
        }
        graphics.disableScissor();
    }

    /**
     * Draws the open dropdown over the grid area, with one 20-pixel row per mod, a highlight for
     * the hovered and the current row, and its own scrollbar.
     */
    private void renderModMenu(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect panel, int mouseX, int mouseY) {
        List<String> mods = cache.availableModFilters();
        RecipeViewOverlay.Rect menu = modMenuBounds(panel);
        Font font = Minecraft.getInstance().font;
        // The mod list may have shrunk since the last scroll, so the offset is clamped again here.
        modMenuScroll = RecipeViewOverlay.clamp(modMenuScroll, 0, maxModScroll(panel));
        graphics.nextStratum();
        RecipeViewTheme.drawPanel(graphics, menu);
        int rows = visibleModRows(menu);
        RecipeViewOverlay.Rect scrollbar = modScrollbar(menu);
        graphics.enableScissor(menu.x + 1, menu.y + 1, menu.right() - 1, menu.bottom() - 1);
        for (int row = 0; row < rows && modMenuScroll + row < mods.size(); row++) {
            String candidate = mods.get(modMenuScroll + row);
            int y = menu.y + 1 + row * MOD_ROW_HEIGHT;
            // Row hover stops short of the scrollbar column, matching modAt, which ignores clicks
            // on the scrollbar.
            boolean hovered = mouseX >= menu.x + 1
                    && mouseX < scrollbar.x - 1
                    && mouseY >= y
                    && mouseY < y + MOD_ROW_HEIGHT;
            boolean selected = candidate.equals(modFilter);
            if (hovered || selected) {
                graphics.fill(
                        menu.x + 1,
                        y,
                        menu.right() - 1,
                        y + MOD_ROW_HEIGHT,
                        selected ? RecipeViewTheme.ACTIVE_SURFACE : RecipeViewTheme.HOVER
                );
            }
            String label = "All Mods".equals(candidate)
                    ? text("gui.recipeview.all_mods")
                    : candidate;
            RecipeViewOverlay.Rect rowBounds = new RecipeViewOverlay.Rect(
                    menu.x + 1,
                    y,
                    Math.max(1, scrollbar.x - menu.x - 2),
                    MOD_ROW_HEIGHT
            );
            RecipeViewTheme.drawFittingVanillaLabel(
                    graphics,
                    font,
                    label,
                    menu.x + 4,
                    rowBounds,
                    Math.max(0, rowBounds.width - 6),
                    selected ? 0xffffffff : RecipeViewTheme.DARK_TEXT
            );
        }
        graphics.disableScissor();
        RecipeViewTheme.drawScrollbar(
                graphics,
                scrollbar,
                modMenuScroll,
                rows,
                mods.size(),
                scrollbar.contains(mouseX, mouseY)
        );
        // Anything under the open menu was already hovered by the earlier grid pass. Clearing it
        // stops tooltips from showing through the menu.
        if (menu.contains(mouseX, mouseY)) {
            hoveredStack = ItemStack.EMPTY;
            hoveredEntry = null;
            hoveredControlTooltip = null;
        }
    }

    /**
     * Requeries the cache only when one of the recorded inputs changed, then keeps the scroll
     * offset within the new list. A column change also returns the grid to the top.
     */
    private void updateFilteredItems(RecipeViewOverlay.Rect panel) {
        long catalogRevision = cache.catalogRevision();
        long favoritesRevision = RecipeViewFavorites.revision();
        boolean favoritesEnabled = RecipeViewConfig.ENABLE_FAVORITES.get();
        // With favorites turned off, a selected Favorites tab falls back to All Items before the
        // comparison, so the list refreshes in the same call.
        if (!favoritesEnabled && "Favorites".equals(categoryFilter)) {
            categoryFilter = "All Items";
        }
        if (!search.equals(filteredSearch)
                || !categoryFilter.equals(filteredCategory)
                || !modFilter.equals(filteredMod)
                || catalogRevision != filteredCatalogRevision
                || favoritesRevision != filteredFavoritesRevision
                || favoritesEnabled != filteredFavoritesEnabled) {
            filteredItems = cache.filteredItems(search, categoryFilter, modFilter);
            filteredSearch = search;
            filteredCategory = categoryFilter;
            filteredMod = modFilter;
            filteredCatalogRevision = catalogRevision;
            filteredFavoritesRevision = favoritesRevision;
            filteredFavoritesEnabled = favoritesEnabled;
            // Clamps the scroll against the new list length, so a narrower result cannot leave the
            // view past its end.
            firstVisibleItem = RecipeViewOverlay.clamp(firstVisibleItem, 0, maxFirstVisibleItem(panel));
        }

        int columns = columns(panel);
        if (lastColumns != columns) {
            firstVisibleItem = 0;
            lastColumns = columns;
        }
    }

    /**
     * Writes -1 into the two revision keys, so the next update sees a mismatch unless a real
     * revision is also -1.
     */
    private void invalidateFilteredItems() {
        filteredCatalogRevision = -1L;
        filteredFavoritesRevision = -1L;
    }

    /**
     * Full panel width minus 2 pixels on each side, 2 pixels below the panel top.
     */
    private RecipeViewOverlay.Rect searchBox(RecipeViewOverlay.Rect panel) {
        return new RecipeViewOverlay.Rect(panel.x + 2, panel.y + 2, Math.max(1, panel.width - 4), SEARCH_HEIGHT);
    }

    /**
     * The clear button is a 12-pixel strip ending 2 pixels inside the right edge of the search
     * box.
     */
    private RecipeViewOverlay.Rect clearSearchButton(RecipeViewOverlay.Rect searchBox) {
        return new RecipeViewOverlay.Rect(searchBox.right() - 14, searchBox.y + 2, 12, Math.max(1, searchBox.height - 4));
    }

    /**
     * Sits 24 pixels below the panel top: a 2-pixel margin, the 20-pixel search box and a 2-pixel
     * gap.
     */
    private RecipeViewOverlay.Rect modFilterBox(RecipeViewOverlay.Rect panel) {
        return new RecipeViewOverlay.Rect(
                panel.x + 2,
                panel.y + 2 + SEARCH_HEIGHT + 2,
                Math.max(1, panel.width - 4),
                MOD_FILTER_HEIGHT
        );
    }

    /**
     * Starts 46 pixels below the panel top, under both controls, and ends 14 pixels above the
     * bottom to leave room for the footer. The height is at least 1.
     */
    private RecipeViewOverlay.Rect itemGridViewport(RecipeViewOverlay.Rect panel) {
        int y = panel.y + 2 + SEARCH_HEIGHT + 2 + MOD_FILTER_HEIGHT + 2;
        int bottom = Math.max(y + 1, panel.bottom() - 14);
        return new RecipeViewOverlay.Rect(panel.x + 2, y, Math.max(1, panel.width - 4), bottom - y);
    }

    /**
     * The cell area inside the viewport: 5 pixels of padding on each side, plus 14 pixels on the
     * right for the scrollbar.
     */
    private RecipeViewOverlay.Rect itemGrid(RecipeViewOverlay.Rect panel) {
        RecipeViewOverlay.Rect viewport = itemGridViewport(panel);
        int x = viewport.x + 5;
        int right = viewport.right() - 5 - 14;
        return new RecipeViewOverlay.Rect(
                x,
                viewport.y + 5,
                Math.max(0, right - x),
                Math.max(0, viewport.height - 10)
        );
    }

    private RecipeViewOverlay.Rect itemScrollbar(RecipeViewOverlay.Rect viewport) {
        return new RecipeViewOverlay.Rect(
                viewport.right() - 5 - 14,
                viewport.y + 5,
                14,
                Math.max(0, viewport.height - 10)
        );
    }

    /**
     * Example: a 162-pixel grid gives 9 columns. At least one column is always reported.
     */
    private int columns(RecipeViewOverlay.Rect panel) {
        return Math.max(1, itemGrid(panel).width / ITEM_CELL);
    }

    private int visibleItemRows(RecipeViewOverlay.Rect panel) {
        return Math.max(1, itemGrid(panel).height / ITEM_CELL);
    }

    private int visibleItemCount(RecipeViewOverlay.Rect panel) {
        return columns(panel) * visibleItemRows(panel);
    }

    /**
     * The largest first index that still fills the last page. Example: 50 items in 9 columns make
     * 6 rows. With 4 visible rows, 2 are hidden, so the maximum is 18.
     */
    private int maxFirstVisibleItem(RecipeViewOverlay.Rect panel) {
        int columns = columns(panel);
        int rows = (int) Math.ceil((double) filteredItems.size() / columns);
        int hiddenRows = Math.max(0, rows - visibleItemRows(panel));
        return hiddenRows * columns;
    }

    /**
     * Maps a point to the entry drawn there, using the same centering and paging as
     * renderItemGrid. Points in the centering margins, in a partial row below the last full one,
     * or on an empty cell return null.
     */
    private RecipeViewCache.ItemEntry itemAt(RecipeViewOverlay.Rect panel, double mouseX, double mouseY) {
        RecipeViewOverlay.Rect grid = itemGrid(panel);
        if (!grid.contains(mouseX, mouseY)) {
            return null;
        }
        int columns = columns(panel);
        int originX = grid.x + Math.max(0, (grid.width - columns * ITEM_CELL) / 2);
        if (mouseX < originX || mouseX >= originX + columns * ITEM_CELL) {
            return null;
        }
        int column = (int) ((mouseX - originX) / ITEM_CELL);
        int row = (int) ((mouseY - grid.y) / ITEM_CELL);
        if (row >= visibleItemRows(panel)) {
            return null;
        }
        int index = firstVisibleItem + row * columns + column;
        return index >= 0 && index < filteredItems.size() ? filteredItems.get(index) : null;
    }

    /**
     * Maps the pointer position in the track to a first index. Example: maximum 18, 9 columns,
     * pointer 60% down gives round(10.8) = 11, which snaps back to 9.
     */
    private void setItemScrollFromTrack(RecipeViewOverlay.Rect panel, RecipeViewOverlay.Rect track, double mouseY) {
        int maximum = maxFirstVisibleItem(panel);
        if (maximum <= 0 || track.height <= 0) {
            firstVisibleItem = 0;
            return;
        }
        double ratio = (mouseY - track.y) / Math.max(1, track.height);
        firstVisibleItem = RecipeViewOverlay.clamp((int) Math.round(Math.max(0.0D, Math.min(1.0D, ratio)) * maximum), 0, maximum);
        int columns = columns(panel);
        firstVisibleItem -= firstVisibleItem % columns;
    }

    /**
     * Opens under the mod button and fills the space down to the footer, capped at 8 rows.
     * Example: 200 pixels available gives min(8, 9) = 8 rows and a height of 162. At least 22
     * pixels are assumed even in a tiny panel.
     */
    private RecipeViewOverlay.Rect modMenuBounds(RecipeViewOverlay.Rect panel) {
        RecipeViewOverlay.Rect anchor = modFilterBox(panel);
        int availableHeight = Math.max(22, panel.bottom() - 14 - anchor.bottom() - 2);
        int rows = Math.min(MAX_MOD_ROWS, Math.max(1, (availableHeight - 2) / MOD_ROW_HEIGHT));
        return new RecipeViewOverlay.Rect(
                anchor.x,
                anchor.bottom() + 2,
                anchor.width,
                Math.min(availableHeight, rows * MOD_ROW_HEIGHT + 2)
        );
    }

    /**
     * A 14-pixel column, 2 pixels inside the menu's right, top and bottom edges.
     */
    private RecipeViewOverlay.Rect modScrollbar(RecipeViewOverlay.Rect menu) {
        return new RecipeViewOverlay.Rect(
                menu.right() - 14 - 2,
                menu.y + 2,
                14,
                Math.max(0, menu.height - 4)
        );
    }

    private int visibleModRows(RecipeViewOverlay.Rect menu) {
        return Math.max(1, (menu.height - 2) / MOD_ROW_HEIGHT);
    }

    /**
     * The largest offset at which the last mod still sits on the bottom visible row. The result is
     * never negative.
     */
    private int maxModScroll(RecipeViewOverlay.Rect panel) {
        return Math.max(
                0,
                cache.availableModFilters().size() - visibleModRows(modMenuBounds(panel))
        );
    }

    /**
     * Rows begin 1 pixel below the menu top, matching the row layout in renderModMenu.
     */
    private String modAt(RecipeViewOverlay.Rect menu, double mouseX, double mouseY) {
        if (!menu.contains(mouseX, mouseY) || modScrollbar(menu).contains(mouseX, mouseY)) {
            return null;
        }
        int row = (int) ((mouseY - menu.y - 1.0D) / MOD_ROW_HEIGHT);
        int index = modMenuScroll + row;
        List<String> mods = cache.availableModFilters();
        return index >= 0 && index < mods.size() ? mods.get(index) : null;
    }

    /**
     * The ratio is measured over the whole menu height. Example: 20 mods and 8 rows allow an
     * offset of up to 12, so a pointer halfway down selects offset 6.
     */
    private void setModScrollFromTrack(RecipeViewOverlay.Rect menu, double mouseY) {
        int maximum = Math.max(0, cache.availableModFilters().size() - visibleModRows(menu));
        double ratio = (mouseY - menu.y) / Math.max(1, menu.height);
        modMenuScroll = RecipeViewOverlay.clamp((int) Math.round(Math.max(0.0D, Math.min(1.0D, ratio)) * maximum), 0, maximum);
    }

    /**
     * A filter missing from the list gives indexOf -1, which becomes 0, so the menu scrolls to the
     * top.
     */
    private void ensureModVisible(RecipeViewOverlay.Rect panel) {
        List<String> mods = cache.availableModFilters();
        int selected = Math.max(0, mods.indexOf(modFilter));
        int rows = visibleModRows(modMenuBounds(panel));
        if (selected < modMenuScroll) {
            modMenuScroll = selected;
        } else if (selected >= modMenuScroll + rows) {
            modMenuScroll = selected - rows + 1;
        }
        modMenuScroll = RecipeViewOverlay.clamp(modMenuScroll, 0, maxModScroll(panel));
    }

    /**
     * When the tabs overflow, 13 pixels are taken at the top and the bottom for the arrows.
     * Example: a 200-pixel rail leaves 174 pixels, or 8 tabs, so 12 categories allow a scroll of
     * up to 4.
     */
    private RecipeViewOverlay.Rect categoryViewport(RecipeViewOverlay.Rect rail) {
        boolean scrollable = cache.categoryFilters().size() * CATEGORY_TAB > rail.height;
        int control = scrollable ? 13 : 0;
        return new RecipeViewOverlay.Rect(rail.x, rail.y + control, rail.width, Math.max(0, rail.height - control * 2));
    }

    /**
     * Exists only when the tabs need more height than the rail has. A null return means that no
     * arrows are shown.
     */
    private RecipeViewOverlay.Rect categoryUpButton(RecipeViewOverlay.Rect rail) {
        if (cache.categoryFilters().size() * CATEGORY_TAB <= rail.height) {
            return null;
        }
        return new RecipeViewOverlay.Rect(rail.x, rail.y, rail.width, 13);
    }

    private RecipeViewOverlay.Rect categoryDownButton(RecipeViewOverlay.Rect rail) {
        if (categoryUpButton(rail) == null) {
            return null;
        }
        return new RecipeViewOverlay.Rect(rail.x, rail.bottom() - 13, rail.width, 13);
    }

    private int visibleCategoryRows(RecipeViewOverlay.Rect rail) {
        return Math.max(1, categoryViewport(rail).height / CATEGORY_TAB);
    }

    private int maxCategoryScroll(RecipeViewOverlay.Rect rail) {
        return Math.max(0, cache.categoryFilters().size() - visibleCategoryRows(rail));
    }

    /**
     * Maps a point in the tab viewport to its category. Points below the last whole tab row or
     * past the end of the list give null.
     */
    private String categoryAt(RecipeViewOverlay.Rect rail, double mouseX, double mouseY) {
        RecipeViewOverlay.Rect viewport = categoryViewport(rail);
        if (!viewport.contains(mouseX, mouseY)) {
            return null;
        }
        int row = (int) ((mouseY - viewport.y) / CATEGORY_TAB);
        if (row >= visibleCategoryRows(rail)) {
            return null;
        }
        int index = categoryScroll + row;
        List<String> categories = cache.categoryFilters();
        return index >= 0 && index < categories.size() ? categories.get(index) : null;
    }

    /**
     * Returns the on-screen tab for a category, or null when it is scrolled out of view or not in
     * the list, where indexOf gives a negative row.
     */
    private RecipeViewOverlay.Rect categoryTabBounds(RecipeViewOverlay.Rect rail, String category) {
        int index = cache.categoryFilters().indexOf(category);
        int row = index - categoryScroll;
        RecipeViewOverlay.Rect viewport = categoryViewport(rail);
        if (row >= 0 && row < visibleCategoryRows(rail)) {
            return new RecipeViewOverlay.Rect(viewport.x, viewport.y + row * CATEGORY_TAB, CATEGORY_TAB, CATEGORY_TAB);
        }
        return null;
    }

    /**
     * Scrolls the least needed to show the selected tab. Example: with 8 visible rows and an
     * offset of 0, selecting index 10 sets the offset to 3.
     */
    private void ensureCategoryVisible(RecipeViewOverlay.Rect rail) {
        int selected = Math.max(0, cache.categoryFilters().indexOf(categoryFilter));
        int rows = visibleCategoryRows(rail);
        if (selected < categoryScroll) {
            categoryScroll = selected;
        } else if (selected >= categoryScroll + rows) {
            categoryScroll = selected - rows + 1;
        }
        categoryScroll = RecipeViewOverlay.clamp(categoryScroll, 0, maxCategoryScroll(rail));
    }

    private void releaseSearchFocus(Screen screen) {
        searchFocused = false;
        screen.setFocused(null);
    }

    /**
     * Steps back one code point, so a surrogate pair is removed whole. Callers check that the
     * search is not empty first.
     */
    private void removeLastSearchCodePoint() {
        int end = search.length();
        int start = search.offsetByCodePoints(end, -1);
        search = search.substring(0, start);
    }

    /**
     * Removes control characters, then appends only as many code points as fit under the limit.
     * Example: with 94 code points already stored, pasting "abc" followed by a newline drops the
     * newline and appends "ab". The scroll resets only when something was added.
     */
    private void appendSearch(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        int remaining = MAX_SEARCH_LENGTH - search.codePointCount(0, search.length());
        if (remaining <= 0) {
            return;
        }
        StringBuilder clean = new StringBuilder();
        value.codePoints()
                .filter(codePoint -> !Character.isISOControl(codePoint))
                .limit(remaining)
                .forEach(clean::appendCodePoint);
        if (!clean.isEmpty()) {
            search += clean;
            firstVisibleItem = 0;
            invalidateFilteredItems();
        }
    }

    /**
     * Drops leading chars one at a time until the rest fits the width, returning an empty string
     * if even the final char is too wide.
     */
    private String visibleSearchTail(Font font, String value, int width) {
        if (font.width(value) <= width) {
            return value;
        }
        for (int start = 1; start < value.length(); start++) {
            String suffix = value.substring(start);
            if (font.width(suffix) <= width) {
                return suffix;
            }
        }
        return "";
    }

    /**
     * Compares geometry field by field, so a rectangle rebuilt on a later frame with the same
     * bounds still counts as pressed.
     */
    private boolean isPressed(RecipeViewOverlay.Rect rect) {
        return pressedBounds != null
                && pressedBounds.x == rect.x
                && pressedBounds.y == rect.y
                && pressedBounds.width == rect.width
                && pressedBounds.height == rect.height;
    }

    /**
     * Starts from the item's usual tooltip lines, then, depending on the config switches, appends
     * the mod name and the registry id when the cache knows the stack.
     */
    private List<Component> tooltip(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), stack));
        RecipeViewCache.ItemEntry entry = cache.itemEntry(stack);
        if (entry != null && RecipeViewConfig.SHOW_MOD_NAME_IN_TOOLTIP.get()) {
            tooltip.add(Component.literal(entry.modName())
                    .withStyle(ChatFormatting.BLUE, ChatFormatting.ITALIC));
        }
        if (entry != null && RecipeViewConfig.SHOW_REGISTRY_ID.get()) {
            tooltip.add(Component.literal(entry.id().toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        return tooltip;
    }

    /**
     * A fixed icon item for each category. Unrecognized names fall back to a chest.
     */
    private static ItemStack categoryIcon(String category) {
        return switch (category) {
            case "Blocks" -> new ItemStack(Items.GRASS_BLOCK);
            case "Tools" -> new ItemStack(Items.IRON_PICKAXE);
            case "Weapons" -> new ItemStack(Items.IRON_SWORD);
            case "Armor" -> new ItemStack(Items.IRON_CHESTPLATE);
            case "Food" -> new ItemStack(Items.APPLE);
            case "Materials" -> new ItemStack(Items.IRON_INGOT);
            case "Redstone" -> new ItemStack(Items.REDSTONE);
            case "Potions" -> new ItemStack(Items.POTION);
            case "Spawn Eggs" -> new ItemStack(Items.PIG_SPAWN_EGG);
            case "Misc" -> new ItemStack(Items.BOOK);
            default -> new ItemStack(Items.CHEST);
        };
    }

    /**
     * Translates the known category keys and shows any other category under its raw name.
     */
    private static String categoryDisplay(String category) {
        return switch (category) {
            case "All Items" -> text("gui.recipeview.filter.all");
            case "Favorites" -> text("gui.recipeview.filter.favorites");
            case "Blocks" -> text("gui.recipeview.filter.blocks");
            case "Tools" -> text("gui.recipeview.filter.tools");
            case "Weapons" -> text("gui.recipeview.filter.weapons");
            case "Armor" -> text("gui.recipeview.filter.armor");
            case "Food" -> text("gui.recipeview.filter.food");
            case "Materials" -> text("gui.recipeview.filter.materials");
            case "Redstone" -> text("gui.recipeview.filter.redstone");
            case "Potions" -> text("gui.recipeview.filter.potions");
            case "Spawn Eggs" -> text("gui.recipeview.filter.spawn_eggs");
            case "Misc" -> text("gui.recipeview.filter.misc");
            default -> category;
        };
    }

    /**
     * Plots five single pixels in a V whose tip lies 2 pixels below the center for a down chevron,
     * or 2 pixels above it for an up chevron.
     */
    private static void drawVerticalChevron(
            GuiGraphicsExtractor graphics,
            int centerX,
            int centerY,
            boolean down,
            int color
    ) {
        for (int offset = -2; offset <= 2; offset++) {
            int distance = Math.abs(offset);
            int y = centerY + (down ? 2 - distance : distance - 2);
            graphics.fill(centerX + offset, y, centerX + offset + 1, y + 1, color);
        }
    }

    /**
     * Resolves a translation key with its arguments to a plain string right away.
     */
    private static String text(String key, Object... arguments) {
        return Component.translatable(key, arguments).getString();
    }

    /**
     * A saved browser state of the query, the two filter keys and the selected stack, which apply
     * reads back with null-safe defaults.
     */
    record BrowserState(String search, String categoryFilter, String modFilter, ItemStack selectedStack) {
    }

    /**
     * Tells whether a click was consumed and, for clicks on grid cells, which entry was clicked.
     * Otherwise the item is null.
     */
    record ClickResult(boolean consumed, RecipeViewCache.ItemEntry item) {
        static ClickResult handled() {
            return new ClickResult(true, null);
        }

        static ClickResult pass() {
            return new ClickResult(false, null);
        }
    }
}
