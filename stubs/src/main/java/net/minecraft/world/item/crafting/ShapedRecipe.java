// Stand-in for the game's ShapedRecipe: a width x height pattern of optional ingredients (matched as is or mirrored).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> cells;
    private final ItemStack result;
    private final PlacementInfo placementInfo;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> cells, ItemStack result) {
        if (width < 1 || height < 1 || cells.size() != width * height) throw new IllegalArgumentException("Pattern size does not match " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.cells = List.copyOf(cells);
        this.result = result.copy();
        this.placementInfo = PlacementInfo.createFromOptionals(this.cells);
    }

    /** For recipe kinds of other mods that are shaped too: the same pattern and result. */
    protected ShapedRecipe(ShapedRecipe pattern) {
        this(pattern.width, pattern.height, pattern.cells, pattern.result);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Optional<Ingredient>> getIngredients() {
        return cells;
    }

    @Override
    public RecipeSerializer<? extends ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    /**
     * The game's matches works on an input already trimmed to its filled rows and columns; here
     * the filled box is found from the full grid instead. For example, filled slots (1,1) and
     * (2,1) in a 3x3 grid give left 1, top 1 and a 2x1 box.
     */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        int minX = input.width(), minY = input.height(), maxX = -1, maxY = -1;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                if (input.getItem(x, y).isEmpty()) continue;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX < 0 || maxX - minX + 1 != width || maxY - minY + 1 != height) return false;
        return matches(input, minX, minY, false) || matches(input, minX, minY, true);
    }

    private boolean matches(CraftingInput input, int left, int top, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = cells.get(y * width + (mirrored ? width - 1 - x : x));
                if (!Ingredient.testOptionalIngredient(cell, input.getItem(left + x, top + y))) return false;
            }
        }
        return true;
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

    /** JSON like the game's data packs: "pattern" rows, "key" symbol -> ingredient (space = empty), "result". */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /**
         * Unlike the game's reader, this one sets no 3x3 limit, lets the key hold symbols the
         * pattern never uses, and reads no group or category.
         */
        @Override
        public ShapedRecipe fromJson(JsonObject json) {
            JsonArray rows = RecipeJson.member(json, "pattern").getAsJsonArray();
            JsonObject key = RecipeJson.member(json, "key").getAsJsonObject();
            int height = rows.size();
            int width = height == 0 ? 0 : rows.get(0).getAsString().length();
            List<Optional<Ingredient>> cells = new ArrayList<>();
            for (JsonElement row : rows) {
                String line = row.getAsString();
                if (line.length() != width) throw new IllegalArgumentException("Pattern rows must have the same width");
                for (char symbol : line.toCharArray()) {
                    if (symbol == ' ') {
                        cells.add(Optional.empty());
                    } else if (key.has(String.valueOf(symbol))) {
                        cells.add(Optional.of(RecipeJson.ingredient(key.get(String.valueOf(symbol)))));
                    } else {
                        throw new IllegalArgumentException("Pattern symbol '" + symbol + "' is not in the key");
                    }
                }
            }
            return new ShapedRecipe(width, height, cells, RecipeJson.stack(RecipeJson.member(json, "result")));
        }

        @Override
        public JsonObject toJson(ShapedRecipe recipe) {
            Map<String, Character> symbols = new LinkedHashMap<>();
            JsonObject key = new JsonObject();
            JsonArray pattern = new JsonArray();
            for (int y = 0; y < recipe.height; y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < recipe.width; x++) {
                    Optional<Ingredient> cell = recipe.cells.get(y * recipe.width + x);
                    if (cell.isEmpty()) {
                        row.append(' ');
                        continue;
                    }
                    JsonElement ingredient = RecipeJson.ingredient(cell.get());
                    // Symbols are relettered A, B, C in order of first use, so other symbols that
                    // were read in come back changed; the game's pattern writes back the key and
                    // rows it read.
                    char symbol = symbols.computeIfAbsent(ingredient.toString(), text -> (char) ('A' + symbols.size()));
                    key.add(String.valueOf(symbol), ingredient);
                    row.append(symbol);
                }
                pattern.add(row.toString());
            }
            JsonObject json = new JsonObject();
            json.add("pattern", pattern);
            json.add("key", key);
            json.add("result", RecipeJson.stack(recipe.result));
            return json;
        }
    }
}
