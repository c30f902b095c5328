// Stand-in for the game's SmithingTransformRecipe: turns the base into the result, keeping the base's custom name.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public class SmithingTransformRecipe implements SmithingRecipe {
    private final Optional<Ingredient> template;
    private final Ingredient base;
    private final Optional<Ingredient> addition;
    private final ItemStack result;

    public SmithingTransformRecipe(Optional<Ingredient> template, Ingredient base, Optional<Ingredient> addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result.copy();
    }

    @Override
    public Optional<Ingredient> templateIngredient() {
        return template;
    }

    @Override
    public Ingredient baseIngredient() {
        return base;
    }

    @Override
    public Optional<Ingredient> additionIngredient() {
        return addition;
    }

    @Override
    public RecipeSerializer<SmithingTransformRecipe> getSerializer() {
        return RecipeSerializer.SMITHING_TRANSFORM;
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input) {
        // Only the base's custom name carries over here, while the game's recipe copies the base
        // stack's components onto the result item, so enchantments and damage would carry over
        // there too.
        ItemStack stack = result.copy();
        Component name = input.base().get(DataComponents.CUSTOM_NAME);
        if (name != null) stack.set(DataComponents.CUSTOM_NAME, name);
        return stack;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(List.of(template, Optional.of(base), addition));
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(RecipeDisplay.of(result));
    }

    /** JSON: "template" and "addition" (both optional), "base", "result". */
    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        @Override
        public SmithingTransformRecipe fromJson(JsonObject json) {
            return new SmithingTransformRecipe(RecipeJson.optionalIngredient(json, "template"),
                    RecipeJson.ingredient(RecipeJson.member(json, "base")), RecipeJson.optionalIngredient(json, "addition"),
                    RecipeJson.stack(RecipeJson.member(json, "result")));
        }

        @Override
        public JsonObject toJson(SmithingTransformRecipe recipe) {
            JsonObject json = new JsonObject();
            recipe.template.ifPresent(ingredient -> json.add("template", RecipeJson.ingredient(ingredient)));
            json.add("base", RecipeJson.ingredient(recipe.base));
            recipe.addition.ifPresent(ingredient -> json.add("addition", RecipeJson.ingredient(ingredient)));
            json.add("result", RecipeJson.stack(recipe.result));
            return json;
        }
    }
}
