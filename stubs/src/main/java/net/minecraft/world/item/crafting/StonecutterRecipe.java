// Stand-in for the game's StonecutterRecipe: one ingredient cut into a result stack.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public class StonecutterRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;

    /**
     * Takes no recipe group, unlike the game's stonecutter recipe.
     */
    public StonecutterRecipe(Ingredient ingredient, ItemStack result) {
        this.ingredient = ingredient;
        this.result = result.copy();
    }

    @Override
    public RecipeType<StonecutterRecipe> getType() {
        return RecipeType.STONECUTTING;
    }

    @Override
    public RecipeSerializer<StonecutterRecipe> getSerializer() {
        return RecipeSerializer.STONECUTTER;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(List.of(ingredient));
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(RecipeDisplay.of(result));
    }

    /**
     * Reads and writes Gson JSON directly, where the game's serializer uses codecs.
     */
    public static class Serializer implements RecipeSerializer<StonecutterRecipe> {
        @Override
        public StonecutterRecipe fromJson(JsonObject json) {
            return new StonecutterRecipe(RecipeJson.ingredient(RecipeJson.member(json, "ingredient")),
                    RecipeJson.stack(RecipeJson.member(json, "result")));
        }

        @Override
        public JsonObject toJson(StonecutterRecipe recipe) {
            JsonObject json = new JsonObject();
            json.add("ingredient", RecipeJson.ingredient(recipe.ingredient));
            json.add("result", RecipeJson.stack(recipe.result));
            return json;
        }
    }
}
