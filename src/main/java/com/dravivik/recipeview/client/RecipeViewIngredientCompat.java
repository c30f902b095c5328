package com.dravivik.recipeview.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Ingredient helpers: an EMPTY placeholder for empty recipe cells, display stacks as arrays, and
 * ingredients built from exact stacks (components kept) or from an item tag.
 */
final class RecipeViewIngredientCompat {
    /** Accepts nothing and displays nothing; Ingredient.isEmpty() is true for it as well. */
    static final Ingredient EMPTY = Ingredient.of();

    private static final ItemStack[] NO_STACKS = new ItemStack[0];

    private RecipeViewIngredientCompat() {
    }

    /** The display stacks in the ingredient's own stable order, as fresh copies; empty stacks are dropped. */
    static ItemStack[] stacks(Ingredient ingredient) {
        if (ingredient == null || ingredient == EMPTY || ingredient.isEmpty()) return NO_STACKS;
        return ingredient.displayStacks().stream()
                .filter(stack -> stack != null && !stack.isEmpty())
                .toArray(ItemStack[]::new);
    }

    static boolean isEmpty(Ingredient ingredient) {
        return ingredient == null || ingredient.isEmpty();
    }

    static Ingredient ofStack(ItemStack stack) {
        return stack == null || stack.isEmpty() ? EMPTY : Ingredient.ofStacks(List.of(stack.copy()));
    }

    /** Displays the stacks in list order; empty stacks are skipped. */
    static Ingredient ofStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        if (stacks != null) {
            for (ItemStack stack : stacks) {
                if (stack != null && !stack.isEmpty()) copies.add(stack.copy());
            }
        }
        return copies.isEmpty() ? EMPTY : Ingredient.ofStacks(copies);
    }

    /** Empty when the tag is unknown to the item registry or has no items. */
    static Optional<Ingredient> ofTag(TagKey<Item> tag) {
        if (tag == null) return Optional.empty();
        List<Item> items = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) items.add(holder.value());
        return items.isEmpty() ? Optional.empty() : Optional.of(Ingredient.of(items.stream()));
    }
}
