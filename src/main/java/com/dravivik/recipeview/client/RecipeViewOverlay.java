/*
 * Draws and drives a side item-list overlay on container screens and routes mouse and keyboard
 * input to it. Every entry point first binds the screen, which caches its recipe book, and then
 * rebuilds the layout from the current screen size. The layout is one of three modes: a panel
 * attached right of the inventory, a full-screen drawer, or a small collapsed tab. The mode comes
 * from two flags, `userCollapsed` and `narrowDrawerOpen`, and from whether the panel fits beside
 * the inventory. Clicks on listed items open a `RecipeViewScreen` that gets this overlay back, so
 * it can read and restore the browser's search and filter state.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.mixin.client.AbstractContainerScreenAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

final class RecipeViewOverlay {
    private static final int MARGIN = 6;
    private static final int COLLAPSE_TAB_WIDTH = 6;
    private static final int COLLAPSED_TAB_WIDTH = 6;
    private static final int COLLAPSED_TAB_HEIGHT = 24;

    /**
     * The one browser for the overlay's whole life, so search text, filters and favorites persist
     * when the player switches screens.
     */
    private final RecipeViewBrowser browser = new RecipeViewBrowser();
    /**
     * Screen the cached recipe book and drawer state belong to; reset to null by `onScreenChanged`
     * so the next call rebinds.
     */
    private Screen trackedScreen;
    private RecipeBookComponent cachedRecipeBook;
    /**
     * Set only by the tab click or the focus-search key, and cleared on rebind, on screen change,
     * on closing and when a recipe view opens.
     */
    private boolean narrowDrawerOpen;
    /**
     * Persists across screens because neither `bindScreen` nor `onScreenChanged` resets it; while
     * set, `layout` always yields the tab.
     */
    private boolean userCollapsed;
    /**
     * Lets `mouseReleased` consume the release that ends a click on the tab, so the screen
     * underneath never sees an unmatched release.
     */
    private boolean attachedTabPressed;
    /**
     * Reset at the start of each render and set by the tab renderers, so a stale tooltip never
     * survives a frame.
     */
    private String hoveredControlTooltip;
    /**
     * Not cleared in tab mode, so these keep the last panel and rail drawn before the overlay
     * collapsed.
     */
    private Rect lastVisiblePanel;
    private Rect lastVisibleCategoryRail;

    /**
     * Draws the overlay for the current frame. Recipe view screens are skipped entirely without
     * clearing state. A control tooltip is set while drawing, and it takes priority over the
     * browser's item tooltip.
     */
    void render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (screen instanceof RecipeViewScreen) return;
        // When the list is disabled or the screen has no container, pending drags, hovers and
        // tooltips are dropped so they can't resume later.
        if (!RecipeViewConfig.ENABLE_ITEM_LIST.get() || !(screen instanceof AbstractContainerScreen<?> containerScreen)) {
            clearTransientInteraction();
            return;
        }
        bindScreen(screen);
        OverlayLayout layout = layout(screen, containerScreen, recipeBookOpen());
        hoveredControlTooltip = null;
        if (layout.mode == PanelMode.TAB) {
            renderCollapsedTab(graphics, layout.control, layout.right, mouseX, mouseY);
        } else {
            lastVisiblePanel = layout.panel;
            lastVisibleCategoryRail = layout.categoryRail;
            if (layout.mode == PanelMode.DRAWER) {
                // The scrim spans the whole screen and sits beneath the panel, dimming the
                // container while the drawer is open.
                graphics.fill(0, 0, screen.width, screen.height, RecipeViewTheme.DRAWER_SCRIM);
            }
            browser.render(graphics, layout.panel, layout.categoryRail, mouseX, mouseY);
            renderAttachedTab(graphics, layout.control, layout.right, mouseX, mouseY);
        }
        if (hoveredControlTooltip != null) {
            graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(hoveredControlTooltip), mouseX, mouseY);
        } else {
            browser.renderTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * Tab mode: a left click on the tab clears the collapse and opens the drawer. The next layout
     * then picks the attached panel if it fits, otherwise the drawer. Other clicks pass through.
     * Drawer mode consumes every click, and any button outside the panel, rail and handle closes
     * it.
     */
    boolean mouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        if (!RecipeViewConfig.ENABLE_ITEM_LIST.get() || !(screen instanceof AbstractContainerScreen<?> containerScreen)) {
            return false;
        }
        bindScreen(screen);
        OverlayLayout layout = layout(screen, containerScreen, recipeBookOpen());
        if (layout.mode == PanelMode.TAB) {
            if (layout.control.contains(mouseX, mouseY) && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                attachedTabPressed = true;
                userCollapsed = false;
                narrowDrawerOpen = true;
                return true;
            }
            // A click that misses the tab goes to the container, but the browser's half-finished
            // interaction is dropped first.
            browser.clearTransientInteraction();
            return false;
        }
        if (layout.mode == PanelMode.DRAWER && !layout.panel.contains(mouseX, mouseY) && !layout.categoryRail.contains(mouseX, mouseY) && !layout.control.contains(mouseX, mouseY)) {
            closeDrawer();
            return true;
        }
        // The handle closes the drawer or collapses the attached panel; the flag that changes
        // matches the mode now shown.
        if (layout.control.contains(mouseX, mouseY) && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            attachedTabPressed = true;
            browser.clearTransientInteraction();
            if (layout.mode == PanelMode.DRAWER) {
                narrowDrawerOpen = false;
            } else {
                userCollapsed = true;
            }
            return true;
        }
        RecipeViewBrowser.ClickResult result = browser.mouseClicked(screen, layout.panel, layout.categoryRail, mouseX, mouseY, button);
        if (result.item() != null) {
            // Right-click opens an item's uses and any other button its recipes. The drawer flag
            // is cleared first, so returning shows the panel or tab, not an open drawer.
            RecipeViewScreen.ViewMode mode = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? RecipeViewScreen.ViewMode.USES : RecipeViewScreen.ViewMode.RECIPES;
            narrowDrawerOpen = false;
            Minecraft.getInstance().setScreenAndShow(new RecipeViewScreen(screen, result.item().stack(), mode, this));
            return true;
        }
        // In drawer mode clicks the browser ignores are still swallowed so they can't reach the
        // slots underneath.
        return result.consumed() || layout.mode == PanelMode.DRAWER;
    }

    boolean mouseReleased(Screen screen, double mouseX, double mouseY, int button) {
        // The flag short-circuits, so the browser does not see a release that belongs to a tab
        // press. The flag is reset for every release, whatever the screen.
        boolean consumed = attachedTabPressed || browser.mouseReleased(mouseX, mouseY, button);
        attachedTabPressed = false;
        return consumed;
    }

    boolean mouseScrolled(Screen screen, double mouseX, double mouseY, double delta) {
        if (!RecipeViewConfig.ENABLE_ITEM_LIST.get() || !(screen instanceof AbstractContainerScreen<?> containerScreen)) return false;
        bindScreen(screen);
        OverlayLayout layout = layout(screen, containerScreen, recipeBookOpen());
        if (layout.mode == PanelMode.TAB) return false;
        // Scrolling is ignored in tab mode and swallowed in drawer mode, like clicks.
        return browser.mouseScrolled(layout.panel, layout.categoryRail, mouseX, mouseY, delta) || layout.mode == PanelMode.DRAWER;
    }

    /**
     * Order matters: the browser sees the key first, so its focused search field takes typed keys
     * before any hotkey. Escape then closes the drawer, not the container. Item hotkeys run only
     * when no other text field has focus.
     */
    boolean keyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
        if (!RecipeViewConfig.ENABLE_ITEM_LIST.get() || !(screen instanceof AbstractContainerScreen<?> containerScreen)) return false;
        bindScreen(screen);
        if (browser.keyPressed(screen, keyCode, scanCode, modifiers)) return true;
        OverlayLayout current = layout(screen, containerScreen, recipeBookOpen());
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && current.mode == PanelMode.DRAWER) {
            closeDrawer();
            return true;
        }
        // Any focused `EditBox` on the screen blocks the focus-search and item hotkeys, so typing
        // into it is not hijacked.
        boolean otherTextFieldFocused = screen.getFocused() instanceof EditBox;
        if (!otherTextFieldFocused && RecipeViewKeyMappings.focusSearchMatches(keyCode, scanCode, modifiers)) {
            userCollapsed = false;
            narrowDrawerOpen = true;
            browser.focusSearch(screen);
            return true;
        }
        if (otherTextFieldFocused) return false;
        RecipeViewCache.ItemEntry hovered = browser.hoveredEntry();
        if (hovered != null) {
            if (RecipeViewKeyMappings.showRecipesMatches(keyCode, scanCode)) {
                narrowDrawerOpen = false;
                Minecraft.getInstance().setScreenAndShow(new RecipeViewScreen(screen, hovered.stack(), RecipeViewScreen.ViewMode.RECIPES, this));
                return true;
            }
            if (RecipeViewKeyMappings.showUsesMatches(keyCode, scanCode)) {
                narrowDrawerOpen = false;
                Minecraft.getInstance().setScreenAndShow(new RecipeViewScreen(screen, hovered.stack(), RecipeViewScreen.ViewMode.USES, this));
                return true;
            }
            if (RecipeViewKeyMappings.toggleFavoriteMatches(keyCode, scanCode) && browser.toggleHoveredFavorite()) return true;
        }
        return false;
    }

    boolean keyPressed(Screen screen, int keyCode) {
        // Overload for callers without scan code or modifiers; both are passed as 0.
        return keyPressed(screen, keyCode, 0, 0);
    }

    boolean charTyped(Screen screen, int codePoint) {
        if (!RecipeViewConfig.ENABLE_ITEM_LIST.get() || !(screen instanceof AbstractContainerScreen)) return false;
        bindScreen(screen);
        return browser.charTyped(codePoint);
    }

    /**
     * Uses whichever screen was bound last; returns false before any screen has been bound.
     */
    boolean charTyped(int codePoint) {
        return trackedScreen != null && charTyped(trackedScreen, codePoint);
    }

    /**
     * Clearing `trackedScreen` makes the next call to `bindScreen` look up the recipe book again,
     * even when the same screen object comes back.
     */
    void onScreenChanged() {
        trackedScreen = null;
        cachedRecipeBook = null;
        narrowDrawerOpen = false;
        attachedTabPressed = false;
        browser.clearTransientInteraction();
    }

    RecipeViewBrowser browser() {
        return browser;
    }

    Rect lastVisiblePanel() {
        return lastVisiblePanel;
    }

    Rect lastVisibleCategoryRail() {
        return lastVisibleCategoryRail;
    }

    String currentSearch() {
        return browser.snapshot().search();
    }

    String currentFilter() {
        return browser.snapshot().categoryFilter();
    }

    /**
     * The mod filter is taken from the current state, so only search, category filter and
     * selection are replaced.
     */
    void applyBrowserState(String newSearch, String newFilter, ItemStack newSelection) {
        RecipeViewBrowser.BrowserState current = browser.snapshot();
        browser.apply(new RecipeViewBrowser.BrowserState(newSearch, newFilter, current.modFilter(), newSelection));
    }

    private void renderCollapsedTab(GuiGraphicsExtractor graphics, Rect tab, boolean right, int mouseX, int mouseY) {
        boolean hovered = tab.contains(mouseX, mouseY);
        RecipeViewTheme.drawDrawerHandle(graphics, tab, hovered, attachedTabPressed);
        if (hovered) hoveredControlTooltip = text("gui.recipeview.show");
    }

    private void renderAttachedTab(GuiGraphicsExtractor graphics, Rect tab, boolean right, int mouseX, int mouseY) {
        boolean hovered = tab.contains(mouseX, mouseY);
        RecipeViewTheme.drawDrawerHandle(graphics, tab, hovered, attachedTabPressed);
        if (hovered) hoveredControlTooltip = text("gui.recipeview.hide");
    }

    /**
     * Runs on every entry point but does work only when the screen object changes. It then looks
     * up the recipe book once and closes the drawer.
     */
    private void bindScreen(Screen screen) {
        if (trackedScreen == screen) return;
        trackedScreen = screen;
        cachedRecipeBook = discoverRecipeBook(screen);
        narrowDrawerOpen = false;
        browser.clearTransientInteraction();
    }

    /**
     * Finds a recipe book by reflection, in two steps. It first tries a public
     * `getRecipeBookComponent` method, inherited ones included. Only when that lookup or call
     * throws does it search each class up the hierarchy for a declared `recipeBookComponent`
     * field. A found method or field holding something else yields null with no further search.
     */
    private RecipeBookComponent discoverRecipeBook(Screen screen) {
        try {
            Method method = screen.getClass().getMethod("getRecipeBookComponent");
            Object value = method.invoke(screen);
            return value instanceof RecipeBookComponent recipeBook ? recipeBook : null;
        } catch (ReflectiveOperationException ignored) {
            for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField("recipeBookComponent");
                    // A field that cannot be made accessible is skipped, and the search goes on
                    // with the superclass.
                    if (!field.trySetAccessible()) continue;
                    Object value = field.get(screen);
                    return value instanceof RecipeBookComponent recipeBook ? recipeBook : null;
                } catch (ReflectiveOperationException ignoredField) {
                    // Continue searching superclasses.
                }
            }
            return null;
        }
    }

    /**
     * Reads visibility live from the cached component each call; screens without a recipe book
     * count as closed.
     */
    private boolean recipeBookOpen() {
        return cachedRecipeBook != null && cachedRecipeBook.isVisible();
    }

    /**
     * Priority: a user collapse always wins. Then comes the attached panel if it fits beside the
     * inventory, then the drawer if opened, and last the tab.
     */
    private OverlayLayout layout(Screen screen, AbstractContainerScreen<?> containerScreen, boolean recipeBookOpen) {
        if (userCollapsed) {
            return tabLayout(screen, containerScreen, true);
        }
        OverlayLayout attached = sideLayout(screen, containerScreen, true, recipeBookOpen);
        if (attached != null) return attached;
        if (narrowDrawerOpen) {
            return drawerLayout(screen, true);
        }
        return tabLayout(screen, containerScreen, true);
    }

    private OverlayLayout sideLayout(Screen screen, AbstractContainerScreen<?> containerScreen, boolean right, boolean recipeBookOpen) {
        // The accessor cast relies on the mixin being applied to every `AbstractContainerScreen`.
        AbstractContainerScreenAccessor dimensions = (AbstractContainerScreenAccessor) containerScreen;
        int guiRight = dimensions.recipeview$getLeftPos() + dimensions.recipeview$getImageWidth();
        // Space right of the inventory, minus the rail, its gap and the margins.
        // Below 100px there is no attached panel; the caller falls back to the
        // drawer or the collapsed tab.
        int freeWidth = screen.width - guiRight;
        int chrome = RecipeViewBrowser.CATEGORY_GAP + RecipeViewBrowser.CATEGORY_TAB + MARGIN + MARGIN;
        int availablePanel = freeWidth - chrome;
        if (availablePanel < RecipeViewBrowser.MIN_PANEL_WIDTH) return null;
        int panelWidth = RecipeViewBrowser.panelWidthFor(availablePanel, RecipeViewConfig.ITEM_LIST_COLUMNS.get());
        int y = MARGIN;
        // With `MARGIN` 6 the panel spans the height less 12px: a 240px-high screen gives y = 6
        // and height 228. The `max` keeps it at least 1px on tiny screens.
        int height = Math.max(1, screen.height - MARGIN * 2);
        int railHeight = RecipeViewBrowser.categoryRailHeight(height);
        // The handle hugs the right edge, vertically centred: on a 400x240 screen it sits at (394,
        // 108), 6x24. The panel sits to its left, and the rail sits left of the panel, one gap
        // away.
        Rect control = new Rect(screen.width - COLLAPSE_TAB_WIDTH, (screen.height - COLLAPSED_TAB_HEIGHT) / 2, COLLAPSE_TAB_WIDTH, COLLAPSED_TAB_HEIGHT);
        Rect panel = new Rect(control.x - panelWidth, y, panelWidth, height);
        Rect rail = new Rect(panel.x - RecipeViewBrowser.CATEGORY_GAP - RecipeViewBrowser.CATEGORY_TAB, y, RecipeViewBrowser.CATEGORY_TAB, railHeight);
        // `panelWidthFor` may return a width other than the space it was given, so the rail is
        // checked again against the inventory's right edge plus the margin.
        if (rail.x < guiRight + MARGIN) return null;
        return new OverlayLayout(PanelMode.PANEL, panel, rail, control, true);
    }

    /**
     * Unlike the side panel, the drawer ignores the inventory and is capped at `MAX_PANEL_WIDTH`.
     * For example, a 300px-wide screen gives `totalAvailable` 288, less the rail, gap and margin.
     * Every shown caller asks for the right-hand placement.
     */
    private OverlayLayout drawerLayout(Screen screen, boolean right) {
        int totalAvailable = Math.max(1, screen.width - MARGIN * 2);
        // Rail, its gap and the handle margin; the panel keeps at least 1px.
        int chrome = RecipeViewBrowser.CATEGORY_GAP + RecipeViewBrowser.CATEGORY_TAB + MARGIN; // 28
        int availablePanel = Math.max(1, totalAvailable - chrome);
        int panelWidth = RecipeViewBrowser.panelWidthFor(Math.min(RecipeViewBrowser.MAX_PANEL_WIDTH, availablePanel), RecipeViewConfig.ITEM_LIST_COLUMNS.get());
        int y = MARGIN;
        int height = Math.max(1, screen.height - MARGIN * 2);
        int railHeight = RecipeViewBrowser.categoryRailHeight(height);
        Rect control;
        Rect panel;
        Rect rail;
        if (right) {
            control = new Rect(screen.width - COLLAPSE_TAB_WIDTH, (screen.height - COLLAPSED_TAB_HEIGHT) / 2, COLLAPSE_TAB_WIDTH, COLLAPSED_TAB_HEIGHT);
            panel = new Rect(control.x - panelWidth, y, panelWidth, height);
            rail = new Rect(panel.x - RecipeViewBrowser.CATEGORY_GAP - RecipeViewBrowser.CATEGORY_TAB, y, RecipeViewBrowser.CATEGORY_TAB, railHeight);
        } else {
            // The left-hand placement mirrors it: handle at the left margin, panel right of the
            // handle, and rail right of the panel.
            control = new Rect(MARGIN, y + 2, COLLAPSED_TAB_WIDTH, COLLAPSED_TAB_HEIGHT);
            panel = new Rect(control.right(), y, panelWidth, height);
            rail = new Rect(panel.right() + RecipeViewBrowser.CATEGORY_GAP, y, RecipeViewBrowser.CATEGORY_TAB, railHeight);
        }
        return new OverlayLayout(PanelMode.DRAWER, panel, rail, control, right);
    }

    /**
     * Gives only the handle rect; panel and rail are null, so callers must check for `TAB` before
     * they use them.
     */
    private OverlayLayout tabLayout(Screen screen, AbstractContainerScreen<?> containerScreen, boolean right) {
        int x = screen.width - COLLAPSED_TAB_WIDTH;
        // The handle is centred vertically, clamped to 0 when the screen is shorter than the
        // handle.
        int y = Math.max(0, (screen.height - COLLAPSED_TAB_HEIGHT) / 2);
        return new OverlayLayout(PanelMode.TAB, null, null, new Rect(x, y, COLLAPSED_TAB_WIDTH, COLLAPSED_TAB_HEIGHT), true);
    }

    private void closeDrawer() {
        narrowDrawerOpen = false;
        browser.clearTransientInteraction();
    }

    private void clearTransientInteraction() {
        browser.clearTransientInteraction();
        attachedTabPressed = false;
        hoveredControlTooltip = null;
    }

    static void drawPanel(GuiGraphicsExtractor graphics, Rect rect) {
        RecipeViewTheme.drawPanel(graphics, rect);
    }

    static String ellipsize(Font font, String value, int width) {
        return RecipeViewTheme.ellipsize(font, value, width);
    }

    /**
     * Clamps `value` into [min, max]. If min exceeds max, the result is min.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Resolves the translation right away into a plain string, so tooltips use the current
     * language.
     */
    private static String text(String key, Object... arguments) {
        return Component.translatable(key, arguments).getString();
    }

    private enum PanelMode {
        PANEL,
        DRAWER,
        TAB
    }

    /**
     * `panel` and `categoryRail` are null in `TAB` mode; `right` records which side the handle is
     * on.
     */
    private record OverlayLayout(PanelMode mode, Rect panel, Rect categoryRail, Rect control, boolean right) {
    }

    /**
     * Immutable pixel rectangle. `right()` and `bottom()` are exclusive edges, so two rects that
     * touch share no pixel.
     */
    static final class Rect {
        final int x;
        final int y;
        final int width;
        final int height;

        Rect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        int x() {
            return x;
        }

        int y() {
            return y;
        }

        int width() {
            return width;
        }

        int height() {
            return height;
        }

        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        /**
         * Half-open test: a point on the right or bottom edge is outside. For example,
         * `Rect(394,108,6,24)` contains x 394 through 399.9 but not 400.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < right() && mouseY < bottom();
        }
    }
}
