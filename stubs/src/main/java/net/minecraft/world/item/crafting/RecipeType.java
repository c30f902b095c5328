// Stand-in for the game's RecipeType: a named kind of recipe, registered in BuiltInRegistries.RECIPE_TYPE.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");
    RecipeType<BlastingRecipe> BLASTING = register("blasting");
    RecipeType<SmokingRecipe> SMOKING = register("smoking");
    RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");
    RecipeType<StonecutterRecipe> STONECUTTING = register("stonecutting");
    RecipeType<SmithingRecipe> SMITHING = register("smithing");

    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        Identifier key = Identifier.parse(id);
        RecipeType<T> type = new RecipeType<>() {
            @Override
            public String toString() {
                // This gives the namespaced id, such as minecraft:crafting; the game's type gives
                // the bare name it was registered with, such as crafting.
                return key.toString();
            }
        };
        Registry.register(BuiltInRegistries.RECIPE_TYPE, key, type);
        return type;
    }

    static void bootstrap() {
        // Calling this initialises the constants above, which registers them.
    }
}
