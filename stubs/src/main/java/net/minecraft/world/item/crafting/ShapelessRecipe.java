// Stand-in for the game's ShapelessRecipe: a set of ingredients matched in any grid position and order.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's class, this stub keeps no recipe group or crafting-book category, and its
 * serializer reads and writes Gson JSON directly where the game's uses codecs.
 */
public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;
    private final PlacementInfo placementInfo;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients = List.copyOf(ingredients);
        this.result = result.copy();
        this.placementInfo = PlacementInfo.create(this.ingredients);
    }

    @Override
    public RecipeSerializer<? extends ShapelessRecipe> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int index = 0; index < input.size(); index++) {
            if (!input.getItem(index).isEmpty()) stacks.add(input.getItem(index));
        }
        return stacks.size() == ingredients.size() && assign(stacks, new boolean[stacks.size()], 0);
    }

    /** Gives each ingredient (from index on) its own stack, backtracking when a choice leads nowhere. */
    private boolean assign(List<ItemStack> stacks, boolean[] used, int index) {
        if (index == ingredients.size()) return true;
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (used[slot] || !ingredients.get(index).test(stacks.get(slot))) continue;
            used[slot] = true;
            if (assign(stacks, used, index + 1)) return true;
            used[slot] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return placementInfo;
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(RecipeDisplay.of(result));
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe fromJson(JsonObject json) {
            List<Ingredient> ingredients = new ArrayList<>();
            for (JsonElement element : RecipeJson.member(json, "ingredients").getAsJsonArray()) ingredients.add(RecipeJson.ingredient(element));
            if (ingredients.isEmpty() || ingredients.size() > 9) throw new IllegalArgumentException("A shapeless recipe needs 1 to 9 ingredients");
            return new ShapelessRecipe(ingredients, RecipeJson.stack(RecipeJson.member(json, "result")));
        }

        @Override
        public JsonObject toJson(ShapelessRecipe recipe) {
            JsonArray ingredients = new JsonArray();
            recipe.ingredients.forEach(ingredient -> ingredients.add(RecipeJson.ingredient(ingredient)));
            JsonObject json = new JsonObject();
            json.add("ingredients", ingredients);
            json.add("result", RecipeJson.stack(recipe.result));
            return json;
        }
    }
}
