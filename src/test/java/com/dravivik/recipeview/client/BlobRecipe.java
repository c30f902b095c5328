package com.dravivik.recipeview.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeJson;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

/**
 * Test recipe kind "recipeview_test:blob" for the sync and config tests: {"result": item, "size": n, "seed": s}
 * writes n characters of seeded random padding into its JSON (so its synced blob is as big as wanted);
 * "nullInList": true puts a null in a list, which NBT cannot hold; "broken": true makes placementInfo throw.
 */
record BlobRecipe(JsonObject json) implements Recipe<CraftingInput> {
    static final RecipeType<BlobRecipe> TYPE;
    static final RecipeSerializer<BlobRecipe> SERIALIZER;

    static {
        Bootstrap.bootStrap();
        TYPE = RecipeType.register("recipeview_test:blob");
        SERIALIZER = RecipeSerializer.register("recipeview_test:blob", new RecipeSerializer<BlobRecipe>() {
            @Override
            public BlobRecipe fromJson(JsonObject json) {
                JsonObject kept = json.deepCopy();
                kept.remove("type");
                kept.remove("padding");
                kept.remove("list");
                return new BlobRecipe(kept);
            }

            @Override
            public JsonObject toJson(BlobRecipe recipe) {
                JsonObject json = recipe.json.deepCopy();
                JsonArray padding = new JsonArray();
                Random random = new Random(json.has("seed") ? json.get("seed").getAsLong() : 0);
                String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
                for (int left = json.has("size") ? json.get("size").getAsInt() : 0; left > 0; left -= 4096) {
                    StringBuilder chunk = new StringBuilder();
                    for (int i = Math.min(left, 4096); i > 0; i--) chunk.append(alphabet.charAt(random.nextInt(64)));
                    padding.add(chunk.toString());
                }
                json.add("padding", padding);
                if (json.has("nullInList")) {
                    JsonArray list = new JsonArray();
                    list.add(JsonNull.INSTANCE);
                    json.add("list", list);
                }
                return json;
            }
        });
    }

    /** Registers the kind (once per JVM); call before the server loads recipes. */
    static void register() {
    }

    @Override
    public RecipeType<BlobRecipe> getType() {
        return TYPE;
    }

    @Override
    public RecipeSerializer<BlobRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public PlacementInfo placementInfo() {
        if (json.has("broken")) throw new IllegalStateException("broken on purpose");
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(RecipeDisplay.of(RecipeJson.stack(json.get("result"))));
    }
}
