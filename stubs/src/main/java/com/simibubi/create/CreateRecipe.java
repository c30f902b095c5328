// Stand-in for Create's processing and assembly recipes (not its code): one plain recipe class for every Create
// type here but mechanical crafting (MechanicalCraftingRecipe), exposing item and fluid inputs/outputs, and for
// sequenced assembly the base item, steps and loops, under the names the recipe viewer reads. JSON: "ingredients", "fluid_ingredients", "results", "fluid_results",
// "ingredient", "sequence" (step recipes with their own "type"), "loops"; absent parts are empty.
package com.simibubi.create;

import com.google.gson.JsonObject;
import io.github.fabricators_of_create.porting_lib.fluids.FluidStack;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeJson;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class CreateRecipe implements Recipe<RecipeInput> {
    private final RecipeType<CreateRecipe> type;
    private final RecipeSerializer<CreateRecipe> serializer;
    private final List<Ingredient> ingredients;
    private final List<FluidStack> fluidIngredients;
    private final List<ItemStack> results;
    private final List<FluidStack> fluidResults;
    private final Ingredient ingredient;
    private final List<Step> sequence;
    private final int loops;

    // One step of a sequenced assembly: the recipe applied to the item in progress.
    public record Step(CreateRecipe recipe) {
        public CreateRecipe getRecipe() {
            return recipe;
        }
    }

    private CreateRecipe(RecipeType<CreateRecipe> type, RecipeSerializer<CreateRecipe> serializer, JsonObject json) {
        this.type = type;
        this.serializer = serializer;
        ingredients = RecipeJson.list(json, "ingredients", RecipeJson::ingredient);
        fluidIngredients = RecipeJson.list(json, "fluid_ingredients", element -> FluidStack.fromJson(element.getAsJsonObject()));
        results = RecipeJson.list(json, "results", RecipeJson::stack);
        fluidResults = RecipeJson.list(json, "fluid_results", element -> FluidStack.fromJson(element.getAsJsonObject()));
        ingredient = json.has("ingredient") ? RecipeJson.ingredient(json.get("ingredient")) : null;
        sequence = RecipeJson.list(json, "sequence", element -> new Step(step(element.getAsJsonObject())));
        loops = json.has("loops") ? json.get("loops").getAsInt() : 1;
    }

    static RecipeSerializer<CreateRecipe> serializer(RecipeType<CreateRecipe> type) {
        return new RecipeSerializer<>() {
            @Override
            public CreateRecipe fromJson(JsonObject json) {
                return new CreateRecipe(type, this, json);
            }

            @Override
            public JsonObject toJson(CreateRecipe recipe) {
                return recipe.toJson();
            }
        };
    }

    // A step is a recipe of another Create type, read by that type's serializer.
    private static CreateRecipe step(JsonObject json) {
        Identifier id = Identifier.parse(json.get("type").getAsString());
        RecipeSerializer<?> stepSerializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(id);
        if (!(stepSerializer != null && stepSerializer.fromJson(json) instanceof CreateRecipe step)) {
            throw new IllegalArgumentException("Not a Create recipe type for a step: " + id);
        }
        return step;
    }

    private JsonObject toJson() {
        JsonObject json = new JsonObject();
        RecipeJson.write(json, "ingredients", ingredients, RecipeJson::ingredient);
        RecipeJson.write(json, "fluid_ingredients", fluidIngredients, FluidStack::toJson);
        RecipeJson.write(json, "results", results, RecipeJson::stack);
        RecipeJson.write(json, "fluid_results", fluidResults, FluidStack::toJson);
        if (ingredient != null) {
            json.add("ingredient", RecipeJson.ingredient(ingredient));
        }
        RecipeJson.write(json, "sequence", sequence, step -> {
            JsonObject stepJson = step.recipe().toJson();
            stepJson.addProperty("type",
                String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(step.recipe().serializer)));
            return stepJson;
        });
        if (!sequence.isEmpty()) {
            json.addProperty("loops", loops);
        }
        return json;
    }

    @Override
    public RecipeType<CreateRecipe> getType() {
        return type;
    }

    @Override
    public RecipeSerializer<CreateRecipe> getSerializer() {
        return serializer;
    }

    // Lets the steps' extra items count as uses of a sequenced assembly.
    @Override
    public PlacementInfo placementInfo() {
        return ingredients.isEmpty() ? PlacementInfo.NOT_PLACEABLE : PlacementInfo.create(ingredients);
    }

    public List<FluidStack> getFluidIngredients() {
        return fluidIngredients;
    }

    public List<FluidStack> getFluidResults() {
        return fluidResults;
    }

    public List<ItemStack> getRollableResultsAsItemStacks() {
        return results;
    }

    public ItemStack getResult() {
        return results.isEmpty() ? ItemStack.EMPTY : results.get(0);
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public List<Step> getSequence() {
        return sequence;
    }

    public int getLoops() {
        return loops;
    }
}
