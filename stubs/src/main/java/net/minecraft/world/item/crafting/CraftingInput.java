// Stand-in for the game's CraftingInput: a width x height grid of stacks, row by row.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /**
     * The game's of first trims empty outer rows and columns; this one keeps the grid as it is
     * given.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Expected " + width * height + " items, got " + items.size());
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public ItemStack getItem(int x, int y) {
        return items.get(y * width + x);
    }

    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
