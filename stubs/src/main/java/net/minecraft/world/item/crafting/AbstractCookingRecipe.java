// Stand-in for the game's AbstractCookingRecipe: one ingredient cooked into a result, with experience and cooking time.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result.copy();
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(List.of(ingredient));
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(RecipeDisplay.of(result));
    }

    public interface Factory<T extends AbstractCookingRecipe> {
        T create(Ingredient ingredient, ItemStack result, float experience, int cookingTime);
    }

    /** JSON: "ingredient", "result", "experience" (default 0), "cookingtime" (default per kind). */
    public static class Serializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T> {
        private final Factory<T> factory;
        private final int defaultCookingTime;

        public Serializer(Factory<T> factory, int defaultCookingTime) {
            this.factory = factory;
            this.defaultCookingTime = defaultCookingTime;
        }

        /**
         * The game's recipe serializers work through codecs and stream codecs, not JSON read and
         * write methods, and its cooking recipes also keep a group and a category, which this stub
         * leaves out.
         */
        @Override
        public T fromJson(JsonObject json) {
            float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
            int cookingTime = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : defaultCookingTime;
            return factory.create(RecipeJson.ingredient(RecipeJson.member(json, "ingredient")),
                    RecipeJson.stack(RecipeJson.member(json, "result")), experience, cookingTime);
        }

        @Override
        public JsonObject toJson(T recipe) {
            AbstractCookingRecipe cooking = recipe;
            JsonObject json = new JsonObject();
            json.add("ingredient", RecipeJson.ingredient(cooking.ingredient));
            json.add("result", RecipeJson.stack(cooking.result));
            json.addProperty("experience", cooking.experience);
            json.addProperty("cookingtime", cooking.cookingTime);
            return json;
        }
    }
}
