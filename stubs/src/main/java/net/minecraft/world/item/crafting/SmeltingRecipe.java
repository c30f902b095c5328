// Stand-in for the game's SmeltingRecipe: a cooking recipe of the furnace.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    /**
     * Takes no group or cooking-book category, unlike the game's constructor.
     */
    public SmeltingRecipe(Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }
}
