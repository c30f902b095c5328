// Stand-in for the game's AbstractCraftingMenu: a result slot and a crafting grid. handlePlacement returns the grid to
// the inventory, then moves one matching inventory item into each cell of the recipe (all or nothing), and shows the
// result of the recipe that matches the grid in the result slot.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

public abstract class AbstractCraftingMenu extends RecipeBookMenu {
    private final int width;
    private final int height;

    protected AbstractCraftingMenu(int containerId, int width, int height) {
        super(containerId);
        this.width = width;
        this.height = height;
    }

    protected void addGridSlots(int x, int y) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                addSlot(null, 0, x + col * 18, y + row * 18);
            }
        }
    }

    public Slot getResultSlot() {
        return slots.get(0);
    }

    public List<Slot> getInputGridSlots() {
        return slots.subList(1, 1 + width * height);
    }

    public int getGridWidth() {
        return width;
    }

    public int getGridHeight() {
        return height;
    }

    /**
     * useMaxItems is ignored and each cell gets one item, whereas Minecraft, when it is set, fills
     * the cells for as many crafts as the inventory allows.
     */
    @Override
    public PostPlaceAction handlePlacement(boolean useMaxItems, boolean isCreative, RecipeHolder<?> recipe,
            ServerLevel level, Inventory inventory) {
        Map<Integer, Ingredient> cells = cells(recipe.value());
        if (cells == null) {
            return PostPlaceAction.NOTHING;
        }
        for (Slot slot : getInputGridSlots()) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty() && !inventory.add(stack)) {
                updateResult(level);
                return PostPlaceAction.NOTHING;
            }
            slot.set(ItemStack.EMPTY);
        }
        // One unit per inventory item (at most one per cell per stack), matched to cells by augmenting paths.
        List<Ingredient> ingredients = new ArrayList<>(cells.values());
        List<Integer> units = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            for (int n = Math.min(inventory.getItem(i).getCount(), ingredients.size()); n > 0; n--) {
                units.add(i);
            }
        }
        int[] owner = new int[units.size()];
        Arrays.fill(owner, -1);
        for (int cell = 0; cell < ingredients.size(); cell++) {
            if (!assign(cell, ingredients, units, inventory, owner, new boolean[units.size()])) {
                updateResult(level);
                return PostPlaceAction.PLACE_GHOST_RECIPE;
            }
        }
        List<Integer> targets = new ArrayList<>(cells.keySet());
        for (int unit = 0; unit < units.size(); unit++) {
            if (owner[unit] >= 0) {
                ItemStack source = inventory.getItem(units.get(unit));
                getInputGridSlots().get(targets.get(owner[unit])).set(source.split(1));
                inventory.setItem(units.get(unit), source);
            }
        }
        updateResult(level);
        return PostPlaceAction.NOTHING;
    }

    // Grid index -> ingredient: a shaped recipe from the top-left, others in placement order; null if it cannot fit.
    private Map<Integer, Ingredient> cells(Recipe<?> recipe) {
        if (recipe.placementInfo().isImpossibleToPlace()) {
            return null;
        }
        Map<Integer, Ingredient> cells = new LinkedHashMap<>();
        if (recipe instanceof ShapedRecipe shaped) {
            if (shaped.getWidth() > width || shaped.getHeight() > height) {
                return null;
            }
            for (int row = 0; row < shaped.getHeight(); row++) {
                for (int col = 0; col < shaped.getWidth(); col++) {
                    int cell = row * width + col;
                    shaped.getIngredients().get(row * shaped.getWidth() + col).filter(i -> !i.isEmpty())
                        .ifPresent(i -> cells.put(cell, i));
                }
            }
            return cells;
        }
        for (Ingredient ingredient : recipe.placementInfo().ingredients()) {
            if (!ingredient.isEmpty()) {
                cells.put(cells.size(), ingredient);
            }
        }
        return cells.size() <= width * height ? cells : null;
    }

    private static boolean assign(int cell, List<Ingredient> ingredients, List<Integer> units, Inventory inventory,
            int[] owner, boolean[] seen) {
        for (int unit = 0; unit < units.size(); unit++) {
            if (seen[unit] || !ingredients.get(cell).test(inventory.getItem(units.get(unit)))) {
                continue;
            }
            seen[unit] = true;
            if (owner[unit] < 0 || assign(owner[unit], ingredients, units, inventory, owner, seen)) {
                owner[unit] = cell;
                return true;
            }
        }
        return false;
    }

    protected void updateResult(ServerLevel level) {
        CraftingInput input = CraftingInput.of(width, height, getInputGridSlots().stream().map(Slot::getItem).toList());
        ItemStack result = ItemStack.EMPTY;
        for (RecipeHolder<?> holder : level.getServer().getRecipeManager().getRecipes()) {
            if (holder.value() instanceof CraftingRecipe recipe && recipe.matches(input, level)) {
                result = recipe.assemble(input);
                break;
            }
        }
        getResultSlot().set(result);
    }
}
