// Stand-in for Create's mechanical crafting recipe (not its code): a shaped recipe (a pattern up to 9x9, gaps allowed)
// of Create's own recipe type, read from "pattern", "key" and "result" like the game's shaped recipe.
package com.simibubi.create;

import com.google.gson.JsonObject;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class MechanicalCraftingRecipe extends ShapedRecipe {
    private final RecipeType<MechanicalCraftingRecipe> type;
    private final RecipeSerializer<MechanicalCraftingRecipe> serializer;

    private MechanicalCraftingRecipe(RecipeType<MechanicalCraftingRecipe> type,
            RecipeSerializer<MechanicalCraftingRecipe> serializer, ShapedRecipe pattern) {
        super(pattern);
        this.type = type;
        this.serializer = serializer;
    }

    static RecipeSerializer<MechanicalCraftingRecipe> serializer(RecipeType<MechanicalCraftingRecipe> type) {
        ShapedRecipe.Serializer shaped = new ShapedRecipe.Serializer();
        return new RecipeSerializer<>() {
            @Override
            public MechanicalCraftingRecipe fromJson(JsonObject json) {
                return new MechanicalCraftingRecipe(type, this, shaped.fromJson(json));
            }

            @Override
            public JsonObject toJson(MechanicalCraftingRecipe recipe) {
                return shaped.toJson(recipe);
            }
        };
    }

    @Override
    public RecipeType<MechanicalCraftingRecipe> getType() {
        return type;
    }

    @Override
    public RecipeSerializer<MechanicalCraftingRecipe> getSerializer() {
        return serializer;
    }
}
