// Stand-in for the game's Ingredient: the items (or exact stacks) a recipe slot accepts; may come from an item tag.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> stacks;
    private final boolean exact;
    private final Identifier tag;

    private Ingredient(List<ItemStack> stacks, boolean exact, Identifier tag) {
        this.stacks = stacks;
        this.exact = exact;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items));
    }

    public static Ingredient of(Stream<? extends ItemLike> items) {
        return new Ingredient(stacksOf(items), false, null);
    }

    public static Ingredient ofStacks(List<ItemStack> stacks) {
        return new Ingredient(stacks.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList(), true, null);
    }

    /**
     * The tag's items are copied when this is called, so later changes to the tag are not seen;
     * the game's ingredient keeps the tag's holder set instead.
     */
    static Ingredient ofTag(Identifier tag) {
        List<Item> items = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, tag))) items.add(holder.value());
        return new Ingredient(stacksOf(items.stream()), false, tag);
    }

    private static List<ItemStack> stacksOf(Stream<? extends ItemLike> items) {
        Set<Item> distinct = new LinkedHashSet<>();
        items.forEach(item -> distinct.add(item.asItem()));
        return distinct.stream().map(item -> new ItemStack(item)).filter(stack -> !stack.isEmpty()).toList();
    }

    Identifier tag() {
        return tag;
    }

    public List<ItemStack> displayStacks() {
        return stacks.stream().map(ItemStack::copy).toList();
    }

    public Stream<Holder<Item>> items() {
        return stacks.stream().map(ItemStack::getItem).distinct().map(BuiltInRegistries.ITEM::wrapAsHolder);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        for (ItemStack choice : stacks) {
            if (exact ? ItemStack.isSameItemSameComponents(choice, stack) : stack.is(choice.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return stacks.isEmpty();
    }

    public static boolean testOptionalIngredient(Optional<Ingredient> ingredient, ItemStack stack) {
        return ingredient.map(value -> value.test(stack)).orElseGet(stack::isEmpty);
    }

    @Override
    public String toString() {
        return "Ingredient[" + (tag != null ? "#" + tag : stacks) + "]";
    }
}
