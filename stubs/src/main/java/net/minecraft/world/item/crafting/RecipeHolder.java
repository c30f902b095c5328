// Stand-in for the game's RecipeHolder: a recipe with its id; STREAM_CODEC sends the id and the recipe's JSON text.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeHolder<?>> STREAM_CODEC = StreamCodec.of(
            (buffer, holder) -> {
                buffer.writeIdentifier(holder.id().identifier());
                buffer.writeUtf(RecipeJson.recipeToJson(holder.value()).toString());
            },
            buffer -> new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, buffer.readIdentifier()),
                    RecipeJson.recipeFromJson(JsonParser.parseString(buffer.readUtf()).getAsJsonObject())));
}
