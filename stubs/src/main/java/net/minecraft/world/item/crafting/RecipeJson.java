// Stand-in helper (not in the game): recipe JSON for ingredients, stacks and whole recipes, and JSON <-> DynamicOps data.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RecipeJson {
    private RecipeJson() {
    }

    /** The array under key, each element read; empty when absent. */
    public static <T> List<T> list(JsonObject json, String key, Function<JsonElement, T> reader) {
        List<T> values = new ArrayList<>();
        if (json.has(key)) {
            json.getAsJsonArray(key).forEach(element -> values.add(reader.apply(element)));
        }
        return List.copyOf(values);
    }

    /** Writes the values as an array under key, leaving an empty list out. */
    public static <T> void write(JsonObject json, String key, List<T> values, Function<T, JsonElement> writer) {
        if (!values.isEmpty()) {
            JsonArray array = new JsonArray();
            values.forEach(value -> array.add(writer.apply(value)));
            json.add(key, array);
        }
    }

    /** "ns:item", "#ns:tag", or an array of those. */
    public static Ingredient ingredient(JsonElement json) {
        // Here an array may hold #tag entries, which are flattened to their items, and the array
        // may be empty; the game's array form takes item ids only and rejects an empty array.
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) ingredient(element).items().forEach(holder -> items.add(holder.value()));
            return Ingredient.of(items.stream());
        }
        String id = json.getAsString();
        return id.startsWith("#") ? Ingredient.ofTag(Identifier.parse(id.substring(1))) : Ingredient.of(item(id));
    }

    public static JsonElement ingredient(Ingredient ingredient) {
        if (ingredient.tag() != null) return new JsonPrimitive("#" + ingredient.tag());
        List<String> ids = ingredient.items().map(holder -> BuiltInRegistries.ITEM.getKey(holder.value()).toString()).toList();
        if (ids.size() == 1) return new JsonPrimitive(ids.getFirst());
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        return array;
    }

    /** "ns:item" or {"id": "ns:item", "count": n}. */
    public static ItemStack stack(JsonElement json) {
        // Item components are neither read nor written here, and counts above 99 are accepted,
        // while the game's stack format carries components and limits the count to 1 through 99.
        if (json.isJsonPrimitive()) return new ItemStack(item(json.getAsString()), 1);
        JsonObject object = json.getAsJsonObject();
        int count = object.has("count") ? object.get("count").getAsInt() : 1;
        if (count < 1) throw new IllegalArgumentException("Stack count must be positive: " + count);
        return new ItemStack(item(member(object, "id").getAsString()), count);
    }

    public static JsonElement stack(ItemStack stack) {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        return json;
    }

    static Item item(String id) {
        Identifier key = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalArgumentException("Unknown item: " + id);
        return BuiltInRegistries.ITEM.getValue(key);
    }

    static JsonElement member(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || value.isJsonNull()) throw new IllegalArgumentException("Missing \"" + name + "\"");
        return value;
    }

    static Optional<Ingredient> optionalIngredient(JsonObject json, String name) {
        return json.has(name) ? Optional.of(ingredient(json.get(name))) : Optional.empty();
    }

    /** The recipe's JSON with "type" = its serializer's id first. */
    @SuppressWarnings("unchecked")
    public static JsonObject recipeToJson(Recipe<?> recipe) {
        RecipeSerializer<Recipe<?>> serializer = (RecipeSerializer<Recipe<?>>) (RecipeSerializer<?>) recipe.getSerializer();
        Identifier type = BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer);
        if (type == null) throw new IllegalStateException("Unregistered recipe serializer for " + recipe.getClass().getName());
        JsonObject json = new JsonObject();
        json.addProperty("type", type.toString());
        for (Map.Entry<String, JsonElement> entry : serializer.toJson(recipe).entrySet()) json.add(entry.getKey(), entry.getValue());
        return json;
    }

    public static Recipe<?> recipeFromJson(JsonObject json) {
        String type = member(json, "type").getAsString();
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(type));
        if (serializer == null) throw new IllegalArgumentException("Unknown recipe type: " + type);
        return serializer.fromJson(json);
    }

    public static <T> T toOps(DynamicOps<T> ops, JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, T> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull()) map.put(entry.getKey(), toOps(ops, entry.getValue()));
            }
            return ops.createMap(map);
        }
        if (json.isJsonArray()) {
            List<T> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(toOps(ops, element));
            return ops.createList(list);
        }
        if (!json.isJsonPrimitive()) throw new IllegalArgumentException("JSON null in a list cannot be converted");
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return ops.createBoolean(primitive.getAsBoolean());
        if (primitive.isString()) return ops.createString(primitive.getAsString());
        String number = primitive.getAsString();
        if (number.matches("-?\\d{1,18}")) {
            long value = Long.parseLong(number);
            return ops.createNumeric(value == (int) value ? (Number) (int) value : (Number) value);
        }
        return ops.createNumeric(Double.parseDouble(number));
    }

    public static <T> JsonElement fromOps(DynamicOps<T> ops, T data) {
        Optional<String> string = ops.getStringValue(data).result();
        if (string.isPresent()) return new JsonPrimitive(string.get());
        Optional<Boolean> bool = ops.getBooleanValue(data).result();
        if (bool.isPresent()) return new JsonPrimitive(bool.get());
        Optional<Number> number = ops.getNumberValue(data).result();
        if (number.isPresent()) return new JsonPrimitive(number.get());
        Optional<List<T>> list = ops.getList(data).result();
        if (list.isPresent()) {
            JsonArray array = new JsonArray();
            list.get().forEach(element -> array.add(fromOps(ops, element)));
            return array;
        }
        Map<String, T> map = ops.getMap(data).result()
                .orElseThrow(() -> new IllegalArgumentException("Cannot convert " + data + " to JSON"));
        JsonObject object = new JsonObject();
        map.forEach((key, value) -> object.add(key, fromOps(ops, value)));
        return object;
    }
}
