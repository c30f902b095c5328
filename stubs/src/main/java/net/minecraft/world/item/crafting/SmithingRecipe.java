// Stand-in for the game's SmithingRecipe: a smithing table recipe over an optional template, a base and an optional addition.
package net.minecraft.world.item.crafting;

import java.util.Optional;

import net.minecraft.world.level.Level;

public interface SmithingRecipe extends Recipe<SmithingRecipeInput> {
    Optional<Ingredient> templateIngredient();

    Ingredient baseIngredient();

    Optional<Ingredient> additionIngredient();

    @Override
    default RecipeType<? extends Recipe<SmithingRecipeInput>> getType() {
        return RecipeType.SMITHING;
    }

    @Override
    default boolean matches(SmithingRecipeInput input, Level level) {
        return Ingredient.testOptionalIngredient(templateIngredient(), input.template())
                && baseIngredient().test(input.base())
                && Ingredient.testOptionalIngredient(additionIngredient(), input.addition());
    }
}
