/*
 * Builds the full-screen recipe viewer, which shows one page at a time from the recipes that make
 * the selected item or the recipes that use it, next to an item browser. The browser is shared
 * with the inventory overlay when one is given. Each frame, extractRenderState clears the hover
 * state, lays out the item panel and main panel, and draws the current recipe through a vanilla
 * renderer, a modded renderer or a generic layout; it then picks a single tooltip from what the
 * drawing recorded. The mouse and key handlers reuse that recorded hover state and the same layout
 * rectangles to change the selection, tab, page or drawer, and to start a crafting-grid transfer.
 * A started transfer is kept as a pending record, and tick settles it from a server result, a
 * change in the open menu, or a ten-second deadline.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.client.RecipeViewOverlay.Rect;
import com.dravivik.recipeview.network.RecipeTransferResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;

/**
 * Plain Screen rather than a container screen: it draws both panels itself, sends input first to
 * the shared browser and then to its own controls, and on close returns to the parent only while
 * that parent is still usable.
 */
final class RecipeViewScreen extends Screen {
    /**
     * RECIPES lists cache entries that produce the selected stack and USES lists entries that
     * consume it; currentRecipes switches between the two cache queries on this value.
     */
    enum ViewMode { RECIPES, USES }

    /**
     * Inset in pixels from a panel edge to its header, tabs, content and footer, and the gap kept
     * from the screen edge.
     */
    private static final int MARGIN = 6;
    private static final int PANEL_GAP = 4;
    private static final int CATEGORY_GAP = 2;
    /**
     * Fixed main panel width. Header, tab and button positions are all derived from it, so
     * changing it moves every control in the main panel.
     */
    private static final int MAIN_PANEL_WIDTH = 198;
    /**
     * Default main panel height and the item panel height cap in the wide layout; a modded recipe
     * can ask for more through preferredMainPanelHeight.
     */
    private static final int MAIN_PANEL_HEIGHT = 178;
    /**
     * Width of the strip beside the narrow drawer that holds its close handle; itemPanel leaves
     * room for it on the screen-edge side.
     */
    private static final int DRAWER_CONTROL_WIDTH = 13;
    /**
     * Size of a drawn slot frame. The 16-pixel item icon sits 1 pixel inside it.
     */
    private static final int RECIPE_SLOT = 18;
    private static final int VANILLA_ITEM_SIZE = 16;
    /**
     * How long a started transfer waits for the open menu to change before tick reports failure.
     */
    private static final long TRANSFER_TIMEOUT_MILLIS = 10_000L;

    /**
     * Screen reopened by onClose, but only while canRestoreParent accepts it; otherwise closing
     * leaves no screen open.
     */
    private final Screen parent;
    /**
     * Overlay whose browser and last drawn panel and rail are reused. When it is null, the screen
     * makes its own browser and computes the layout from config alone.
     */
    private final RecipeViewOverlay browserOwner;
    /**
     * Shared lookup for recipes, uses and per-item metadata such as mod name and registry id.
     */
    private final RecipeViewCache cache = RecipeViewCache.shared();
    private final RecipeViewBrowser browser;
    /**
     * The screen's own copy of the shown item, replaced with a fresh copy whenever a click or key
     * picks another item.
     */
    private ItemStack selectedStack;
    private ViewMode viewMode;
    /**
     * Only matters in the narrow layout, where the browser becomes a modal drawer that this flag
     * opens and closes.
     */
    private boolean itemDrawerOpen;
    /**
     * Zero-based page into currentRecipes(). The list can shrink when the mode or item changes, so
     * every reader clamps it to the list bounds first.
     */
    private int pageIndex;

    /**
     * Per-frame hover results written while slots are drawn and cleared at the start of
     * extractRenderState. The click and key handlers read the values left by the last frame.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;
    private ItemStack hoveredRecipeStack = ItemStack.EMPTY;
    private String hoveredTitle;
    private List<Component> hoveredCustomTooltip;
    /**
     * Crafting-grid slot indices and details of ingredients the player lacks. They are filled only
     * while the transfer button is hovered or after a transfer attempt, and emptied by
     * clearMissing on any page, tab or item change.
     */
    private List<Integer> missingIngredientSlots = List.of();
    private List<RecipeTransfer.MissingIngredient> missingIngredients = List.of();
    /**
     * Hit box of the transfer button as last drawn, or null when no button was drawn, so clicks
     * only land where a button is visible.
     */
    private RecipeViewOverlay.Rect transferButtonBounds;
    private boolean transferButtonEnabled;
    /**
     * Non-null while a transfer waits for confirmation; it disables the transfer button and blocks
     * a second request until tick clears it.
     */
    private RecipeViewScreen.PendingTransfer pendingTransfer;
    /**
     * Control under the last press, used to draw it pressed and to swallow the matching release;
     * mouseReleased resets it to NONE.
     */
    private RecipeViewScreen.PressedControl pressedControl = PressedControl.NONE;
    /**
     * Cycle arrays of display stacks per Ingredient, keyed by object identity, built lazily and
     * cleared whenever a different recipe is drawn so the map holds only one page's ingredients.
     */
    private final Map<Ingredient, ItemStack[]> ingredientChoices = new IdentityHashMap<>();
    /**
     * Candidate template, base and addition stacks per smithing recipe. They come from a scan of
     * the whole item registry, so each recipe is scanned once and kept for the screen's lifetime.
     */
    private final Map<SmithingRecipe, List<ItemStack[]>> smithingChoices = new IdentityHashMap<>();
    /**
     * Smithing recipes whose matches or assemble threw once; their output is no longer computed
     * from the displayed inputs.
     */
    private final Set<SmithingRecipe> unsafeSmithingAssembly =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Recipe the ingredientChoices map currently belongs to, compared by identity.
     */
    private Recipe<?> ingredientChoiceRecipe;
    /**
     * Sticky choice: while the pointer stays on one ingredient slot of one recipe, that slot keeps
     * showing the stack it showed when first hovered instead of cycling, so its tooltip and click
     * target stay put.
     */
    private Recipe<?> stickyChoiceRecipe;
    private int stickyChoiceSlot = -1;
    private ItemStack stickyChoiceStack = ItemStack.EMPTY;
    /**
     * Set by any hovered ingredient slot during drawing. If it is still false after drawing, the
     * sticky choice is dropped.
     */
    private boolean ingredientHoveredThisFrame;
    /**
     * Clock sampled once per frame so every cycling slot and renderer animation uses the same
     * time.
     */
    private long frameMillis;
    /**
     * Page model cache key: the recipe object and the language it was built in. A change of either
     * rebuilds the model.
     */
    private Recipe<?> pageModelRecipe;
    private RecipeViewScreen.RecipePageModel pageModel;
    private String pageModelLanguage = "";

    /**
     * Opens without an overlay, so the browser is private and layout comes from config.
     */
    RecipeViewScreen(
        final Screen parent,
        final ItemStack selectedStack,
        final RecipeViewScreen.ViewMode viewMode
    ) {
        this(parent, selectedStack, viewMode, null);
    }

    /**
     * When browserOwner is given, its browser instance is used, so search text, scroll and
     * favorites view carry over between the overlay and this screen.
     */
    RecipeViewScreen(
        final Screen parent,
        final ItemStack selectedStack,
        final RecipeViewScreen.ViewMode viewMode,
        final RecipeViewOverlay browserOwner
    ) {
        super(Component.translatable("gui.recipeview.title"));
        this.parent = parent;
        this.browserOwner = browserOwner;
        // The caller's stack is copied so later changes on either side do not affect the other,
        // while the browser is told about the original stack.
        this.selectedStack = selectedStack.copy();
        this.viewMode = viewMode;
        this.browser = browserOwner == null ? new RecipeViewBrowser() : browserOwner.browser();
        this.browser.setSelectedStack(selectedStack);
    }

    @Override
    public void extractRenderState(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY,
        final float partialTick
    ) {
        // Dims the whole game view behind the panels first; everything else paints over it.
        graphics.fillGradient(0, 0, this.width, this.height, 0x66000000, 0x90000000);
        // One time sample per frame keeps all ingredient cycles in step.
        this.frameMillis = System.currentTimeMillis();
        // Hover state is rebuilt from scratch by the drawing below; if it were not reset here, a
        // tooltip from a slot the pointer has left would persist.
        this.hoveredStack = ItemStack.EMPTY;
        this.hoveredRecipeStack = ItemStack.EMPTY;
        this.ingredientHoveredThisFrame = false;
        this.hoveredTitle = null;
        this.hoveredCustomTooltip = null;
        final Rect itemPanel = this.itemPanel();
        final Rect mainPanel = this.mainPanel(itemPanel);

        // The main panel is drawn first, so the dimming layer and the browser drawer paint over
        // it. Behind the open modal drawer it gets no pointer, so its slots record no hover.
        final boolean modalDrawer = this.isNarrowLayout() && this.itemDrawerOpen;
        // Passing -1 coordinates makes every contains check in the main panel fail, so nothing
        // there highlights or records hover.
        this.renderMainPanel(graphics, mainPanel, modalDrawer ? -1 : mouseX, modalDrawer ? -1 : mouseY);
        // In the narrow layout the open drawer is modal, so everything behind it is dimmed.
        if (modalDrawer) {
            graphics.fill(0, 0, this.width, this.height, RecipeViewTheme.DRAWER_SCRIM);
        }
        // The browser is drawn when the layout is wide or the narrow drawer is open; the selected
        // stack is pushed again each frame so the browser highlights the current item.
        if (!this.isNarrowLayout() || this.itemDrawerOpen) {
            this.browser.setSelectedStack(this.selectedStack);
            this.browser.render(
                graphics,
                itemPanel,
                this.categoryRail(itemPanel),
                mouseX,
                mouseY
            );
            // The drawer handle exists only in the narrow layout, and there only while the drawer
            // is open.
            if (this.isNarrowLayout()) {
                this.renderDrawerControl(graphics, this.drawerCloseButton(itemPanel), mouseX, mouseY);
            }
        }

        // When no ingredient slot was under the pointer this frame, the sticky choice is dropped
        // so the next hover starts from whatever the cycle shows then.
        if (!this.ingredientHoveredThisFrame) {
            this.stickyChoiceRecipe = null;
            this.stickyChoiceSlot = -1;
            this.stickyChoiceStack = ItemStack.EMPTY;
        }

        // One tooltip per frame, by priority: a custom list from a modded renderer,
        // missing-ingredient note or details row, then a hovered item stack, then a plain title,
        // and only when none of these was recorded the browser's own tooltip.
        if (this.hoveredCustomTooltip != null) {
            graphics.setComponentTooltipForNextFrame(
                this.font,
                this.hoveredCustomTooltip,
                mouseX,
                mouseY
            );
        } else if (!this.hoveredStack.isEmpty()) {
            graphics.setTooltipForNextFrame(
                this.font,
                this.tooltip(this.hoveredStack),
                this.hoveredStack.getTooltipImage(),
                mouseX,
                mouseY,
                null
            );
        } else if (this.hoveredTitle != null) {
            graphics.setTooltipForNextFrame(
                this.font,
                Component.literal(this.hoveredTitle),
                mouseX,
                mouseY
            );
        } else {
            this.browser.renderTooltip(graphics, mouseX, mouseY);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Screen handling, such as child widgets, runs only when no control of this viewer took
        // the click.
        return this.handleMouseClicked(event.x(), event.y(), event.button())
            || super.mouseClicked(event, doubleClick);
    }

    /**
     * Tries targets in a fixed priority order and stops at the first hit: drawer handle, click
     * outside the modal drawer, close, favorite, narrow items toggle, browser, recipe slot, tabs,
     * page arrows, then transfer. The order matters because the modal drawer overlaps the main
     * panel and must win every click. Right button 1 on an item opens USES; any other button opens
     * RECIPES.
     */
    private boolean handleMouseClicked(final double mouseX, final double mouseY, final int button) {
        final Rect itemPanel = this.itemPanel();
        final Rect mainPanel = this.mainPanel(itemPanel);
        final boolean browserVisible = !this.isNarrowLayout() || this.itemDrawerOpen;
        final boolean modalDrawer = this.isNarrowLayout() && this.itemDrawerOpen;
        // Cleared before any test so a press that hits nothing cannot leave an earlier control
        // drawn pressed.
        this.pressedControl = PressedControl.NONE;
        if (
            modalDrawer
                && button == 0
                && this.drawerCloseButton(itemPanel).contains(mouseX, mouseY)
        ) {
            this.pressedControl = PressedControl.DRAWER;
            this.itemDrawerOpen = false;
            this.browser.clearTransientInteraction();
            return true;
        }
        // While the modal drawer is open, a click on the drawer or its rail falls through to the
        // browser below; all other clicks only close the drawer.
        if (
            modalDrawer
                && !itemPanel.contains(mouseX, mouseY)
                && !this.categoryRail(itemPanel).contains(mouseX, mouseY)
        ) {
            // A click outside the modal drawer closes it and is consumed.
            this.itemDrawerOpen = false;
            this.browser.clearTransientInteraction();
            return true;
        }
        if (!modalDrawer && button == 0 && this.closeButton(mainPanel).contains(mouseX, mouseY)) {
            this.pressedControl = PressedControl.CLOSE;
            this.onClose();
            return true;
        }
        if (
            !modalDrawer
                && button == 0
                && RecipeViewConfig.ENABLE_FAVORITES.get()
                && this.favoriteButton(mainPanel).contains(mouseX, mouseY)
        ) {
            this.pressedControl = PressedControl.FAVORITE;
            // Favorites toggle by registry id; an item with no cache entry has no id, and the
            // click is still consumed.
            final RecipeViewCache.ItemEntry selectedEntry =
                this.cache.itemEntry(this.selectedStack);
            if (selectedEntry != null) {
                RecipeViewFavorites.toggle(selectedEntry.id());
            }
            return true;
        }
        if (
            !modalDrawer
                && button == 0
                && this.isNarrowLayout()
                && this.browserToggleButton(mainPanel).contains(mouseX, mouseY)
        ) {
            this.pressedControl = PressedControl.ITEMS;
            this.itemDrawerOpen = !this.itemDrawerOpen;
            this.browser.clearTransientInteraction();
            return true;
        }
        if (browserVisible) {
            final RecipeViewBrowser.ClickResult result = this.browser.mouseClicked(
                this,
                itemPanel,
                this.categoryRail(itemPanel),
                mouseX,
                mouseY,
                button
            );
            // A browser item click selects that item and resets to the first page of the mode
            // picked by the button.
            if (result.item() != null) {
                this.selectedStack = result.item().stack().copy();
                this.browser.setSelectedStack(this.selectedStack);
                this.viewMode = button == 1 ? ViewMode.USES : ViewMode.RECIPES;
                this.pageIndex = 0;
                this.clearMissing();
                return true;
            }
            if (result.consumed()) {
                return true;
            }
        }
        // hoveredRecipeStack was recorded by the last frame's drawing. Clicking any drawn
        // ingredient or output then navigates to that item, which is how the player walks from
        // recipe to recipe.
        if (
            !this.hoveredRecipeStack.isEmpty()
                && this.contentPanel(mainPanel).contains(mouseX, mouseY)
        ) {
            this.selectedStack = this.hoveredRecipeStack.copy();
            this.viewMode = button == 1 ? ViewMode.USES : ViewMode.RECIPES;
            this.pageIndex = 0;
            this.clearMissing();
            this.browser.setSelectedStack(this.selectedStack);
            return true;
        }
        final Rect recipesTab = this.recipesTab(mainPanel);
        final Rect usesTab = this.usesTab(mainPanel);
        if (button == 0 && recipesTab.contains(mouseX, mouseY)) {
            this.pressedControl = PressedControl.RECIPES_TAB;
            this.viewMode = RecipeViewScreen.ViewMode.RECIPES;
            this.pageIndex = 0;
            this.clearMissing();
            return true;
        }
        if (button == 0 && usesTab.contains(mouseX, mouseY)) {
            this.pressedControl = PressedControl.USES_TAB;
            this.viewMode = RecipeViewScreen.ViewMode.USES;
            this.pageIndex = 0;
            this.clearMissing();
            return true;
        }
        // The page arrows are only drawn for two or more recipes, and each one acts only when it
        // is drawn enabled: previous needs pageIndex above 0, next needs it below the last index.
        final List<RecipeViewCache.RecipeEntry> recipes = this.currentRecipes();
        if (recipes.size() > 1) {
            final Rect previous = this.previousButton(mainPanel);
            final Rect next = this.nextButton(mainPanel);
            if (button == 0 && this.pageIndex > 0 && previous.contains(mouseX, mouseY)) {
                this.pressedControl = PressedControl.PREVIOUS;
                this.pageIndex = RecipeViewOverlay.clamp(this.pageIndex - 1, 0, recipes.size() - 1);
                this.clearMissing();
                return true;
            }
            if (button == 0
                && this.pageIndex < recipes.size() - 1
                && next.contains(mouseX, mouseY)) {
                this.pressedControl = PressedControl.NEXT;
                this.pageIndex = RecipeViewOverlay.clamp(this.pageIndex + 1, 0, recipes.size() - 1);
                this.clearMissing();
                return true;
            }
        }
        // The transfer test repeats the conditions under which the button is drawn, so a click on
        // its stale bounds does nothing while the button is hidden.
        if (!recipes.isEmpty()) {
            final Recipe<?> recipe = recipes
                .get(RecipeViewOverlay.clamp(this.pageIndex, 0, recipes.size() - 1))
                .recipe();
            if (
                recipe != null
                    && RecipeViewConfig.ENABLE_RECIPE_TRANSFER.get()
                    && this.viewMode == RecipeViewScreen.ViewMode.RECIPES
                    && recipe.getType() == RecipeType.CRAFTING
                    && button == 0
                    && this.transferButtonBounds != null
                    && this.transferButtonBounds.contains(mouseX, mouseY)
            ) {
                this.pressedControl = PressedControl.TRANSFER;
                // A click on a disabled button or during a pending transfer is still consumed, but
                // sends nothing.
                if (this.transferButtonEnabled && this.pendingTransfer == null) {
                    final Minecraft minecraft = Minecraft.getInstance();
                    final AbstractContainerMenu transferMenu = minecraft.player == null
                        ? null
                        : minecraft.player.containerMenu;
                    // The menu state id is captured before the request so tick can tell that the
                    // server changed the menu; -1 means there was no menu to watch.
                    final int stateId = transferMenu == null
                        ? -1
                        : transferMenu.getStateId();
                    // Checked before sending because when the grid already holds the recipe, the
                    // state id may never change and tick would otherwise wait until the timeout.
                    final boolean alreadyMatched = transferMenu != null
                        && RecipeTransfer.recipeMatches(transferMenu, recipe);
                    final RecipeTransfer.TransferResult result = RecipeTransfer.transfer(recipe);
                    // The result's missing slots and ingredients are kept so the grid shows red
                    // slots and missing-item tooltips after a failed attempt.
                    this.missingIngredientSlots = result.missingSlots();
                    this.missingIngredients = result.missingIngredients();
                    if (result.success()) {
                        if (alreadyMatched) {
                            // The menu already holds this recipe, so no state change is awaited.
                            this.onClose();
                            return true;
                        }
                        // A requestId below 0 makes tick skip the server-result check and rely
                        // only on the menu watch and deadline.
                        this.pendingTransfer = new RecipeViewScreen.PendingTransfer(
                            recipe,
                            transferMenu,
                            stateId,
                            result.requestId(),
                            System.currentTimeMillis() + RecipeViewScreen.TRANSFER_TIMEOUT_MILLIS
                        );
                    } else {
                        this.displayTransferFeedback(result.message());
                    }
                    return true;
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        final double mouseX = event.x();
        final double mouseY = event.y();
        final int button = event.button();
        // A release is consumed when it ends a press on this screen's own control; otherwise the
        // browser gets it, for example to end a drag, and only then Screen.
        final boolean consumed = this.pressedControl != PressedControl.NONE
            || this.browser.mouseReleased(mouseX, mouseY, button);
        this.pressedControl = PressedControl.NONE;
        return consumed || super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(
        final double mouseX,
        final double mouseY,
        final double deltaX,
        final double deltaY
    ) {
        // Only vertical wheel movement is used; horizontal deltaX is ignored.
        final double delta = deltaY;
        final Rect panel = this.itemPanel();
        final boolean browserVisible = !this.isNarrowLayout() || this.itemDrawerOpen;
        // The browser gets the wheel first whenever it is visible; it reports whether the pointer
        // was over its panel or rail.
        if (
            browserVisible
                && this.browser.mouseScrolled(panel, this.categoryRail(panel), mouseX, mouseY, delta)
        ) {
            return true;
        }
        if (this.isNarrowLayout() && this.itemDrawerOpen) {
            return true; // A modal drawer must not scroll the recipe panel behind it.
        }

        final Rect main = this.mainPanel(panel);
        // Scrolling over the recipe area pages by one step in the direction opposite to the wheel
        // sign. For example, deltaY 1.0 on page index 2 gives index 1, and the index is clamped at
        // both ends instead of wrapping.
        if (this.contentPanel(main).contains(mouseX, mouseY)) {
            final List<RecipeViewCache.RecipeEntry> recipes = this.currentRecipes();
            if (recipes.size() > 1) {
                this.pageIndex = RecipeViewOverlay.clamp(
                    this.pageIndex - (int) Math.signum(delta),
                    0,
                    recipes.size() - 1
                );
                this.clearMissing();
            }
            // The wheel is consumed over the content area even with one or no recipes, so it never
            // falls through.
            return true;
        }

        return false;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        final int keyCode = event.key();
        final int scanCode = event.scancode();
        final int modifiers = event.modifiers();
        // The browser gets keys first, so text typed into its search field is not taken as
        // shortcuts below.
        if (this.browser.keyPressed(this, keyCode, scanCode, modifiers)) {
            return true;
        }
        // Key code 256 closes the open narrow drawer only; other screen handling sees the key only
        // when the drawer is closed.
        if (keyCode == 256 && this.isNarrowLayout() && this.itemDrawerOpen) {
            this.itemDrawerOpen = false;
            this.browser.clearTransientInteraction();
            return true;
        }
        // The focus-search binding opens the drawer first in the narrow layout so the search field
        // is visible when it takes focus.
        if (RecipeViewKeyMappings.focusSearchMatches(keyCode, scanCode, modifiers)) {
            if (this.isNarrowLayout()) {
                this.itemDrawerOpen = true;
            }
            this.browser.focusSearch(this);
            return true;
        }
        // An item hovered in the browser takes precedence over one hovered in the recipe, so a
        // shortcut acts on the browser entry when both are recorded.
        final RecipeViewCache.ItemEntry hoveredEntry = this.browser.hoveredEntry();
        if (hoveredEntry != null) {
            if (RecipeViewKeyMappings.showRecipesMatches(keyCode, scanCode)) {
                this.selectedStack = hoveredEntry.stack().copy();
                this.browser.setSelectedStack(this.selectedStack);
                this.viewMode = RecipeViewScreen.ViewMode.RECIPES;
                this.pageIndex = 0;
                this.clearMissing();
                return true;
            }
            if (RecipeViewKeyMappings.showUsesMatches(keyCode, scanCode)) {
                this.selectedStack = hoveredEntry.stack().copy();
                this.browser.setSelectedStack(this.selectedStack);
                this.viewMode = RecipeViewScreen.ViewMode.USES;
                this.pageIndex = 0;
                this.clearMissing();
                return true;
            }
            // The favorite binding is consumed here only when the browser actually toggled the
            // entry; otherwise the checks fall through.
            if (
                RecipeViewKeyMappings.toggleFavoriteMatches(keyCode, scanCode)
                    && this.browser.toggleHoveredFavorite()
            ) {
                return true;
            }
        }
        if (!this.hoveredRecipeStack.isEmpty()) {
            if (RecipeViewKeyMappings.showRecipesMatches(keyCode, scanCode)) {
                this.selectedStack = this.hoveredRecipeStack.copy();
                this.browser.setSelectedStack(this.selectedStack);
                this.viewMode = RecipeViewScreen.ViewMode.RECIPES;
                this.pageIndex = 0;
                this.clearMissing();
                return true;
            }
            if (RecipeViewKeyMappings.showUsesMatches(keyCode, scanCode)) {
                this.selectedStack = this.hoveredRecipeStack.copy();
                this.browser.setSelectedStack(this.selectedStack);
                this.viewMode = RecipeViewScreen.ViewMode.USES;
                this.pageIndex = 0;
                this.clearMissing();
                return true;
            }
            // Favorite toggling for a recipe slot happens only when favorites are enabled, and
            // then consumes the key even if the stack has no cache entry.
            if (
                RecipeViewKeyMappings.toggleFavoriteMatches(keyCode, scanCode)
                    && RecipeViewConfig.ENABLE_FAVORITES.get()
            ) {
                final RecipeViewCache.ItemEntry entry = this.cache.itemEntry(this.hoveredRecipeStack);
                if (entry != null) {
                    RecipeViewFavorites.toggle(entry.id());
                }
                return true;
            }
        }
        // Key code 263 steps one page back and 262 one page forward, both clamped at the ends.
        // They are consumed only when there is at least one recipe.
        if (keyCode == 263) {
            final List<RecipeViewCache.RecipeEntry> recipes = this.currentRecipes();
            if (!recipes.isEmpty()) {
                this.pageIndex = RecipeViewOverlay.clamp(this.pageIndex - 1, 0, recipes.size() - 1);
                this.clearMissing();
                return true;
            }
        }
        if (keyCode == 262) {
            final List<RecipeViewCache.RecipeEntry> recipes = this.currentRecipes();
            if (!recipes.isEmpty()) {
                this.pageIndex = RecipeViewOverlay.clamp(this.pageIndex + 1, 0, recipes.size() - 1);
                this.clearMissing();
                return true;
            }
        }
        return super.keyPressed(event);
    }
    @Override
    public boolean charTyped(final CharacterEvent event) {
        // Typed characters go to the browser's search field first.
        return this.browser.charTyped(event.codepoint()) || super.charTyped(event);
    }

    /**
     * Settles a pending transfer once per tick in a fixed order: a server result for its request
     * id, then a state change of the watched menu that leaves the recipe in the grid, then the
     * deadline. If the watched menu was replaced or became invalid, the transfer counts as
     * unavailable.
     */
    @Override
    public void tick() {
        super.tick();
        final RecipeViewScreen.PendingTransfer pending = this.pendingTransfer;
        if (pending == null) {
            return;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        if (pending.requestId() >= 0) {
            // consume removes the stored status, so each server result is acted on once; null
            // means no result has arrived yet for this id.
            final RecipeTransferResult.Status status = RecipeTransferClientState.consume(pending.requestId());
            if (status != null) {
                this.pendingTransfer = null;
                if (status == RecipeTransferResult.Status.SUCCESS) {
                    minecraft.player.sendOverlayMessage(
                        Component.translatable("gui.recipeview.transfer_complete")
                    );
                    this.onClose();
                } else {
                    this.displayTransferFeedback(transferFailureMessage(status));
                }
                return;
            }
        }
        // The menu watch only holds while the player still has exactly the menu that was open when
        // the transfer started.
        if (
            minecraft.player != null
                && pending.menu() != null
                && minecraft.player.containerMenu == pending.menu()
                && pending.menu().stillValid(minecraft.player)
        ) {
            // Both conditions are needed: a state change alone could come from other inventory
            // activity, and a matching grid without a change may be the state from before the
            // request.
            if (
                pending.menu().getStateId() != pending.initialStateId()
                    && RecipeTransfer.recipeMatches(pending.menu(), pending.recipe())
            ) {
                this.pendingTransfer = null;
                minecraft.player.sendOverlayMessage(
                    Component.translatable("gui.recipeview.transfer_complete")
                );
                this.onClose();
                return;
            }
            // Still waiting: before the deadline, tick returns and checks again next tick.
            if (System.currentTimeMillis() >= pending.deadlineMillis()) {
                this.pendingTransfer = null;
                this.displayTransferFeedback(text("gui.recipeview.transfer_failed"));
            }
            return;
        }
        // Reached when there is no player, no watched menu, or a different or invalid menu; the
        // transfer is abandoned.
        this.pendingTransfer = null;
        this.displayTransferFeedback(text("gui.recipeview.transfer_unavailable"));
    }

    /**
     * Turns a server status into feedback text. The switch is exhaustive over the statuses, and
     * those without their own message share the generic failure text.
     */
    private static String transferFailureMessage(final RecipeTransferResult.Status status) {
        return switch (status) {
            case CONTAINER_UNAVAILABLE -> text("gui.recipeview.transfer_unavailable");
            case MISSING_INGREDIENTS -> text("gui.recipeview.missing_items");
            case INVALID_RECIPE -> text("gui.recipeview.transfer_invalid_recipe");
            case PLACEMENT_FAILED, SUCCESS -> text("gui.recipeview.transfer_failed");
        };
    }
    /**
     * Hands the current item back to the shared browser so the overlay keeps the selection, then
     * reopens the parent or, if that is not possible, closes to the game.
     */
    @Override
    public void onClose() {
        this.browser.setSelectedStack(this.selectedStack);
        Minecraft.getInstance().setScreenAndShow(this.canRestoreParent() ? this.parent : null);
    }

    /**
     * Returning false keeps the game running behind the viewer instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * A container screen parent is only reopened while its menu is still the player's open menu;
     * reopening a screen on a menu that was already replaced would show a stale container. Other
     * parents, and null, are always accepted.
     */
    private boolean canRestoreParent() {
        if (this.parent instanceof AbstractContainerScreen<?> parentContainer) {
            final Minecraft minecraft = Minecraft.getInstance();
            return minecraft.player != null
                && parentContainer.getMenu() == minecraft.player.containerMenu;
        }
        return true;
    }

    /**
     * Draws the header with icon, name, mod name and buttons, then the two tabs, then the current
     * recipe page and footer. It also clamps pageIndex against the current list and resets the
     * transfer button state, so stale bounds from a previous page cannot take clicks.
     */
    private void renderMainPanel(
        final GuiGraphicsExtractor graphics,
        final Rect panel,
        final int mouseX,
        final int mouseY
    ) {
        RecipeViewOverlay.drawPanel(graphics, panel);

        final Rect header = this.itemHeader(panel);
        RecipeViewTheme.drawButton(graphics, header, RecipeViewTheme.ControlState.NORMAL);
        final int iconX = header.x() + 5;
        final int iconY = header.y() + (header.height() - VANILLA_ITEM_SIZE) / 2;
        graphics.item(this.selectedStack, iconX, iconY);
        final String title = this.selectedStack.getHoverName().getString();
        final int titleX = iconX + VANILLA_ITEM_SIZE + 4;
        // The title's right edge stops 2 pixels left of the leftmost header button: the favorite
        // button when favorites are on, else close, and in the narrow layout the items toggle,
        // which sits further left.
        int titleRight = RecipeViewConfig.ENABLE_FAVORITES.get()
            ? this.favoriteButton(panel).x() - 2
            : this.closeButton(panel).x() - 2;
        if (this.isNarrowLayout()) {
            titleRight = this.browserToggleButton(panel).x() - 2;
        }
        final int textWidth = Math.max(1, titleRight - titleX);
        // Room for two text lines, name and mod name, centered vertically in the 26-pixel header;
        // with a 9-pixel font that is (26 - 18) / 2 = 4 pixels from the top.
        final int textBlockHeight = this.font.lineHeight * 2;
        final int titleY = header.y() + Math.max(1, (header.height() - textBlockHeight) / 2);
        final String visibleTitle = RecipeViewTheme.ellipsize(this.font, title, textWidth);
        final RecipeViewCache.ItemEntry selectedMetadata = this.cache.itemEntry(this.selectedStack);
        final String modName = selectedMetadata == null
            ? ""
            : RecipeViewTheme.ellipsize(this.font, selectedMetadata.modName(), textWidth);
        // The scissor clips the two text lines to the title area so a long mod name cannot draw
        // over the header buttons.
        graphics.enableScissor(
            titleX,
            header.y() + 1,
            titleRight,
            header.bottom() - 1
        );
        graphics.text(this.font, visibleTitle, titleX, titleY, RecipeViewTheme.DARK_TEXT, false);
        if (!modName.isEmpty()) {
            graphics.text(this.font, modName, titleX, titleY + this.font.lineHeight, RecipeViewTheme.MUTED, false);
        }
        graphics.disableScissor();
        // When the name was shortened, hovering the title area shows the full name as a plain
        // tooltip.
        if (
            !visibleTitle.equals(title)
                && mouseX >= titleX
                && mouseY >= header.y()
                && mouseX < titleRight
                && mouseY < header.bottom()
        ) {
            this.hoveredTitle = title;
        }

        this.renderHeaderButton(
            graphics,
            this.closeButton(panel),
            "x",
            text("gui.recipeview.close"),
            mouseX,
            mouseY,
            this.pressedControl == PressedControl.CLOSE,
            false
        );
        if (RecipeViewConfig.ENABLE_FAVORITES.get()) {
            final boolean favorite = selectedMetadata != null
                && RecipeViewFavorites.isFavorite(selectedMetadata.id());
            this.renderFavoriteButton(
                graphics,
                this.favoriteButton(panel),
                text(favorite ? "gui.recipeview.remove_favorite" : "gui.recipeview.add_favorite"),
                mouseX,
                mouseY,
                favorite,
                this.pressedControl == PressedControl.FAVORITE
            );
        }
        if (this.isNarrowLayout()) {
            this.renderHeaderButton(
                graphics,
                this.browserToggleButton(panel),
                text("gui.recipeview.items_button"),
                text(this.itemDrawerOpen ? "gui.recipeview.hide_items" : "gui.recipeview.browse_items"),
                mouseX,
                mouseY,
                this.pressedControl == PressedControl.ITEMS,
                this.itemDrawerOpen
            );
        }

        this.renderTab(
            graphics,
            this.recipesTab(panel),
            text("gui.recipeview.recipes"),
            this.viewMode == ViewMode.RECIPES,
            mouseX,
            mouseY,
            this.pressedControl == PressedControl.RECIPES_TAB
        );
        this.renderTab(
            graphics,
            this.usesTab(panel),
            text("gui.recipeview.uses"),
            this.viewMode == ViewMode.USES,
            mouseX,
            mouseY,
            this.pressedControl == PressedControl.USES_TAB
        );

        final Rect contentRegion = this.contentPanel(panel);
        final Rect content = this.recipeCard(contentRegion);
        // Reset here so that only renderTransferButton, drawn later in this frame for a crafting
        // page in RECIPES mode, can set the bounds again.
        this.transferButtonBounds = null;
        this.transferButtonEnabled = false;
        RecipeViewTheme.drawVanillaRecipeSurface(graphics, content);
        final List<RecipeViewCache.RecipeEntry> recipes = this.currentRecipes();
        if (recipes.isEmpty()) {
            final String message = this.viewMode == ViewMode.RECIPES
                ? text("gui.recipeview.no_recipes")
                : text("gui.recipeview.no_uses");
            RecipeViewTheme.drawCenteredVanillaText(graphics, this.font, message, content, RecipeViewTheme.DARK_TEXT);
            this.renderPageFooter(graphics, panel, 0, 0, mouseX, mouseY);
            return;
        }

        // Written back so the handlers that read pageIndex after this frame see a valid index, for
        // example after the list shrank.
        this.pageIndex = RecipeViewOverlay.clamp(this.pageIndex, 0, recipes.size() - 1);
        this.renderRecipe(graphics, content, recipes.get(this.pageIndex), mouseX, mouseY);
        this.renderPageFooter(graphics, panel, this.pageIndex + 1, recipes.size(), mouseX, mouseY);
    }

    /**
     * Draws one recipe entry. Brewing entries use their own layout. Other recipes try the vanilla
     * renderer, then a modded renderer, then a generic layout chosen by the presentation details.
     * The details footer is added where the renderer does not draw its own.
     */
    private void renderRecipe(
        final GuiGraphicsExtractor graphics,
        final Rect content,
        final RecipeViewCache.RecipeEntry entry,
        final int mouseX,
        final int mouseY
    ) {
        // Brewing entries carry no Recipe object, so the per-recipe choice cache and missing
        // markers are cleared instead of keyed.
        if (entry.isBrewing()) {
            this.ingredientChoiceRecipe = null;
            this.ingredientChoices.clear();
            this.clearMissing();
            this.renderBrewing(graphics, content, entry.brewing(), mouseX, mouseY);
            return;
        }

        final Recipe<?> recipe = entry.recipe();
        // Switching to another recipe object drops the ingredient cycles of the previous page so
        // the identity map does not keep growing.
        if (this.ingredientChoiceRecipe != recipe) {
            this.ingredientChoiceRecipe = recipe;
            this.ingredientChoices.clear();
        }
        final RecipePageModel model = this.pageModelFor(recipe, entry.ingredients());

        final Rect categoryLabel = new Rect(content.x() + 5, content.y() + 2, Math.max(1, content.width() - 10), RECIPE_SLOT);
        String metadata = "";
        int metadataWidth = 0;
        // Metadata such as cooking time is drawn at the right of the title row only when the card
        // is at least 180 pixels wide, shortened to 62 pixels, and the title's right edge is
        // pulled in by its width plus 4.
        if (!model.metadata().isEmpty() && content.width() >= 180) {
            metadata = RecipeViewOverlay.ellipsize(this.font, model.metadata(), 62);
            metadataWidth = this.font.width(metadata);
            RecipeViewTheme.drawVanillaLabel(
                graphics,
                this.font,
                metadata,
                content.right() - 4 - metadataWidth,
                categoryLabel,
                RecipeViewTheme.MUTED
            );
        }
        int titleX = categoryLabel.x();
        // With a station icon, the title shifts right by the 16-pixel icon plus 4 pixels of
        // spacing.
        if (!model.station().isEmpty()) {
            graphics.item(
                model.station(),
                categoryLabel.x(),
                categoryLabel.y() + (categoryLabel.height() - VANILLA_ITEM_SIZE) / 2
            );
            titleX += VANILLA_ITEM_SIZE + 4;
        }
        final int titleRight = categoryLabel.right() - (metadataWidth > 0 ? metadataWidth + 4 : 0);
        RecipeViewTheme.drawFittingVanillaLabel(
            graphics,
            this.font,
            model.type(),
            titleX,
            categoryLabel,
            Math.max(1, titleRight - titleX),
            RecipeViewTheme.DARK_TEXT
        );

        // The recipe body starts 22 pixels below the card top, under the 18-pixel title row.
        final int recipeY = content.y() + 22;
        final VanillaRecipeRenderer vanillaRenderer = VanillaRecipeRenderer.forRecipe(recipe);
        if (vanillaRenderer != null) {
            final VanillaRecipeRenderer.Layout vanillaLayout = vanillaRenderer.render(
                graphics,
                content,
                recipeY,
                recipe,
                frameMillis
            );
            final boolean showTransfer = recipe.getType() == RecipeType.CRAFTING
                && RecipeViewConfig.ENABLE_RECIPE_TRANSFER.get();
            // The transfer preview is only computed for crafting recipes with transfer enabled; it
            // drives the button state, its tooltip and the missing-slot highlights.
            final RecipeTransfer.TransferResult transferPreview =
                showTransfer ? RecipeTransfer.check(recipe) : null;
            final VanillaRecipeRenderer.SlotPosition outputSlot = vanillaLayout.output();
            // The 13-pixel transfer button sits 3 pixels right of the output slot and is centered
            // on it vertically. For a 26-pixel output slot, the offset is (26 - 13) / 2 = 6.
            final int transferX = outputSlot.x() + outputSlot.size() + 3;
            final int transferY = outputSlot.y() + Math.max(0, (outputSlot.size() - 13) / 2);
            final Rect previewBounds = new Rect(transferX, transferY, 13, 13);
            // Missing slots are highlighted only while the pointer is on the transfer button and
            // the preview failed with named missing ingredients; moving away clears them on the
            // next frame.
            final boolean explainMissing = showTransfer && previewBounds.contains(mouseX, mouseY)
                && transferPreview != null
                && !transferPreview.success()
                && !transferPreview.missingIngredients().isEmpty();
            this.missingIngredientSlots = explainMissing
                ? transferPreview.missingSlots()
                : List.of();
            this.missingIngredients = explainMissing
                ? transferPreview.missingIngredients()
                : List.of();
            if (recipe.getType() == RecipeType.CRAFTING) {
                this.renderVanillaCrafting(graphics, recipe, entry.ingredients(), entry.output(), vanillaLayout, mouseX, mouseY);
            } else if (recipe.getType() == RecipeType.SMITHING) {
                this.renderSmithing(graphics, recipe, entry.output(), vanillaLayout, mouseX, mouseY);
            } else {
                // Other vanilla types, such as cooking and stonecutting, have one input slot
                // showing the first ingredient, as slot 0.
                final VanillaRecipeRenderer.SlotPosition inputSlot = vanillaLayout.inputs().get(0);
                this.renderIngredientOnVanillaSlot(
                    graphics,
                    this.firstIngredient(entry.ingredients()),
                    inputSlot,
                    mouseX,
                    mouseY,
                    false,
                    0
                );
                this.renderStackOnVanillaSlot(
                    graphics,
                    entry.output(),
                    vanillaLayout.output(),
                    mouseX,
                    mouseY,
                    false,
                    -1
                );
            }
            if (showTransfer) {
                this.renderTransferButton(graphics, transferPreview, transferX, transferY, mouseX, mouseY);
            }
            this.renderRecipeDetails(graphics, content, model.details(), mouseX, mouseY);
            return;
        }

        final ModdedRecipeRenderer moddedRenderer = ModdedRecipeRenderer.forRecipe(recipe);
        if (moddedRenderer != null) {
            // Modded layouts have no crafting grid, so no slots are marked missing.
            this.clearMissing();
            final ModdedRecipeRenderer.Layout moddedLayout = moddedRenderer.render(
                graphics,
                content,
                recipeY,
                recipe,
                entry.ingredients(),
                frameMillis,
                mouseX,
                mouseY
            );
            // Each item input keeps its index in the recipe's ingredient list as slot index, so
            // sticky choices and missing lookups refer to the recipe's own order.
            for (final ModdedRecipeRenderer.ItemInput input : moddedLayout.itemInputs()) {
                this.renderIngredientOnVanillaSlot(
                    graphics,
                    input.ingredient(),
                    input.slot(),
                    mouseX,
                    mouseY,
                    false,
                    input.sourceIndex()
                );
            }
            if (moddedLayout.itemOutput() != null) {
                this.renderStackOnVanillaSlot(
                    graphics,
                    entry.output(),
                    moddedLayout.itemOutput(),
                    mouseX,
                    mouseY,
                    false,
                    -1
                );
            }
            for (final ModdedRecipeRenderer.StackOutput output : moddedLayout.extraItemOutputs()) {
                this.renderStackOnVanillaSlot(
                    graphics,
                    output.stack(),
                    output.slot(),
                    mouseX,
                    mouseY,
                    false,
                    -1
                );
            }
            // A modded renderer can report a tooltip for a non-item element it drew, such as a
            // gauge; it overrides item tooltips in extractRenderState.
            if (!moddedLayout.hoveredTooltip().isEmpty()) {
                this.hoveredCustomTooltip = moddedLayout.hoveredTooltip();
            }
            if (!moddedRenderer.rendersRecipeDetails()) {
                this.renderRecipeDetails(graphics, content, model.details(), mouseX, mouseY);
            }
            return;
        }

        this.clearMissing();
        // Without a dedicated renderer, the layout hint from the presentation details chooses
        // between a ring around a station, a short upgrade row, and a grid of up to nine inputs.
        final RecipeViewRecipePresentation.Layout layout = model.details().layout();
        if (layout == RecipeViewRecipePresentation.Layout.SURROUNDING_SETUP) {
            this.renderSurroundingSetup(
                graphics,
                model.station(),
                entry.ingredients(),
                entry.output(),
                content,
                recipeY,
                mouseX,
                mouseY
            );
        } else if (
            layout == RecipeViewRecipePresentation.Layout.UPGRADE
                || layout == RecipeViewRecipePresentation.Layout.INFUSION
        ) {
            this.renderCustomUpgrade(
                graphics,
                entry.ingredients(),
                entry.output(),
                content,
                recipeY,
                mouseX,
                mouseY
            );
        } else {
            this.renderCustomProcessing(
                graphics,
                entry.ingredients(),
                entry.output(),
                content,
                recipeY,
                mouseX,
                mouseY
            );
        }
        this.renderRecipeDetails(graphics, content, model.details(), mouseX, mouseY);
    }

    /**
     * Title for the recipe page. Vanilla types use translated names, then a modded renderer's
     * category title. One specific type id gets a fixed English label, and anything else is built
     * from the type path by humanizeType.
     */
    private String typeName(final Recipe<?> recipe) {
        if (recipe.getType() == RecipeType.CRAFTING) return text("gui.recipeview.type.crafting");
        if (recipe.getType() == RecipeType.SMELTING) return text("gui.recipeview.type.smelting");
        if (recipe.getType() == RecipeType.BLASTING) return text("gui.recipeview.type.blasting");
        if (recipe.getType() == RecipeType.SMOKING) return text("gui.recipeview.type.smoking");
        if (recipe.getType() == RecipeType.CAMPFIRE_COOKING) return text("gui.recipeview.type.campfire");
        if (recipe.getType() == RecipeType.STONECUTTING) return text("gui.recipeview.type.stonecutting");
        if (recipe.getType() == RecipeType.SMITHING) return text("gui.recipeview.type.smithing");
        final ModdedRecipeRenderer moddedRenderer = ModdedRecipeRenderer.forRecipe(recipe);
        if (moddedRenderer != null) {
            return moddedRenderer.categoryTitle(recipe).getString();
        }
        final var typeId = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        if (
            typeId != null
                && "apotheosis".equals(typeId.getNamespace())
                && "infusion".equals(typeId.getPath())
        ) {
            return "Infusion Enchanting";
        }
        return typeId == null ? text("gui.recipeview.type.recipe") : this.humanizeType(typeId.getPath());
    }

    /**
     * Icon of the block that performs the recipe, for vanilla types directly and otherwise through
     * customStation; it is empty when nothing is found.
     */
    private ItemStack stationFor(final Recipe<?> recipe) {
        if (recipe.getType() == RecipeType.SMELTING) return new ItemStack(Items.FURNACE);
        if (recipe.getType() == RecipeType.BLASTING) return new ItemStack(Items.BLAST_FURNACE);
        if (recipe.getType() == RecipeType.SMOKING) return new ItemStack(Items.SMOKER);
        if (recipe.getType() == RecipeType.CAMPFIRE_COOKING) return new ItemStack(Items.CAMPFIRE);
        if (recipe.getType() == RecipeType.STONECUTTING) return new ItemStack(Items.STONECUTTER);
        if (recipe.getType() == RecipeType.SMITHING) return new ItemStack(Items.SMITHING_TABLE);
        final var typeId = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        final ItemStack customStation = this.customStation(typeId);
        return customStation.isEmpty() ? ItemStack.EMPTY : customStation;
    }

    /**
     * Looks up a station item for a non-vanilla recipe type in the type's own namespace. A few
     * namespaces map type paths to known station paths first. Then five guessed names are tried,
     * for example type ns:press tries ns:press, ns:press_table, ns:press_station, ns:press_machine
     * and ns:machine_press, and the first one registered wins.
     */
    private ItemStack customStation(final Identifier typeId) {
        if (typeId == null) {
            return ItemStack.EMPTY;
        }

        // In this namespace several type paths share one station; unknown paths fall back to the
        // path itself. When no item is found, the search goes on to the generic candidates.
        if ("ars_nouveau".equals(typeId.getNamespace())) {
            final String stationPath = switch (typeId.getPath()) {
                case "enchantment", "reactive_enchantment", "armor_upgrade",
                        "spell_write", "book_upgrade", "enchanting_apparatus" ->
                    "enchanting_apparatus";
                case "glyph" -> "scribes_table";
                case "imbuement", "potion_flask" -> "imbuement_chamber";
                default -> typeId.getPath();
            };
            final ItemStack station = this.registeredItem(typeId.getNamespace(), stationPath);
            if (!station.isEmpty()) {
                return station;
            }
        }
        if ("apotheosis".equals(typeId.getNamespace()) && "infusion".equals(typeId.getPath())) {
            return new ItemStack(Items.ENCHANTING_TABLE);
        }

        final List<String> mappedStations = switch (typeId.getNamespace()) {
            case "mekanism" -> switch (typeId.getPath()) {
                case "activating" -> List.of("solar_neutron_activator");
                case "centrifuging" -> List.of("isotopic_centrifuge");
                case "nucleosynthesizing" -> List.of("antiprotonic_nucleosynthesizer");
                case "combining" -> List.of("combiner");
                case "compressing" -> List.of("osmium_compressor");
                case "crushing" -> List.of("crusher");
                case "sawing" -> List.of("precision_sawmill");
                case "chemical_infusing" -> List.of("chemical_infuser");
                case "infusion_conversion", "metallurgic_infusing" ->
                    List.of("metallurgic_infuser");
                case "injecting" -> List.of("chemical_injection_chamber");
                case "enriching" -> List.of("enrichment_chamber");
                case "purifying" -> List.of("purification_chamber");
                case "oxidizing" -> List.of("chemical_oxidizer");
                case "pigment_extracting" -> List.of("pigment_extractor");
                case "pigment_mixing" -> List.of("pigment_mixer");
                case "painting" -> List.of("painting_machine");
                case "reaction" -> List.of("pressurized_reaction_chamber");
                case "rotary" -> List.of("rotary_condensentrator");
                case "separating" -> List.of("electrolytic_separator");
                case "dissolution" -> List.of("chemical_dissolution_chamber");
                case "washing" -> List.of("chemical_washer");
                case "crystallizing" -> List.of("chemical_crystallizer");
                case "evaporating" -> List.of("thermal_evaporation_controller");
                case "smelting" -> List.of("energized_smelter");
                case "nutritional_liquification" -> List.of("nutritional_liquifier");
                default -> List.of();
            };
            case "create" -> switch (typeId.getPath()) {
                case "milling" -> List.of("millstone");
                case "crushing" -> List.of("crushing_wheel");
                case "cutting" -> List.of("mechanical_saw");
                case "mechanical_crafting", "sequenced_assembly" -> List.of("mechanical_crafter");
                case "splashing", "haunting" -> List.of("encased_fan");
                case "pressing", "compacting" -> List.of("mechanical_press");
                case "mixing" -> List.of("mechanical_mixer");
                case "deploying", "item_application" -> List.of("deployer");
                case "sandpaper_polishing" -> List.of("sand_paper");
                case "filling" -> List.of("spout");
                case "emptying" -> List.of("item_drain");
                default -> List.of();
            };
            case "botania" -> switch (typeId.getPath()) {
                case "runic_altar" -> List.of("runic_altar");
                case "mana_infusion" -> List.of("mana_pool");
                case "terra_plate" -> List.of("terra_plate");
                default -> List.of();
            };
            // This namespace prefixes every station path, so the type path is turned into
            // machine_<path> instead of being matched case by case.
            case "thermal" -> List.of("machine_" + typeId.getPath());
            default -> List.of();
        };

        for (final String stationPath : mappedStations) {
            final ItemStack station = this.registeredItem(typeId.getNamespace(), stationPath);
            if (!station.isEmpty()) {
                return station;
            }
        }

        for (final String stationPath : List.of(
            typeId.getPath(),
            typeId.getPath() + "_table",
            typeId.getPath() + "_station",
            typeId.getPath() + "_machine",
            "machine_" + typeId.getPath()
        )) {
            final ItemStack station = this.registeredItem(typeId.getNamespace(), stationPath);
            if (!station.isEmpty()) {
                return station;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns the item's default stack, treating null or air as no item, so callers only need an
     * isEmpty check.
     */
    private ItemStack registeredItem(final String namespace, final String path) {
        final Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(namespace, path));
        return item == null || item == Items.AIR ? ItemStack.EMPTY : item.getDefaultInstance();
    }

    /**
     * Turns a snake_case path into a capitalized label, skipping empty pieces. For example,
     * "pigment_mixing" becomes "Pigment Mixing" and "a__b" becomes "A B". A path made only of
     * underscores falls back to the generic recipe name.
     */
    private String humanizeType(final String path) {
        final String[] words = path.split("_");
        final StringBuilder label = new StringBuilder();
        for (final String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!label.isEmpty()) {
                label.append(' ');
            }
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.isEmpty() ? text("gui.recipeview.type.recipe") : label.toString();
    }

    /**
     * Builds the header model for a recipe once and reuses it on later frames. It is rebuilt when
     * the recipe object or the selected language changes, so translated names and the duration
     * follow a language switch without recomputing every frame.
     */
    private RecipeViewScreen.RecipePageModel pageModelFor(
        final Recipe<?> recipe,
        final List<Ingredient> ingredients
    ) {
        final String language = Minecraft.getInstance().getLanguageManager().getSelected();
        if (
            this.pageModelRecipe != recipe
                || this.pageModel == null
                || !language.equals(this.pageModelLanguage)
        ) {
            final RecipeViewRecipePresentation.Details details =
                RecipeViewRecipePresentation.inspect(recipe, ingredients);
            final ModdedRecipeRenderer renderer = ModdedRecipeRenderer.forRecipe(recipe);
            // Cooking recipes show their duration. A modded renderer that draws its own details
            // shows nothing here, and anything else shows the compact summary from the
            // presentation details.
            final String metadata = recipe instanceof AbstractCookingRecipe cooking
                ? this.formatCookingMetadata(cooking)
                : renderer != null && renderer.rendersRecipeDetails()
                    ? ""
                    : details.compactSummary();
            this.pageModelRecipe = recipe;
            this.pageModelLanguage = language;
            this.pageModel = new RecipeViewScreen.RecipePageModel(
                this.typeName(recipe),
                this.stationFor(recipe),
                metadata,
                details
            );
        }
        return this.pageModel;
    }

    /**
     * Converts cooking time in ticks to seconds at 20 ticks per second. Whole values have no
     * decimal: 200 ticks gives "10s" and 150 ticks gives "7.5s". A time of zero or less gives no
     * metadata.
     */
    private String formatCookingMetadata(final AbstractCookingRecipe recipe) {
        final int cookingTicks = recipe.cookingTime();
        if (cookingTicks <= 0) {
            return "";
        }
        final float seconds = cookingTicks / 20.0F;
        final String duration = seconds == Math.round(seconds)
            ? Integer.toString(Math.round(seconds))
            : String.format(Locale.ROOT, "%.1f", seconds);
        return duration + "s";
    }

    /**
     * Shows template, base and addition as cycling choices and computes the matching output from
     * the three stacks shown this frame. For example, the result reflects the base currently
     * cycling in slot 1, and the choice lists are built once per recipe by collectSmithingChoices.
     */
    private void renderSmithing(
        final GuiGraphicsExtractor graphics,
        final Recipe<?> recipe,
        final ItemStack output,
        final VanillaRecipeRenderer.Layout layout,
        final int mouseX,
        final int mouseY
    ) {
        final SmithingRecipe smithingRecipe = recipe instanceof SmithingRecipe smithing
            ? smithing
            : null;
        final List<ItemStack[]> choices = smithingRecipe != null
            ? this.smithingChoices.computeIfAbsent(smithingRecipe, this::collectSmithingChoices)
            : List.of();
        final ItemStack[] displayedInputs = new ItemStack[] {
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
        };
        // Exactly three input slots are read from the layout, and missing choice lists show as
        // empty slots.
        for (int index = 0; index < 3; index++) {
            final ItemStack[] choicesForSlot = index < choices.size()
                ? choices.get(index)
                : new ItemStack[0];
            final ItemStack displayed = this.renderChoiceOnVanillaSlot(
                graphics,
                choicesForSlot,
                layout.inputs().get(index),
                mouseX,
                mouseY,
                false,
                index
            );
            // The displayed stacks are copied so matching and assembling work on stacks separate
            // from the ones drawn and kept as sticky choices.
            displayedInputs[index] = displayed.copy();
        }

        ItemStack displayedOutput = output;
        // Output is only computed with a loaded level and for recipes that have not thrown before.
        // Any runtime exception puts the recipe in unsafeSmithingAssembly, so it is not retried
        // every frame.
        if (
            smithingRecipe != null
                && Minecraft.getInstance().level != null
                && !this.unsafeSmithingAssembly.contains(smithingRecipe)
        ) {
            try {
                final SmithingRecipeInput input = new SmithingRecipeInput(
                    displayedInputs[0],
                    displayedInputs[1],
                    displayedInputs[2]
                );
                if (smithingRecipe.matches(input, Minecraft.getInstance().level)) {
                    ItemStack assembled = smithingRecipe.assemble(input);
                    if (!assembled.isEmpty()) {
                        displayedOutput = assembled;
                    }
                }
            } catch (final RuntimeException ignored) {
                this.unsafeSmithingAssembly.add(smithingRecipe);
            }
        }
        if (displayedOutput.isEmpty() && !displayedInputs[1].isEmpty()) {
            // Without a result, fall back to showing the displayed base item as the output.
            displayedOutput = displayedInputs[1].copy();
        }
        this.renderStackOnVanillaSlot(
            graphics,
            displayedOutput,
            layout.output(),
            mouseX,
            mouseY,
            false,
            -1
        );
    }

    /**
     * Lays out up to three inputs in a row joined by plus signs, then an arrow and the output.
     * With two inputs the row is 2 * 18 + 6 = 42 pixels, and the group is 42 + 18 + 12 + 18 = 90.
     * More than three inputs use the processing grid instead.
     */
    private void renderCustomUpgrade(
        final GuiGraphicsExtractor graphics,
        final List<Ingredient> ingredients,
        final ItemStack output,
        final Rect content,
        final int recipeY,
        final int mouseX,
        final int mouseY
    ) {
        if (ingredients.size() > 3) {
            this.renderCustomProcessing(
                graphics,
                ingredients,
                output,
                content,
                recipeY,
                mouseX,
                mouseY
            );
            return;
        }
        // At least one slot is drawn, so an ingredient-less recipe still shows an empty input.
        final int count = Math.max(1, ingredients.size());
        final int inputWidth = count * RECIPE_SLOT + (count - 1) * 6;
        final int groupWidth = inputWidth + RECIPE_SLOT + 12 + RECIPE_SLOT;
        // The group is centered in the card but never starts closer than 3 pixels to its left
        // edge; on a 186-pixel card a 90-pixel group starts (186 - 90) / 2 = 48 pixels in.
        final int x = content.x() + Math.max(PANEL_GAP - 1, (content.width() - groupWidth) / 2);
        final int y = recipeY + RECIPE_SLOT;
        for (int index = 0; index < count; index++) {
            final Ingredient ingredient = index < ingredients.size()
                ? ingredients.get(index)
                : RecipeViewIngredientCompat.EMPTY;
            final int slotX = x + index * (RECIPE_SLOT + 6);
            this.renderIngredientSlot(graphics, ingredient, slotX, y, mouseX, mouseY, false, index);
            if (index < count - 1) {
                this.drawPlus(graphics, slotX + RECIPE_SLOT + 3, y + RECIPE_SLOT / 2, RecipeViewTheme.MUTED);
            }
        }
        final int arrowX = x + inputWidth + 4;
        this.drawArrow(graphics, arrowX, y + 2);
        this.renderStackSlot(
            graphics,
            output,
            x + inputWidth + 12 + RECIPE_SLOT,
            y,
            mouseX,
            mouseY,
            false,
            -1
        );
    }

    /**
     * Draws up to nine inputs in a grid at most three wide, then an arrow and the output, with a
     * "+N" count for inputs that did not fit. For example, 5 inputs make 3 columns by 2 rows,
     * shifted down (54 - 36) / 2 = 9 pixels to center on a three-row height; 12 inputs show 9 and
     * "+3".
     */
    private void renderCustomProcessing(
        final GuiGraphicsExtractor graphics,
        final List<Ingredient> ingredients,
        final ItemStack output,
        final Rect content,
        final int recipeY,
        final int mouseX,
        final int mouseY
    ) {
        final int visible = Math.min(9, Math.max(1, ingredients.size()));
        final int columns = Math.min(3, visible);
        final int rows = Math.max(1, (visible + columns - 1) / columns);
        final int inputWidth = columns * RECIPE_SLOT;
        final int inputHeight = rows * RECIPE_SLOT;
        final int groupWidth = inputWidth + RECIPE_SLOT + 12 + RECIPE_SLOT;
        final int x = content.x() + Math.max(PANEL_GAP - 1, (content.width() - groupWidth) / 2);
        final int y = recipeY + Math.max(0, (54 - inputHeight) / 2);
        for (int index = 0; index < visible; index++) {
            final Ingredient ingredient = index < ingredients.size()
                ? ingredients.get(index)
                : RecipeViewIngredientCompat.EMPTY;
            final int slotX = x + (index % columns) * RECIPE_SLOT;
            final int slotY = y + (index / columns) * RECIPE_SLOT;
            this.renderIngredientSlot(
                graphics,
                ingredient,
                slotX,
                slotY,
                mouseX,
                mouseY,
                false,
                index
            );
        }
        // The output row stays fixed at the middle of a three-row grid whatever the input count,
        // so the arrow and output do not move between recipes.
        final int outputY = recipeY + RECIPE_SLOT;
        this.drawArrow(graphics, x + inputWidth + 4, outputY + 2);
        this.renderStackSlot(
            graphics,
            output,
            x + inputWidth + 12 + RECIPE_SLOT,
            outputY,
            mouseX,
            mouseY,
            false,
            -1
        );
        this.renderHiddenIngredientCount(
            graphics,
            ingredients.size() - visible,
            x + inputWidth + 12 + RECIPE_SLOT,
            outputY + RECIPE_SLOT,
            mouseX,
            mouseY
        );
    }

    /**
     * Places the station, or the first ingredient when there is no station, at the center of a 3
     * by 3 ring. Up to eight further ingredients fill the ring clockwise from the top, and the
     * output comes after an arrow. For example, with no station and 10 ingredients, one goes in
     * the center, eight in the ring, and "+1" is shown.
     */
    private void renderSurroundingSetup(
        final GuiGraphicsExtractor graphics,
        final ItemStack station,
        final List<Ingredient> ingredients,
        final ItemStack output,
        final Rect content,
        final int recipeY,
        final int mouseX,
        final int mouseY
    ) {
        final int groupWidth = 137;
        final int x = content.x() + Math.max(PANEL_GAP - 1, (content.width() - groupWidth) / 2);
        final int centerX = x + 40;
        final int centerY = recipeY + RECIPE_SLOT + 2;
        int ingredientStart = 0;
        if (!station.isEmpty()) {
            // Slot index -2 marks the station. As a negative index it shows "?" when the stack is
            // empty and never matches an ingredient's sticky or missing slot.
            this.renderStackSlot(graphics, station, centerX, centerY, mouseX, mouseY, false, -2);
        } else {
            this.renderIngredientSlot(
                graphics,
                this.firstIngredient(ingredients),
                centerX,
                centerY,
                mouseX,
                mouseY,
                false,
                0
            );
            ingredientStart = ingredients.isEmpty() ? 0 : 1;
        }
        // Offsets from the group origin, 21 pixels apart horizontally and 20 vertically, around
        // the center slot at (40, 20): top, top-right, right, bottom-right, bottom, bottom-left,
        // left, top-left.
        final int[][] ring = {
            {40, 0},
            {61, 0},
            {61, 20},
            {61, 40},
            {40, 40},
            {19, 40},
            {19, 20},
            {19, 0}
        };
        final int visible = Math.min(ring.length, Math.max(0, ingredients.size() - ingredientStart));
        for (int index = 0; index < visible; index++) {
            final int ingredientIndex = ingredientStart + index;
            this.renderIngredientSlot(
                graphics,
                ingredients.get(ingredientIndex),
                x + ring[index][0],
                recipeY + ring[index][1],
                mouseX,
                mouseY,
                false,
                ingredientIndex
            );
        }
        final int outputX = x + 119;
        this.drawArrow(graphics, x + 89, centerY + 2);
        this.renderStackSlot(graphics, output, outputX, centerY, mouseX, mouseY, false, -1);
        this.renderHiddenIngredientCount(
            graphics,
            ingredients.size() - ingredientStart - visible,
            outputX,
            centerY + RECIPE_SLOT,
            mouseX,
            mouseY
        );
    }

    /**
     * Writes "+N" right-aligned under the output slot and shows a translated count tooltip when
     * hovered; a count of zero or less draws nothing.
     */
    private void renderHiddenIngredientCount(
        final GuiGraphicsExtractor graphics,
        final int hiddenCount,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY
    ) {
        if (hiddenCount <= 0) {
            return;
        }
        final String label = "+" + hiddenCount;
        final int width = this.font.width(label);
        graphics.text(this.font, label, x + RECIPE_SLOT - width, y, RecipeViewTheme.MUTED, false);
        if (
            mouseX >= x
                && mouseY >= y
                && mouseX < x + RECIPE_SLOT
                && mouseY < y + this.font.lineHeight
        ) {
            this.hoveredTitle = Component.translatable("gui.recipeview.more_ingredients", hiddenCount)
                .getString();
        }
    }

    /**
     * Draws a footer of up to three stat columns with optional fill bars and a one-line
     * requirement summary, with full lists in tooltips. It is skipped when the card is under 94
     * pixels tall (5 * 18 + 4) or there is nothing to show.
     */
    private void renderRecipeDetails(
        final GuiGraphicsExtractor graphics,
        final Rect content,
        final RecipeViewRecipePresentation.Details details,
        final int mouseX,
        final int mouseY
    ) {
        if (content.height() < RECIPE_SLOT * 5 + 4 || details.stats().isEmpty() && details.requirements().isEmpty()) {
            return;
        }

        final int top = content.bottom() - 20;
        final int left = content.x() + 5;
        final int right = content.right() - 5;
        graphics.fill(left, top - 1, right, top, 0x40555555);
        if (!details.stats().isEmpty()) {
            final int count = Math.min(3, details.stats().size());
            // Columns split the inner width evenly; for 176 pixels and three stats each column is
            // 58 pixels, and only the first three stats are drawn, while the tooltip lists all of
            // them.
            final int columnWidth = Math.max(1, (right - left) / count);
            for (int index = 0; index < count; index++) {
                final RecipeViewRecipePresentation.Stat stat = details.stats().get(index);
                final int x = left + index * columnWidth;
                final String value = RecipeViewTheme.ellipsize(
                    this.font,
                    stat.label() + " " + stat.value(),
                    columnWidth - 3
                );
                graphics.text(this.font, value, x + 3, top, RecipeViewTheme.MUTED, false);
                graphics.fill(x, top + 2, x + 2, top + 8, stat.color());
                // The fill bar has the column's width minus 3, filled in proportion to the
                // fraction; for example, 0.5 over 55 pixels fills Math.round(27.5) = 28 pixels.
                if (stat.hasFraction()) {
                    final int trackWidth = Math.max(1, columnWidth - 3);
                    graphics.fill(x + 3, top + 8, x + 3 + trackWidth, top + 9, 0xFF555555);
                    graphics.fill(
                        x + 3,
                        top + 8,
                        x + 3 + Math.round(trackWidth * stat.fraction()),
                        top + 9,
                        stat.color()
                    );
                }
            }
            final Rect statsBounds = new Rect(left, top, right - left, 10);
            if (statsBounds.contains(mouseX, mouseY)) {
                final List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.translatable("gui.recipeview.resources").withStyle(ChatFormatting.GRAY));
                for (final RecipeViewRecipePresentation.Stat stat : details.stats()) {
                    tooltip.add(
                        Component.literal(stat.label() + ": " + stat.value())
                            .withStyle(ChatFormatting.AQUA)
                    );
                }
                this.hoveredCustomTooltip = tooltip;
            }
        }

        if (!details.requirements().isEmpty()) {
            final int y = top + 10;
            final StringBuilder summary = new StringBuilder(text("gui.recipeview.requirements")).append(": ");
            for (final RecipeViewRecipePresentation.Requirement requirement : details.requirements()) {
                final String label = requirement.label();
                // Each requirement's text after its first ": " is used in the summary; for example
                // "Tier: 3" shows as "3". Labels without that separator are used whole.
                final int separator = label.indexOf(": ");
                final String shortValue = separator >= 0 ? label.substring(separator + 2) : label;
                // A comma goes in only once something follows the "Requirements: " prefix, so the
                // first value comes right after the prefix.
                if (summary.length() > text("gui.recipeview.requirements").length() + 2) {
                    summary.append(", ");
                }
                summary.append(shortValue);
            }
            graphics.text(
                this.font,
                RecipeViewTheme.ellipsize(this.font, summary.toString(), right - left),
                left,
                y,
                RecipeViewTheme.MUTED,
                false
            );
            final Rect requirementsBounds = new Rect(left, y, right - left, 10);
            if (requirementsBounds.contains(mouseX, mouseY)) {
                final List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.translatable("gui.recipeview.requirements").withStyle(ChatFormatting.GRAY));
                for (final RecipeViewRecipePresentation.Requirement requirement : details.requirements()) {
                    tooltip.add(Component.literal(requirement.label()).withStyle(ChatFormatting.WHITE));
                }
                this.hoveredCustomTooltip = tooltip;
            }
        }
    }

    /**
     * Scans every registered item's default stack against the three smithing ingredients. Template
     * and addition use the optional-ingredient test because they may be absent, while the base is
     * always tested. Each match is copied so the lists own their stacks.
     */
    private List<ItemStack[]> collectSmithingChoices(final SmithingRecipe recipe) {
        final List<ItemStack> templates = new ArrayList<>();
        final List<ItemStack> bases = new ArrayList<>();
        final List<ItemStack> additions = new ArrayList<>();
        for (final Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }
            final ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) {
                continue;
            }
            if (Ingredient.testOptionalIngredient(recipe.templateIngredient(), stack)) {
                templates.add(stack.copy());
            }
            if (recipe.baseIngredient().test(stack)) {
                bases.add(stack.copy());
            }
            if (Ingredient.testOptionalIngredient(recipe.additionIngredient(), stack)) {
                additions.add(stack.copy());
            }
        }
        return List.of(
            templates.toArray(ItemStack[]::new),
            bases.toArray(ItemStack[]::new),
            additions.toArray(ItemStack[]::new)
        );
    }

    /**
     * Draws a brewing step: the reagent in the first input, the base potion copied into every
     * other input slot, and the result. The slot indices 1, 0 and 2 are non-negative, so empty
     * slots show no "?".
     */
    private void renderBrewing(
        final GuiGraphicsExtractor graphics,
        final Rect content,
        final RecipeViewCache.BrewingDisplay brewing,
        final int mouseX,
        final int mouseY
    ) {
        final Rect categoryLabel = new Rect(content.x() + 5, content.y() + 2, Math.max(1, content.width() - 10), RECIPE_SLOT);
        final ItemStack station = new ItemStack(Items.BREWING_STAND);
        graphics.item(
            station,
            categoryLabel.x(),
            categoryLabel.y() + (categoryLabel.height() - VANILLA_ITEM_SIZE) / 2
        );
        RecipeViewTheme.drawVanillaLabel(
            graphics,
            this.font,
            text("gui.recipeview.type.brewing"),
            categoryLabel.x() + VANILLA_ITEM_SIZE + 4,
            categoryLabel,
            RecipeViewTheme.DARK_TEXT
        );
        final String steps = Component.translatable(
            "gui.recipeview.brewing_steps",
            brewing.steps()
        ).getString();
        // The step count is right-aligned on the title row, 4 pixels from the card edge.
        RecipeViewTheme.drawVanillaLabel(
            graphics,
            this.font,
            steps,
            content.right() - 4 - this.font.width(steps),
            categoryLabel,
            RecipeViewTheme.MUTED
        );
        final VanillaRecipeRenderer.Layout layout = VanillaRecipeRenderer.renderBrewing(
            graphics,
            content,
            content.y() + 23,
            this.frameMillis
        );
        this.renderStackOnVanillaSlot(graphics, brewing.ingredient(), layout.inputs().get(0), mouseX, mouseY, false, 1);
        for (int index = 1; index < layout.inputs().size(); index++) {
            this.renderStackOnVanillaSlot(
                graphics,
                brewing.input(),
                layout.inputs().get(index),
                mouseX,
                mouseY,
                false,
                0
            );
        }
        this.renderStackOnVanillaSlot(graphics, brewing.output(), layout.output(), mouseX, mouseY, false, 2);
    }

    private void renderDrawerControl(
        final GuiGraphicsExtractor graphics,
        final Rect control,
        final int mouseX,
        final int mouseY
    ) {
        final boolean hovered = control.contains(mouseX, mouseY);
        RecipeViewTheme.drawDrawerHandle(
            graphics,
            control,
            hovered,
            this.pressedControl == RecipeViewScreen.PressedControl.DRAWER
        );
        if (hovered) {
            this.hoveredTitle = text("gui.recipeview.hide_items");
        }
    }

    /**
     * Draws the arrows only when there are two or more pages, each one enabled unless the current
     * page is at its end. The label reads "page / total", or "0 / 0" when empty, centered in the
     * footer strip between the arrows.
     */
    private void renderPageFooter(
        final GuiGraphicsExtractor graphics,
        final Rect panel,
        final int page,
        final int total,
        final int mouseX,
        final int mouseY
    ) {
        final Rect previous = this.previousButton(panel);
        final Rect next = this.nextButton(panel);
        final boolean hasPages = total > 1;
        if (hasPages) {
            this.renderPageArrow(
                graphics,
                previous,
                false,
                page > 1,
                mouseX,
                mouseY,
                this.pressedControl == PressedControl.PREVIOUS,
                text("gui.recipeview.previous_recipe")
            );
            this.renderPageArrow(
                graphics,
                next,
                true,
                page < total,
                mouseX,
                mouseY,
                this.pressedControl == PressedControl.NEXT,
                text("gui.recipeview.next_recipe")
            );
        }
        final String label = total == 0 ? "0 / 0" : page + " / " + total;
        final Rect footer = new Rect(panel.x() + MARGIN, panel.bottom() - MARGIN - 13, panel.width() - MARGIN * 2, 13);
        RecipeViewTheme.drawCenteredVanillaText(graphics, this.font, label, footer, RecipeViewTheme.DARK_TEXT);
    }

    /**
     * Arrow color priority: disabled, then pressed or hovered as white, then the resting gray. A
     * disabled arrow still shows its tooltip on hover.
     */
    private void renderPageArrow(
        final GuiGraphicsExtractor graphics,
        final Rect button,
        final boolean pointsRight,
        final boolean enabled,
        final int mouseX,
        final int mouseY,
        final boolean pressed,
        final String tooltip
    ) {
        final boolean hovered = button.contains(mouseX, mouseY);
        final int color = !enabled ? RecipeViewTheme.DISABLED : pressed ? 0xFFFFFFFF : hovered ? 0xFFFFFFFF : 0xFF8B8B8B;
        RecipeViewTheme.drawChevron(
            graphics,
            button.x() + button.width() / 2,
            button.y() + button.height() / 2,
            pointsRight,
            color
        );
        if (hovered) {
            this.hoveredTitle = tooltip;
        }
    }

    /**
     * Records the button's bounds and whether it is enabled, for click handling on later frames.
     * It is enabled only when the preview succeeds and no transfer is pending. The hover tooltip
     * explains, in order of priority, waiting, missing items, ready, or the preview's own reason.
     */
    private void renderTransferButton(
        final GuiGraphicsExtractor graphics,
        final RecipeTransfer.TransferResult preview,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY
    ) {
        if (
            !RecipeViewConfig.ENABLE_RECIPE_TRANSFER.get()
                || this.viewMode != RecipeViewScreen.ViewMode.RECIPES
        ) {
            this.transferButtonBounds = null;
            this.transferButtonEnabled = false;
            return;
        }

        this.transferButtonBounds = new Rect(x, y, 13, 13);
        this.transferButtonEnabled = preview != null
            && preview.success()
            && this.pendingTransfer == null;
        final boolean hovered = this.transferButtonBounds.contains(mouseX, mouseY);
        final RecipeViewTheme.ControlState state = !this.transferButtonEnabled
            ? RecipeViewTheme.ControlState.DISABLED
            : this.pressedControl == PressedControl.TRANSFER
                ? RecipeViewTheme.ControlState.PRESSED
                : hovered ? RecipeViewTheme.ControlState.HOVERED
                    : RecipeViewTheme.ControlState.NORMAL;
        RecipeViewTheme.drawButton(graphics, this.transferButtonBounds, state);
        this.drawPlus(
            graphics,
            x + 6,
            y + 6,
            hovered ? 0xFFFFFFFF : 0xFFFFFFFF
        );
        if (hovered) {
            if (this.pendingTransfer != null) {
                this.hoveredTitle = text("gui.recipeview.transfer_waiting");
            } else if (preview != null && !preview.missingIngredients().isEmpty()) {
                this.hoveredTitle = text("gui.recipeview.missing_items");
            } else if (this.transferButtonEnabled) {
                this.hoveredTitle = text("gui.recipeview.transfer_tooltip");
            } else {
                this.hoveredTitle = preview == null
                    ? text("gui.recipeview.transfer_disabled")
                    : preview.message();
            }
        }
    }

    /**
     * Generic button whose labels "<" and ">" draw as chevrons and any other label as centered
     * text; enabled buttons use white text.
     */
    private void renderButton(
        final GuiGraphicsExtractor graphics,
        final Rect button,
        final String label,
        final boolean enabled,
        final int mouseX,
        final int mouseY,
        final boolean pressed,
        final String tooltip
    ) {
        final boolean hovered = button.contains(mouseX, mouseY);
        RecipeViewTheme.drawButton(
            graphics,
            button,
            !enabled
                ? RecipeViewTheme.ControlState.DISABLED
                : pressed
                    ? RecipeViewTheme.ControlState.PRESSED
                    : hovered ? RecipeViewTheme.ControlState.HOVERED
                    : RecipeViewTheme.ControlState.NORMAL
        );
        final int color = enabled ? 0xFFFFFFFF : RecipeViewTheme.LIGHT_MUTED;
        if ("<".equals(label) || ">".equals(label)) {
            RecipeViewTheme.drawChevron(
                graphics,
                button.x() + button.width() / 2,
                button.y() + button.height() / 2,
                ">".equals(label),
                color
            );
        } else {
            RecipeViewTheme.drawCenteredVanillaText(graphics, this.font, label, button, color);
        }
        if (hovered) {
            this.hoveredTitle = tooltip;
        }
    }

    /**
     * Header buttons draw pressed, then selected when active, then hovered; the label "x", in
     * either case, draws a close cross instead of text.
     */
    private void renderHeaderButton(
        final GuiGraphicsExtractor graphics,
        final Rect button,
        final String label,
        final String tooltip,
        final int mouseX,
        final int mouseY,
        final boolean pressed,
        final boolean active
    ) {
        final boolean hovered = button.contains(mouseX, mouseY);
        RecipeViewTheme.drawButton(
            graphics,
            button,
            pressed
                ? RecipeViewTheme.ControlState.PRESSED
                : active ? RecipeViewTheme.ControlState.SELECTED
                    : hovered ? RecipeViewTheme.ControlState.HOVERED
                    : RecipeViewTheme.ControlState.NORMAL
        );
        if ("x".equalsIgnoreCase(label)) {
            RecipeViewTheme.drawClose(
                graphics,
                button.x() + button.width() / 2,
                button.y() + button.height() / 2,
                0xFFFFFFFF
            );
        } else {
            RecipeViewTheme.drawCenteredVanillaText(graphics, this.font, label, button, 0xFFFFFFFF);
        }
        if (hovered) {
            this.hoveredTitle = tooltip;
        }
    }

    /**
     * The star is filled and colored when the item is a favorite, white when hovered, and muted
     * otherwise.
     */
    private void renderFavoriteButton(
        final GuiGraphicsExtractor graphics,
        final Rect button,
        final String tooltip,
        final int mouseX,
        final int mouseY,
        final boolean active,
        final boolean pressed
    ) {
        final boolean hovered = button.contains(mouseX, mouseY);
        RecipeViewTheme.drawButton(
            graphics,
            button,
            pressed
                ? RecipeViewTheme.ControlState.PRESSED
                : active ? RecipeViewTheme.ControlState.SELECTED
                    : hovered ? RecipeViewTheme.ControlState.HOVERED
                    : RecipeViewTheme.ControlState.NORMAL
        );
        RecipeViewTheme.drawFavorite(
            graphics,
            button.x() + button.width() / 2,
            button.y() + button.height() / 2,
            active ? RecipeViewTheme.FAVORITE : hovered ? 0xFFFFFFFF : RecipeViewTheme.MUTED,
            active
        );
        if (hovered) {
            this.hoveredTitle = tooltip;
        }
    }

    private void renderTab(
        final GuiGraphicsExtractor graphics,
        final Rect tab,
        final String label,
        final boolean active,
        final int mouseX,
        final int mouseY,
        final boolean pressed
    ) {
        final boolean hovered = tab.contains(mouseX, mouseY);
        RecipeViewTheme.drawButton(
            graphics,
            tab,
            pressed
                ? RecipeViewTheme.ControlState.PRESSED
                : active ? RecipeViewTheme.ControlState.SELECTED
                    : hovered ? RecipeViewTheme.ControlState.HOVERED
                    : RecipeViewTheme.ControlState.NORMAL
        );
        RecipeViewTheme.drawCenteredVanillaText(graphics, this.font, label, tab, RecipeViewTheme.DARK_TEXT);
    }

    /**
     * Maps the 3 by 3 grid onto the recipe's ingredient list. Shaped recipes use their own width
     * and height and read index row * width + column; shapeless ones use width 3, so slot and
     * index coincide. For example, in a 2 by 2 shaped recipe, grid slot 4 (row 1, column 1) reads
     * index 3 and grid slot 2 stays empty.
     */
    private void renderVanillaCrafting(
        final GuiGraphicsExtractor graphics,
        final Recipe<?> recipe,
        final List<Ingredient> ingredients,
        final ItemStack output,
        final VanillaRecipeRenderer.Layout layout,
        final int mouseX,
        final int mouseY
    ) {
        final int recipeWidth = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        final int recipeHeight = recipe instanceof ShapedRecipe shaped ? shaped.getHeight() : 3;
        for (int slot = 0; slot < 9; slot++) {
            final int column = slot % 3;
            final int row = slot / 3;
            Ingredient ingredient = RecipeViewIngredientCompat.EMPTY;
            if (column < recipeWidth && row < recipeHeight) {
                final int sourceIndex = row * recipeWidth + column;
                if (sourceIndex < ingredients.size()) {
                    ingredient = ingredients.get(sourceIndex);
                }
            }
            this.renderIngredientOnVanillaSlot(
                graphics,
                ingredient,
                layout.inputs().get(slot),
                mouseX,
                mouseY,
                this.missingIngredientSlots.contains(slot),
                slot
            );
        }
        this.renderStackOnVanillaSlot(graphics, output, layout.output(), mouseX, mouseY, false, -1);
    }

    private void renderIngredientOnVanillaSlot(
        final GuiGraphicsExtractor graphics,
        final Ingredient ingredient,
        final VanillaRecipeRenderer.SlotPosition slot,
        final int mouseX,
        final int mouseY,
        final boolean missing,
        final int slotIndex
    ) {
        // Ingredient stacks are resolved once per ingredient object and kept until the recipe
        // changes.
        final ItemStack[] choices = this.ingredientChoices.computeIfAbsent(
            ingredient,
            RecipeViewIngredientCompat::stacks
        );
        this.renderChoiceOnVanillaSlot(graphics, choices, slot, mouseX, mouseY, missing, slotIndex);
    }

    /**
     * Chooses which of several stacks a slot shows and returns it so callers such as
     * renderSmithing can use it. The choice advances every 1200 milliseconds: with three choices
     * at frameMillis 5000, index (5000 / 1200) % 3 = 1 is shown. A hovered slot holds on to the
     * sticky choice.
     */
    private ItemStack renderChoiceOnVanillaSlot(
        final GuiGraphicsExtractor graphics,
        final ItemStack[] choices,
        final VanillaRecipeRenderer.SlotPosition slot,
        final int mouseX,
        final int mouseY,
        final boolean missing,
        final int slotIndex
    ) {
        final boolean hovered = slot.bounds().contains(mouseX, mouseY);
        ItemStack stack = choices.length == 0
            ? ItemStack.EMPTY
            : choices[(int) ((this.frameMillis / 1200L) % choices.length)];
        if (hovered && !stack.isEmpty()) {
            this.ingredientHoveredThisFrame = true;
            // The sticky stack is reused only for the same recipe and the same slot index;
            // otherwise the currently shown stack becomes the new sticky choice.
            if (
                this.stickyChoiceRecipe == this.ingredientChoiceRecipe
                    && this.stickyChoiceSlot == slotIndex
                    && !this.stickyChoiceStack.isEmpty()
            ) {
                stack = this.stickyChoiceStack;
            } else {
                this.stickyChoiceRecipe = this.ingredientChoiceRecipe;
                this.stickyChoiceSlot = slotIndex;
                this.stickyChoiceStack = stack.copy();
            }
        }

        this.renderStackOnVanillaSlot(graphics, stack, slot, mouseX, mouseY, missing, slotIndex);
        return stack;
    }

    /**
     * Draws a stack on a slot whose frame the recipe renderer already painted, at the renderer's
     * item position. Empty output-like slots, with a negative index, show "?". The slot gets a
     * white hover tint and a red missing tint, and records the tooltip or navigation target for
     * the frame.
     */
    private void renderStackOnVanillaSlot(
        final GuiGraphicsExtractor graphics,
        final ItemStack stack,
        final VanillaRecipeRenderer.SlotPosition slot,
        final int mouseX,
        final int mouseY,
        final boolean missing,
        final int slotIndex
    ) {
        final boolean hovered = slot.bounds().contains(mouseX, mouseY);
        final int itemX = slot.itemX();
        final int itemY = slot.itemY();
        if (!stack.isEmpty()) {
            graphics.item(stack, itemX, itemY);
            graphics.itemDecorations(this.font, stack, itemX, itemY);
        } else if (slotIndex < 0) {
            graphics.centeredText(this.font, "?", itemX + VANILLA_ITEM_SIZE / 2, itemY + 4, RecipeViewTheme.MUTED);
        }
        if (hovered && (!stack.isEmpty() || missing)) {
            graphics.fill(
                itemX,
                itemY,
                itemX + VANILLA_ITEM_SIZE,
                itemY + VANILLA_ITEM_SIZE,
                0x80FFFFFF
            );
        }
        if (missing) {
            graphics.fill(
                itemX,
                itemY,
                itemX + VANILLA_ITEM_SIZE,
                itemY + VANILLA_ITEM_SIZE,
                0x68FF5555
            );
        }
        // A missing slot shows the missing-ingredient tooltip instead of the item tooltip; an
        // empty negative slot explains that its output is decided only when crafting.
        if (hovered) {
            if (missing) {
                this.hoveredCustomTooltip = this.missingTooltip(slotIndex, stack);
            } else if (!stack.isEmpty()) {
                this.hoveredStack = stack;
                // A copy is kept as the click and key navigation target so later changes to the
                // drawn stack do not alter what gets selected.
                this.hoveredRecipeStack = stack.copy();
            } else if (slotIndex < 0) {
                this.hoveredTitle = text("gui.recipeview.dynamic_output");
            }
        }
    }

    /**
     * Same lookup as renderIngredientOnVanillaSlot, but for the generic layouts, which draw their
     * own slot frames at plain coordinates.
     */
    private void renderIngredientSlot(
        final GuiGraphicsExtractor graphics,
        final Ingredient ingredient,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY,
        final boolean missing,
        final int slotIndex
    ) {
        final ItemStack[] choices = this.ingredientChoices.computeIfAbsent(
            ingredient,
            RecipeViewIngredientCompat::stacks
        );
        this.renderChoiceSlot(graphics, choices, x, y, mouseX, mouseY, missing, slotIndex);
    }

    /**
     * Same cycling and sticky rules as renderChoiceOnVanillaSlot, with hover tested on the full
     * 18-pixel frame at x, y.
     */
    private ItemStack renderChoiceSlot(
        final GuiGraphicsExtractor graphics,
        final ItemStack[] choices,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY,
        final boolean missing,
        final int slotIndex
    ) {
        final boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + RECIPE_SLOT && mouseY < y + RECIPE_SLOT;
        ItemStack stack = choices.length == 0
            ? ItemStack.EMPTY
            : choices[(int) ((this.frameMillis / 1200L) % choices.length)];
        if (hovered && !stack.isEmpty()) {
            // While the pointer stays on this slot, it keeps the choice it showed when hovered.
            this.ingredientHoveredThisFrame = true;
            if (
                this.stickyChoiceRecipe == this.ingredientChoiceRecipe
                    && this.stickyChoiceSlot == slotIndex
                    && !this.stickyChoiceStack.isEmpty()
            ) {
                stack = this.stickyChoiceStack;
            } else {
                this.stickyChoiceRecipe = this.ingredientChoiceRecipe;
                this.stickyChoiceSlot = slotIndex;
                this.stickyChoiceStack = stack.copy();
            }
        }
        this.renderStackSlot(graphics, stack, x, y, mouseX, mouseY, missing, slotIndex);
        return stack;
    }

    /**
     * Draws an 18-pixel slot frame with the item 1 pixel inside it; the missing tint covers the
     * inner 16 pixels. Hover recording follows the same rules as renderStackOnVanillaSlot.
     */
    private void renderStackSlot(
        final GuiGraphicsExtractor graphics,
        final ItemStack stack,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY,
        final boolean missing,
        final int slotIndex
    ) {
        final boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + RECIPE_SLOT && mouseY < y + RECIPE_SLOT;
        final Rect slot = new Rect(x, y, RECIPE_SLOT, RECIPE_SLOT);
        RecipeViewTheme.drawSlot(graphics, slot, hovered, false);
        if (!stack.isEmpty()) {
            final int offset = 1;
            graphics.item(stack, x + offset, y + offset);
            graphics.itemDecorations(this.font, stack, x + offset, y + offset);
        } else if (slotIndex < 0) {
            graphics.centeredText(this.font, "?", x + RECIPE_SLOT / 2, y + 6, RecipeViewTheme.MUTED);
        }
        if (missing) {
            graphics.fill(x + 1, y + 1, x + RECIPE_SLOT - 1, y + RECIPE_SLOT - 1, 0x68FF5555);
        }
        if (hovered) {
            if (missing) {
                this.hoveredCustomTooltip = this.missingTooltip(slotIndex, stack);
            } else if (!stack.isEmpty()) {
                this.hoveredStack = stack;
                this.hoveredRecipeStack = stack.copy();
            } else if (slotIndex < 0) {
                this.hoveredTitle = text("gui.recipeview.dynamic_output");
            }
        }
    }

    private void drawArrow(final GuiGraphicsExtractor graphics, final int x, final int y) {
        RecipeViewTheme.drawCraftingArrow(graphics, x, y);
    }
    private Ingredient firstIngredient(final List<Ingredient> ingredients) {
        return ingredients.isEmpty() ? RecipeViewIngredientCompat.EMPTY : ingredients.get(0);
    }
    /**
     * Re-queries the cache on each call using the current mode and item, so callers always see the
     * list that matches the present selection.
     */
    private List<RecipeViewCache.RecipeEntry> currentRecipes() {
        return this.viewMode == ViewMode.RECIPES
            ? this.cache.getRecipesFor(this.selectedStack)
            : this.cache.getUsesFor(this.selectedStack);
    }

    /**
     * In the narrow layout the main panel is centered on screen, under the drawer. Otherwise it
     * sits on the inner side of the item panel beyond its category rail: with an item panel ending
     * at x 150 on the left, the main panel starts at 150 + 2 + CATEGORY_TAB + 4. Its height is the
     * preferred height capped at the screen height minus both margins.
     */
    private Rect mainPanel(final Rect itemPanel) {
        final int panelHeight = Math.min(
            this.preferredMainPanelHeight(),
            Math.max(1, this.height - MARGIN * 2)
        );
        if (this.isNarrowLayout()) {
            final int panelWidth = Math.min(MAIN_PANEL_WIDTH, Math.max(1, this.width - MARGIN * 2));
            return new Rect(
                (this.width - panelWidth) / 2,
                (this.height - panelHeight) / 2,
                panelWidth,
                panelHeight
            );
        }
        final int panelY = (this.height - panelHeight) / 2;
        if (this.itemPanelOnRight()) {
            final int x = itemPanel.x() - CATEGORY_GAP - RecipeViewBrowser.CATEGORY_TAB - PANEL_GAP - MAIN_PANEL_WIDTH;
            return new Rect(x, panelY, MAIN_PANEL_WIDTH, panelHeight);
        }
        final int x = itemPanel.right() + CATEGORY_GAP + RecipeViewBrowser.CATEGORY_TAB + PANEL_GAP;
        return new Rect(x, panelY, MAIN_PANEL_WIDTH, panelHeight);
    }

    /**
     * A modded renderer can make the panel taller than the default. The 78 extra pixels are the
     * panel chrome above and below the content area, matching contentPanel, so the content gets
     * exactly the height the renderer asked for.
     */
    private int preferredMainPanelHeight() {
        final List<RecipeViewCache.RecipeEntry> recipes = this.currentRecipes();
        if (recipes.isEmpty()) {
            return MAIN_PANEL_HEIGHT;
        }
        final RecipeViewCache.RecipeEntry entry =
            recipes.get(RecipeViewOverlay.clamp(this.pageIndex, 0, recipes.size() - 1));
        final Recipe<?> recipe = entry.recipe();
        if (recipe == null) {
            return MAIN_PANEL_HEIGHT;
        }
        final ModdedRecipeRenderer renderer = ModdedRecipeRenderer.forRecipe(recipe);
        return renderer == null
            ? MAIN_PANEL_HEIGHT
            : Math.max(
                MAIN_PANEL_HEIGHT,
                78 + renderer.preferredContentHeight(recipe)
            );
    }

    /**
     * Reuses the overlay's last drawn panel in the wide layout so the browser stays where it was
     * over the inventory. Otherwise it sizes the panel to the width left after the main panel,
     * gaps, rail and margins, and snaps it to whole item columns through panelWidthFor.
     */
    private Rect itemPanel() {
        final Rect preserved = this.preservedItemPanel();
        if (preserved != null && !this.isNarrowLayout()) {
            return preserved;
        }
        final boolean narrow = this.isNarrowLayout();
        // Horizontal space the browser needs besides its grid: both margins plus 10 pixels, and in
        // the narrow layout the drawer handle strip. For example, narrow gives 12 + 10 + 13 = 35
        // and reserves 47 pixels in total; wide reserves 214 + 22 = 236, leaving 164 pixels on a
        // 400-pixel-wide screen.
        final int chrome = MARGIN * 2 + 10 + (narrow ? DRAWER_CONTROL_WIDTH : 0);
        final int reserved = narrow
            ? MARGIN * 2 + chrome
            : 214 + chrome;
        final int available = Math.max(1, this.width - reserved);
        final int panelWidth = RecipeViewBrowser.panelWidthFor(
            Math.min(RecipeViewBrowser.MAX_PANEL_WIDTH, available),
            RecipeViewConfig.ITEM_LIST_COLUMNS.get()
        );
        // The narrow drawer fills the screen height minus both margins and starts at the top
        // margin; the wide panel is capped at the main panel height and centered vertically.
        final int panelHeight = narrow
            ? Math.max(1, this.height - MARGIN * 2)
            : Math.min(MAIN_PANEL_HEIGHT, Math.max(1, this.height - MARGIN * 2));
        final int y = narrow ? MARGIN : (this.height - panelHeight) / 2;
        if (narrow) {
            if (this.itemPanelOnRight()) {
                return new Rect(
                    this.width - MARGIN - DRAWER_CONTROL_WIDTH - panelWidth,
                    y,
                    panelWidth,
                    panelHeight
                );
            }
            return new Rect(MARGIN + DRAWER_CONTROL_WIDTH, y, panelWidth, panelHeight);
        }

        // In the wide layout, main panel, gap, rail, gap and item panel form one row centered on
        // screen, and the item panel takes the left or right end of that row.
        final int totalWidth = MAIN_PANEL_WIDTH + PANEL_GAP
            + RecipeViewBrowser.CATEGORY_TAB + CATEGORY_GAP + panelWidth;
        final int startX = (this.width - totalWidth) / 2;
        final int x = this.itemPanelOnRight()
            ? startX + MAIN_PANEL_WIDTH + PANEL_GAP + RecipeViewBrowser.CATEGORY_TAB + CATEGORY_GAP
            : startX;
        return new Rect(x, y, panelWidth, panelHeight);
    }

    /**
     * With a remembered panel, the layout is narrow when the main panel, gaps and rail placed on
     * its inner side would reach into the margin. Without one, any screen narrower than 336 pixels
     * is narrow.
     */
    private boolean isNarrowLayout() {
        final Rect preserved = this.preservedItemPanel();
        // A remembered panel on the left needs the main panel to fit to its right, and one on the
        // right needs it to fit to its left; the narrow layout is used when that side runs into
        // the margin.
        if (preserved != null && !this.itemPanelOnRight()) {
            return preserved.right() + CATEGORY_GAP + RecipeViewBrowser.CATEGORY_TAB + PANEL_GAP + MAIN_PANEL_WIDTH
                > this.width - MARGIN;
        }
        if (preserved != null) {
            final int recipeX = preserved.x() - CATEGORY_GAP - RecipeViewBrowser.CATEGORY_TAB - PANEL_GAP
                - MAIN_PANEL_WIDTH;
            return recipeX < MARGIN;
        }
        return this.width < 336;
    }

    /**
     * With a remembered panel, its side is given by where its center lies. For example, on a
     * 400-pixel screen a panel at x 300 and 80 wide has its center at 340, which is at least 200,
     * so it is on the right. Without one, the configured position decides.
     */
    private boolean itemPanelOnRight() {
        final Rect preserved = this.preservedItemPanel();
        if (preserved != null) {
            return preserved.x() + preserved.width() / 2 >= this.width / 2;
        }
        return RecipeViewConfig.PANEL_POSITION.get()
            == RecipeViewConfig.PanelPosition.RIGHT;
    }

    private Rect categoryRail(final Rect panel) {
        // When the panel is the one the overlay last drew, reuse the rail it drew with it.
        final Rect preservedPanel = this.preservedItemPanel();
        final Rect preservedRail = this.browserOwner == null
            ? null
            : this.browserOwner.lastVisibleCategoryRail();
        if (
            preservedPanel != null
                && preservedRail != null
                && panel.x() == preservedPanel.x()
                && panel.y() == preservedPanel.y()
                && panel.width() == preservedPanel.width()
                && panel.height() == preservedPanel.height()
        ) {
            return preservedRail;
        }

        // Without a reusable rail, the rail sits on the panel's inner side, toward the main panel,
        // 2 pixels away, with a height derived from the panel height.
        final int x = this.itemPanelOnRight() ? panel.x() - CATEGORY_GAP - RecipeViewBrowser.CATEGORY_TAB : panel.right() + CATEGORY_GAP;
        return new Rect(
            x,
            panel.y(),
            RecipeViewBrowser.CATEGORY_TAB,
            RecipeViewBrowser.categoryRailHeight(panel.height())
        );
    }

    /**
     * The overlay's last drawn panel is reused only when it lies fully inside this screen and is
     * at least the browser's minimum width; otherwise layout falls back to config, for example
     * after a resize.
     */
    private Rect preservedItemPanel() {
        final Rect panel = this.browserOwner == null ? null : this.browserOwner.lastVisiblePanel();
        if (
            panel == null
                || panel.x() < 0
                || panel.y() < 0
                || panel.right() > this.width
                || panel.bottom() > this.height
                || panel.width() < RecipeViewBrowser.MIN_PANEL_WIDTH
        ) {
            // A remembered panel that does not fit this screen is ignored.
            return null;
        }
        return panel;
    }

    /**
     * Header strip 26 pixels tall inside the margins; tabs, content and buttons are all positioned
     * from it.
     */
    private Rect itemHeader(final Rect panel) {
        return new Rect(panel.x() + MARGIN, panel.y() + MARGIN, panel.width() - MARGIN * 2, 26);
    }

    /**
     * Two equal tabs share the inner width with a 2-pixel gap. On the 198-pixel panel the inner
     * width is 186, so each tab is (186 - 2) / 2 = 92 pixels and the uses tab starts 94 pixels in.
     */
    private Rect recipesTab(final Rect panel) {
        final int totalWidth = Math.max(2, panel.width() - MARGIN * 2);
        return new Rect(
            panel.x() + MARGIN,
            this.itemHeader(panel).bottom() + 2,
            Math.max(1, (totalWidth - 2) / 2),
            20
        );
    }

    private Rect usesTab(final Rect panel) {
        final Rect recipes = this.recipesTab(panel);
        return new Rect(
            recipes.right() + 2,
            recipes.y(),
            recipes.width(),
            recipes.height()
        );
    }

    /**
     * Content starts 2 pixels under the tabs, at panel top + 56, and is the panel height minus 78
     * tall. Its bottom is therefore 22 pixels above the panel bottom, 3 pixels above the 13-pixel
     * footer that sits at the bottom margin.
     */
    private Rect contentPanel(final Rect panel) {
        final Rect tabs = this.recipesTab(panel);
        return new Rect(
            panel.x() + MARGIN,
            tabs.bottom() + 2,
            panel.width() - MARGIN * 2,
            Math.max(1, panel.height() - 78)
        );
    }

    /**
     * The recipe card currently takes the whole content region.
     */
    private Rect recipeCard(final Rect region) {
        return region;
    }

    /**
     * The arrows sit in the footer row either side of the centered page label. On a 198-pixel
     * panel, previous covers 64 to 77 and next 121 to 134 pixels from the panel's left edge.
     */
    private Rect previousButton(final Rect panel) {
        return new Rect(
            panel.x() + panel.width() / 2 - 35,
            panel.bottom() - MARGIN - 13,
            13,
            13
        );
    }

    private Rect nextButton(final Rect panel) {
        return new Rect(
            panel.x() + panel.width() / 2 + 22,
            panel.bottom() - MARGIN - 13,
            13,
            13
        );
    }

    /**
     * Close button, 13 pixels square, 22 pixels in from the panel's right edge and centered in the
     * header: (26 - 13) / 2 = 6 pixels below its top.
     */
    private Rect closeButton(final Rect panel) {
        final Rect header = this.itemHeader(panel);
        return new Rect(
            panel.right() - MARGIN - 3 - 13,
            header.y() + (header.height() - 13) / 2,
            13,
            13
        );
    }

    /**
     * The favorite button is 2 pixels left of close, and the narrow items toggle is 2 pixels left
     * of favorite and 34 pixels wide. The toggle's position is computed from the favorite button
     * even when favorites are off.
     */
    private Rect favoriteButton(final Rect panel) {
        final Rect close = this.closeButton(panel);
        return new Rect(close.x() - 2 - 13, close.y(), 13, 13);
    }

    private Rect browserToggleButton(final Rect panel) {
        final Rect favorite = this.favoriteButton(panel);
        return new Rect(favorite.x() - 36, favorite.y(), 34, 13);
    }

    /**
     * The drawer handle sits in the strip itemPanel reserves on the screen-edge side of the
     * drawer, 2 pixels below its top.
     */
    private Rect drawerCloseButton(final Rect panel) {
        final int x = this.itemPanelOnRight()
            ? panel.right()
            : panel.x() - DRAWER_CONTROL_WIDTH;
        return new Rect(x, panel.y() + 2, DRAWER_CONTROL_WIDTH, DRAWER_CONTROL_WIDTH);
    }

    /**
     * Controls that can show a pressed state; the one hit by the last press is kept until the
     * button is released.
     */
    private enum PressedControl {
        NONE,
        CLOSE,
        FAVORITE,
        ITEMS,
        DRAWER,
        RECIPES_TAB,
        USES_TAB,
        PREVIOUS,
        NEXT,
        TRANSFER
    }

    /**
     * Cached header data for one recipe page: translated type title, station icon, right-aligned
     * metadata, and the presentation details used by the generic layouts and the footer.
     */
    private record RecipePageModel(
        String type,
        ItemStack station,
        String metadata,
        RecipeViewRecipePresentation.Details details
    ) {}

    /**
     * Feedback goes to the player's overlay message line; without a player nothing is shown.
     */
    private void displayTransferFeedback(final String message) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(message));
        }
    }

    private void clearMissing() {
        this.missingIngredientSlots = List.of();
        this.missingIngredients = List.of();
    }

    /**
     * Builds the missing-ingredient tooltip for a slot from the first missing entry with that slot
     * index. When no entry matches, or its display stack is empty, it falls back to the drawn
     * stack with a count of 1, and the name line is left out only when both stacks are empty.
     */
    private List<Component> missingTooltip(final int slotIndex, final ItemStack fallback) {
        final RecipeTransfer.MissingIngredient missing = this.missingIngredients.stream()
            .filter(entry -> entry.slotIndex() == slotIndex)
            .findFirst()
            .orElse(null);
        final ItemStack stack = missing == null || missing.displayStack().isEmpty()
            ? fallback
            : missing.displayStack();
        final int count = missing == null ? 1 : missing.count();
        final List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("gui.recipeview.missing_ingredient")
            .withStyle(ChatFormatting.RED));
        if (!stack.isEmpty()) {
            tooltip.add(Component.translatable("gui.recipeview.need", stack.getHoverName())
                .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("gui.recipeview.missing_count", count)
            .withStyle(ChatFormatting.DARK_RED));
        return tooltip;
    }
    /**
     * Resolves a translation key with arguments to plain text at once, for APIs that take a
     * String.
     */
    private static String text(final String key, final Object... arguments) {
        return Component.translatable(key, arguments).getString();
    }

    /**
     * Draws a 7-pixel plus from two 1-pixel bars crossing at the given point, spanning 3 pixels
     * either side of it.
     */
    private void drawPlus(
        final GuiGraphicsExtractor graphics,
        final int centerX,
        final int centerY,
        final int color
    ) {
        graphics.fill(centerX - 3, centerY, centerX + 4, centerY + 1, color);
        graphics.fill(centerX, centerY - 3, centerX + 1, centerY + 4, color);
    }

    /**
     * A transfer waiting for confirmation: the recipe to check in the grid, the menu watched by
     * identity, its state id before the request, the server request id (negative when there is
     * none), and the wall-clock deadline.
     */
    private record PendingTransfer(
        Recipe<?> recipe,
        AbstractContainerMenu menu,
        int initialStateId,
        int requestId,
        long deadlineMillis
    ) {}
    /**
     * Starts from the game's standard item tooltip and appends the mod name and registry id, each
     * only when its config option is on and the item has a cache entry.
     */
    private List<Component> tooltip(final ItemStack stack) {
        final List<Component> tooltip =
            new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), stack));
        final RecipeViewCache.ItemEntry entry = this.cache.itemEntry(stack);
        if (entry != null && RecipeViewConfig.SHOW_MOD_NAME_IN_TOOLTIP.get()) {
            tooltip.add(Component.literal(entry.modName()).withStyle(ChatFormatting.BLUE));
        }
        if (entry != null && RecipeViewConfig.SHOW_REGISTRY_ID.get()) {
            tooltip.add(Component.literal(entry.id().toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        return tooltip;
    }
}
