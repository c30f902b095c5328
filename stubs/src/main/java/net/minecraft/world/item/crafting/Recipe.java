// Stand-in for the game's Recipe: type, serializer, matching and display; CODEC goes through the serializer's JSON.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<Recipe<?>> CODEC = new Codec<>() {
        @Override
        public <D> DataResult<D> encodeStart(DynamicOps<D> ops, Recipe<?> recipe) {
            try {
                return DataResult.success(RecipeJson.toOps(ops, RecipeJson.recipeToJson(recipe)));
            } catch (RuntimeException exception) {
                return DataResult.error(exception.toString());
            }
        }

        @Override
        public <D> DataResult<Recipe<?>> parse(DynamicOps<D> ops, D input) {
            try {
                return DataResult.success(RecipeJson.recipeFromJson(RecipeJson.fromOps(ops, input).getAsJsonObject()));
            } catch (RuntimeException exception) {
                return DataResult.error(exception.toString());
            }
        }
    };

    RecipeType<? extends Recipe<T>> getType();

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    /**
     * The game leaves matches, assemble and placementInfo abstract; these defaults let a recipe
     * kind leave them out, so it never matches and assembles an empty stack.
     */
    default boolean matches(T input, Level level) {
        return false;
    }

    default ItemStack assemble(T input) {
        return ItemStack.EMPTY;
    }

    default PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    default List<RecipeDisplay> display() {
        return List.of();
    }
}
