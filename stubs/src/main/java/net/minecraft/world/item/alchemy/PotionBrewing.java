// Stand-in for the game's PotionBrewing (Minecraft): brewing rules. A potion mix turns a potion into another with an
// ingredient; a container mix moves a potion into another container (potion -> splash -> lingering).
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of());
    private final List<Mix<Holder<Potion>>> potionMixes;
    private final List<Mix<Item>> containerMixes;

    public PotionBrewing(List<Mix<Holder<Potion>>> potionMixes, List<Mix<Item>> containerMixes) {
        this.potionMixes = List.copyOf(potionMixes);
        this.containerMixes = List.copyOf(containerMixes);
    }

    /**
     * Holds only these nine potion mixes and two container mixes, far fewer than the game's
     * brewing rules, and takes no feature flags, unlike the game's bootstrap.
     */
    public static PotionBrewing bootstrap() {
        return new PotionBrewing(List.of(
            new Mix<>(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD),
            new Mix<>(Potions.WATER, Items.REDSTONE, Potions.MUNDANE),
            new Mix<>(Potions.WATER, Items.GLOWSTONE_DUST, Potions.THICK),
            new Mix<>(Potions.WATER, Items.FERMENTED_SPIDER_EYE, Potions.WEAKNESS),
            new Mix<>(Potions.AWKWARD, Items.SUGAR, Potions.SWIFTNESS),
            new Mix<>(Potions.SWIFTNESS, Items.REDSTONE, Potions.LONG_SWIFTNESS),
            new Mix<>(Potions.AWKWARD, Items.BLAZE_POWDER, Potions.STRENGTH),
            new Mix<>(Potions.AWKWARD, Items.GOLDEN_CARROT, Potions.NIGHT_VISION),
            new Mix<>(Potions.AWKWARD, Items.SPIDER_EYE, Potions.POISON)), List.of(
            new Mix<>(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION),
            new Mix<>(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION)));
    }

    public boolean isPotionIngredient(ItemStack stack) {
        return potionMixes.stream().anyMatch(mix -> stack.is(mix.ingredient()));
    }

    public boolean isContainerIngredient(ItemStack stack) {
        return containerMixes.stream().anyMatch(mix -> stack.is(mix.ingredient()));
    }

    public boolean isIngredient(ItemStack stack) {
        return isPotionIngredient(stack) || isContainerIngredient(stack);
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return !result(ingredient, input).isEmpty();
    }

    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        ItemStack output = result(ingredient, input);
        return output.isEmpty() ? input.copy() : output;
    }

    private ItemStack result(ItemStack ingredient, ItemStack input) {
        PotionContents contents = input.get(DataComponents.POTION_CONTENTS);
        Optional<Holder<Potion>> potion = contents == null ? Optional.empty() : contents.potion();
        if (potion.isEmpty() || containerMixes.stream().noneMatch(mix -> input.is(mix.from()) || input.is(mix.to()))) {
            return ItemStack.EMPTY;
        }
        for (Mix<Item> mix : containerMixes) {
            if (input.is(mix.from()) && ingredient.is(mix.ingredient())) {
                return PotionContents.createItemStack(mix.to(), potion.get());
            }
        }
        for (Mix<Holder<Potion>> mix : potionMixes) {
            if (mix.from().value() == potion.get().value() && ingredient.is(mix.ingredient())) {
                return PotionContents.createItemStack(input.getItem(), mix.to());
            }
        }
        return ItemStack.EMPTY;
    }

    public record Mix<T>(T from, Item ingredient, T to) {
    }
}
