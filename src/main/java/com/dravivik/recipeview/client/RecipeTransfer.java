/*
 * Checks whether a crafting recipe can be placed into the open player inventory or crafting table
 * grid, and sends the placement if it can. check runs a fixed series of gates and returns the
 * first failure: player, recipe type, known grid, menu still valid, empty cursor, size fit,
 * ingredient layout, ingredient matching, room to clear the grid, and recipe book or server
 * support. transfer runs check again, then sends either a RecipeView request with a fresh id or a
 * vanilla recipe-book placement. Matching splits stacks into one-item source units and pairs them
 * with ingredients by augmenting paths. Unmatched ingredients are reported by their display slot.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.network.RecipeTransferRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

final class RecipeTransfer {
  /**
   * Pre-incremented before each RecipeView request, so the first id sent is 1. TransferResult uses
   * -1 to mean no request id.
   */
  private static int nextRequestId;

  private RecipeTransfer() {
  }

  /**
   * True only while a player exists, the open menu is an InventoryMenu or CraftingMenu, and that
   * menu is still valid for the player.
   */
  static boolean supportsCurrentMenu() {
    var player = Minecraft.getInstance().player;
    return player != null && gridFor(player.containerMenu) != null && player.containerMenu.stillValid(player);
  }

  static TransferResult check(Recipe<?> recipe) {
    var minecraft = Minecraft.getInstance();
    var player = minecraft.player;
    if (player == null) {
      return TransferResult.fail("No player inventory available.");
    }
    if (recipe.getType() != RecipeType.CRAFTING) {
      return TransferResult.fail("Recipe transfer only supports crafting recipes.");
    }

    AbstractContainerMenu menu = player.containerMenu;
    Grid grid = gridFor(menu);
    if (grid == null) {
      return TransferResult.fail("Open your inventory or a crafting table first.");
    }
    if (!menu.stillValid(player)) {
      return TransferResult.fail("Move closer to the crafting table.");
    }
    if (!menu.getCarried().isEmpty()) {
      return TransferResult.fail("Place the item on your cursor first.");
    }

    RecipeSize recipeSize = recipeSize(recipe);
    // Size gate. A shapeless recipe with 5 ingredients has a footprint of 3x2, so it fails in the
    // 2x2 inventory grid. The inventory menu then gets the more specific hint to open a crafting
    // table.
    if (recipeSize.width > grid.width
        || recipeSize.height > grid.height
        || recipeSize.ingredientCount > grid.width * grid.height) {
      if (menu instanceof InventoryMenu) {
        return TransferResult.fail("Open a Crafting Table.");
      }
      return TransferResult.fail("This recipe cannot fit in the current crafting grid.");
    }

    List<PlacedIngredient> gridIngredients = gridIngredients(recipe, grid.width, grid.height);
    if (gridIngredients.isEmpty()) {
      return TransferResult.fail("This recipe cannot be transferred automatically.");
    }

    // Runs only after the size gate, so every placed ingredient has a target slot that exists in
    // the grid.
    Plan plan = plan(menu, grid, gridIngredients);
    if (!plan.success) {
      return TransferResult.fail("Missing ingredients.", plan.missingSlots, plan.missingIngredients);
    }

    // Creative players skip the space check; all other players need room for whatever the grid
    // currently holds.
    if (!player.isCreative() && !canClearGrid(player, menu, grid)) {
      return TransferResult.fail("Make inventory space to clear the crafting grid.");
    }

    RecipeDisplayId displayId = RecipeViewCache.recipeDisplayId(recipe);
    // A recipe the player's recipe book does not list can only be sent through RecipeView's own
    // request, so that path must be available.
    if (!isKnownToRecipeBook(player, displayId) && !canSendRecipeViewTransfer()) {
      return TransferResult.fail("RecipeView must also be installed on the server to transfer undiscovered recipes.");
    }
    return TransferResult.success("Ready to transfer.");
  }

  static TransferResult transfer(Recipe<?> recipe) {
    TransferResult readiness = check(recipe);
    if (!readiness.success()) {
      return readiness;
    }

    var minecraft = Minecraft.getInstance();
    var player = minecraft.player;
    if (player == null || minecraft.gameMode == null) {
      return TransferResult.fail("No player inventory available.");
    }

    // When the server side supports it, the RecipeView request is preferred over the vanilla
    // recipe-book placement.
    if (canSendRecipeViewTransfer()) {
      var recipeId = RecipeViewCache.recipeId(recipe);
      if (recipeId == null) {
        return TransferResult.fail("Recipe identifier is unavailable.");
      }
      int requestId = ++nextRequestId;
      RecipeViewClientNetwork.send(new RecipeTransferRequest(
          requestId,
          player.containerMenu.containerId,
          recipeId));
      // Only this path returns a real request id. RecipeTransferClientState keeps server statuses
      // in a map keyed by request ids of this kind.
      return TransferResult.sent("Recipe placement sent.", requestId);
    }

    RecipeDisplayId displayId = RecipeViewCache.recipeDisplayId(recipe);
    if (displayId == null) {
      return TransferResult.fail("This recipe is not available in the vanilla recipe book.");
    }
    minecraft.gameMode.handlePlaceRecipe(player.containerMenu.containerId, displayId, false);
    return TransferResult.success("Recipe placement sent.");
  }

  /**
   * Checks each non-empty ingredient against the item now in its target grid slot. Extra items in
   * slots the recipe does not use do not make this return false.
   */
  static boolean recipeMatches(AbstractContainerMenu menu, Recipe<?> recipe) {
    if (!(menu instanceof RecipeBookMenu)) {
      return false;
    }
    Grid grid = gridFor(menu);
    if (grid == null) {
      return false;
    }
    List<PlacedIngredient> ingredients = gridIngredients(recipe, grid.width, grid.height);
    if (ingredients.isEmpty()) {
      return false;
    }
    for (PlacedIngredient ingredient : ingredients) {
      // targetSlot indexes the grid's slot list; this converts it to the menu's own slot number.
      int menuSlot = grid.slots.get(ingredient.targetSlot());
      if (!ingredient.ingredient().test(menu.getSlot(menuSlot).getItem())) {
        return false;
      }
    }
    return true;
  }

  private static boolean canSendRecipeViewTransfer() {
    return Minecraft.getInstance().getConnection() != null && RecipeViewClientNetwork.canTransfer();
  }

  /**
   * A null display id counts as unknown. Otherwise every recipe-book collection is searched for an
   * entry with that id.
   */
  private static boolean isKnownToRecipeBook(LocalPlayer player, RecipeDisplayId displayId) {
    return displayId != null
        && player.getRecipeBook().getCollections().stream()
            .flatMap(collection -> collection.getRecipes().stream())
            .anyMatch(entry -> entry.id().equals(displayId));
  }

  /**
   * Returns an empty list, not an error, when there is no player, the menu has no known grid, or
   * the recipe is not a crafting recipe. gridFor(null) returns null because the instanceof checks
   * fail.
   */
  static List<Integer> missingIngredientSlots(Recipe<?> recipe) {
    var menu = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.containerMenu;
    Grid grid = gridFor(menu);
    if (menu == null || grid == null || recipe.getType() != RecipeType.CRAFTING) {
      return List.of();
    }
    return plan(menu, grid, gridIngredients(recipe, grid.width, grid.height)).missingSlots;
  }

  /**
   * Ingredients with the fewest matching source units are assigned first, and ties go by display
   * slot. Each search then gets a fresh visited array. Example: ingredient A matches only plank
   * units, B matches planks or sticks, and there is one plank and one stick. A is assigned first
   * and takes the plank. B then finds the stick, so both are placed.
   */
  private static Plan plan(AbstractContainerMenu menu, Grid grid, List<PlacedIngredient> ingredients) {
    List<SourceUnit> sourceUnits = sourceUnits(menu, grid, ingredients.size());
    List<Integer> assignmentOrder = new ArrayList<>();
    for (int i = 0; i < ingredients.size(); i++) {
      assignmentOrder.add(i);
    }
    assignmentOrder.sort(Comparator
        .comparingInt((Integer index) -> matchingSourceCount(ingredients.get(index).ingredient(), sourceUnits))
        .thenComparingInt(index -> ingredients.get(index).displaySlot()));
    // Both arrays use -1 for unassigned. They hold the source-to-ingredient and
    // ingredient-to-source links built by assignIngredient.
    int[] sourceAssignments = new int[sourceUnits.size()];
    int[] ingredientAssignments = new int[ingredients.size()];
    Arrays.fill(sourceAssignments, -1);
    Arrays.fill(ingredientAssignments, -1);
    for (int ingredientIndex : assignmentOrder) {
      boolean[] visitedSources = new boolean[sourceUnits.size()];
      assignIngredient(ingredientIndex, ingredients, sourceUnits, sourceAssignments, ingredientAssignments, visitedSources);
    }

    List<Integer> missing = new ArrayList<>();
    List<MissingIngredient> missingIngredients = new ArrayList<>();
    for (int i = 0; i < ingredients.size(); i++) {
      if (ingredientAssignments[i] < 0) {
        PlacedIngredient placed = ingredients.get(i);
        missing.add(placed.displaySlot());
        // Each unmatched ingredient is reported with count 1, since every placed ingredient needs
        // one item.
        missingIngredients.add(new MissingIngredient(placed.displaySlot(), displayStack(placed.ingredient()), 1));
      }
    }
    return new Plan(missing.isEmpty(), missing, missingIngredients);
  }

  /**
   * Shows the first stack the ingredient accepts, reduced to a count of 1. When it accepts none,
   * EMPTY is shown.
   */
  private static net.minecraft.world.item.ItemStack displayStack(Ingredient ingredient) {
    var stacks = RecipeViewIngredientCompat.stacks(ingredient);
    return stacks.length == 0 ? net.minecraft.world.item.ItemStack.EMPTY : stacks[0].copyWithCount(1);
  }

  /**
   * Turns each item into its own source unit. Inventory slots come first and grid slots last, so
   * the scan in assignIngredient reaches inventory items first. Items already in the grid still
   * count as available.
   */
  private static List<SourceUnit> sourceUnits(AbstractContainerMenu menu, Grid grid, int ingredientCount) {
    List<SourceUnit> sources = new ArrayList<>();
    List<Integer> sourceSlots = new ArrayList<>(grid.inventorySlots.size() + grid.slots.size());
    sourceSlots.addAll(grid.inventorySlots);
    sourceSlots.addAll(grid.slots);
    for (int slotIndex : sourceSlots) {
      Slot slot = menu.getSlot(slotIndex);
      var stack = slot.getItem();
      if (stack.isEmpty()) {
        continue;
      }
      // No recipe can use more items from one slot than it has ingredients. Example: 64 sticks
      // with 2 ingredients gives only 2 units.
      int usableCount = Math.min(stack.getCount(), ingredientCount);
      for (int count = 0; count < usableCount; count++) {
        sources.add(new SourceUnit(slotIndex, stack));
      }
    }
    return sources;
  }

  /**
   * What a grid stack cannot top up in an existing inventory stack needs an empty slot. Grid
   * stacks of the same item share one staged slot while their total fits the max stack size.
   */
  private static boolean canClearGrid(LocalPlayer player, AbstractContainerMenu menu, Grid grid) {
    // Counts empty slots in the player's main inventory. Each staged stack that cannot merge needs
    // one of these.
    int freeSlots = 0;
    for (int slot = 0; slot < net.minecraft.world.entity.player.Inventory.INVENTORY_SIZE; slot++) {
      var inventoryStack = player.getInventory().getItem(slot);
      if (inventoryStack.isEmpty()) {
        freeSlots++;
      }
    }

    List<net.minecraft.world.item.ItemStack> stagedStacks = new ArrayList<>();
    for (int slotIndex : grid.slots) {
      var gridStack = menu.getSlot(slotIndex).getItem().copy();
      // getSlotWithRemainingSpace returns -1 when no partial stack exists. Only the one partial
      // stack it returns is topped up.
      int partialSlot = gridStack.isEmpty() ? -1 : player.getInventory().getSlotWithRemainingSpace(gridStack);
      if (partialSlot != -1) {
        var partial = player.getInventory().getItem(partialSlot);
        // Example: 10 planks in a grid slot and 60 of 64 planks in the inventory. The grid stack
        // shrinks by 4, leaving 6 to stage.
        gridStack.shrink(partial.getMaxStackSize() - partial.getCount());
      }
      if (gridStack.isEmpty()) {
        continue;
      }
      // A leftover merges into an earlier staged stack of the same item if the combined count
      // still fits. Two grid stacks of 20 planks share one free slot; 40 and 40 need two.
      for (var staged : stagedStacks) {
        if (net.minecraft.world.item.ItemStack.isSameItem(staged, gridStack)
            && staged.getCount() < staged.getMaxStackSize()
            && staged.getCount() + gridStack.getCount() <= staged.getMaxStackSize()) {
          staged.grow(gridStack.getCount());
          gridStack.setCount(0);
          break;
        }
      }
      if (!gridStack.isEmpty()) {
        // A new staged stack would need one more empty slot than the inventory has, so the grid
        // cannot be cleared.
        if (stagedStacks.size() >= freeSlots) {
          return false;
        }
        stagedStacks.add(gridStack);
      }
    }
    return true;
  }

  /**
   * Counts matching units, not slots, so an ingredient matched by a large stack ranks as less
   * constrained than one matched by a single item.
   */
  private static int matchingSourceCount(Ingredient ingredient, List<SourceUnit> sources) {
    int count = 0;
    for (SourceUnit source : sources) {
      if (ingredient.test(source.stack())) {
        count++;
      }
    }
    return count;
  }

  // Augmenting-path matching: a source already taken may be reassigned if its ingredient finds another source.
  private static boolean assignIngredient(
      int ingredientIndex,
      List<PlacedIngredient> ingredients,
      List<SourceUnit> sources,
      int[] sourceAssignments,
      int[] ingredientAssignments,
      boolean[] visitedSources) {
    // Returns true once this ingredient holds a source, possibly after moving earlier ingredients
    // to other sources along the way.
    var ingredient = ingredients.get(ingredientIndex).ingredient();
    for (int sourceIndex = 0; sourceIndex < sources.size(); sourceIndex++) {
      if (visitedSources[sourceIndex] || !ingredient.test(sources.get(sourceIndex).stack())) {
        continue;
      }
      // The source is marked visited before recursing, so each search visits each source at most
      // once and cannot loop back to it.
      visitedSources[sourceIndex] = true;
      int displacedIngredient = sourceAssignments[sourceIndex];
      // A free source is taken at once. A taken source is taken only if its current ingredient can
      // be moved to another unvisited source.
      if (displacedIngredient < 0
          || assignIngredient(
              displacedIngredient,
              ingredients,
              sources,
              sourceAssignments,
              ingredientAssignments,
              visitedSources)) {
        sourceAssignments[sourceIndex] = ingredientIndex;
        ingredientAssignments[ingredientIndex] = sourceIndex;
        return true;
      }
    }
    return false;
  }

  /**
   * Shaped recipes keep their pattern: the target index uses the grid width, and the display index
   * uses a 3-wide layout. In a 2x2 grid, row 1 column 0 gives target 2 and display 3. Shapeless
   * ingredients are packed into consecutive target slots. Both kinds return an empty list when
   * they do not fit, and the result is also empty when every ingredient is empty.
   */
  private static List<PlacedIngredient> gridIngredients(Recipe<?> recipe, int gridWidth, int gridHeight) {
    if (recipe instanceof ShapedRecipe shaped) {
      if (shaped.getWidth() > gridWidth || shaped.getHeight() > gridHeight) {
        return List.of();
      }
      List<PlacedIngredient> ingredients = new ArrayList<>();
      for (int row = 0; row < shaped.getHeight(); row++) {
        for (int col = 0; col < shaped.getWidth(); col++) {
          Ingredient ingredient = shaped.getIngredients().get(row * shaped.getWidth() + col)
              .orElse(RecipeViewIngredientCompat.EMPTY);
          if (!RecipeViewIngredientCompat.isEmpty(ingredient)) {
            ingredients.add(new PlacedIngredient(row * gridWidth + col, row * 3 + col, ingredient));
          }
        }
      }
      return ingredients;
    }

    List<PlacedIngredient> ingredients = new ArrayList<>();
    int targetSlot = 0;
    List<Ingredient> recipeIngredients = recipe.placementInfo().ingredients();
    for (int displaySlot = 0; displaySlot < recipeIngredients.size(); displaySlot++) {
      Ingredient ingredient = recipeIngredients.get(displaySlot);
      if (!RecipeViewIngredientCompat.isEmpty(ingredient)) {
        ingredients.add(new PlacedIngredient(targetSlot++, displaySlot, ingredient));
      }
    }
    return ingredients.size() <= gridWidth * gridHeight ? ingredients : List.of();
  }

  private static RecipeSize recipeSize(Recipe<?> recipe) {
    // For shaped recipes, the count includes only the pattern cells that hold an ingredient.
    if (recipe instanceof ShapedRecipe shaped) {
      return new RecipeSize(
          shaped.getWidth(),
          shaped.getHeight(),
          (int) shaped.getIngredients().stream().flatMap(java.util.Optional::stream).count());
    }
    // Shapeless footprint. Up to 4 ingredients use 2 columns, and more use 3. Counts of 3 and 4
    // give 2x2, 5 gives 3x2, and 0 gives 1x1 because the width and height are clamped to at least
    // 1.
    int count = nonEmptyIngredients(recipe.placementInfo().ingredients());
    int width = Math.min(3, Math.max(1, count));
    int height = (int) Math.ceil(count / 3.0D);
    if (count <= 4) {
      width = Math.min(2, Math.max(1, count));
      height = (int) Math.ceil(count / 2.0D);
    }
    return new RecipeSize(width, Math.max(1, height), count);
  }

  private static int nonEmptyIngredients(List<Ingredient> ingredients) {
    int count = 0;
    for (Ingredient ingredient : ingredients) {
      if (!RecipeViewIngredientCompat.isEmpty(ingredient)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Menu slot numbers for the crafting grid and for the main inventory plus hotbar, leaving out
   * slot 0, the crafting result. In the inventory menu the armour slots 5 to 8 are also left out.
   * Any other menu has no grid.
   */
  private static Grid gridFor(AbstractContainerMenu menu) {
    if (menu instanceof InventoryMenu) {
      return new Grid(2, 2, List.of(1, 2, 3, 4), range(9, 44));
    }
    if (menu instanceof CraftingMenu) {
      return new Grid(3, 3, range(1, 9), range(10, 45));
    }
    return null;
  }

  /**
   * Both ends are included: range(1, 9) holds nine slots.
   */
  private static List<Integer> range(int startInclusive, int endInclusive) {
    List<Integer> slots = new ArrayList<>();
    for (int i = startInclusive; i <= endInclusive; i++) {
      slots.add(i);
    }
    return slots;
  }

  private record Grid(int width, int height, List<Integer> slots, List<Integer> inventorySlots) {
  }

  private record RecipeSize(int width, int height, int ingredientCount) {
  }

  /**
   * targetSlot indexes Grid.slots. displaySlot is the position shown to the player and is the
   * number used when reporting missing ingredients.
   */
  private record PlacedIngredient(int targetSlot, int displaySlot, Ingredient ingredient) {
  }

  /**
   * Several units can share the same slot and stack reference; each stands for one item.
   */
  private record SourceUnit(int slotIndex, net.minecraft.world.item.ItemStack stack) {
  }

  private record Plan(boolean success, List<Integer> missingSlots, List<MissingIngredient> missingIngredients) {
  }

  /**
   * requestId stays -1 except for results built by sent.
   */
  record TransferResult(
      boolean success,
      String message,
      List<Integer> missingSlots,
      List<MissingIngredient> missingIngredients,
      int requestId) {
    static TransferResult success(String message) {
      return new TransferResult(true, message, List.of(), List.of(), -1);
    }

    static TransferResult sent(String message, int requestId) {
      return new TransferResult(true, message, List.of(), List.of(), requestId);
    }

    static TransferResult fail(String message) {
      return new TransferResult(false, message, List.of(), List.of(), -1);
    }

    static TransferResult fail(String message, List<Integer> missingSlots) {
      return new TransferResult(false, message, missingSlots, List.of(), -1);
    }

    static TransferResult fail(
        String message,
        List<Integer> missingSlots,
        List<MissingIngredient> missingIngredients) {
      return new TransferResult(false, message, missingSlots, missingIngredients, -1);
    }
  }

  record MissingIngredient(int slotIndex, net.minecraft.world.item.ItemStack displayStack, int count) {
  }
}
