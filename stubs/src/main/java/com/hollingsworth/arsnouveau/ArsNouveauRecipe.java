// Stand-in for Ars Nouveau's recipes (not its code): one plain recipe class for every Ars Nouveau type here. Each
// part is optional (absent = null/0) and sits in a field named as the recipe viewer reads it; the serializer reads
// and writes them as JSON ("reagent", "pedestal_items", "inputs", "input", "result", "exp", "source_cost",
// "outputs" [{"stack", "chance", "max_range"}], "enchantment", "enchant_level", "tier").
package com.hollingsworth.arsnouveau;

import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeJson;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * A serializer made by serializer() passes itself into each recipe it reads, so getSerializer()
 * returns the same instance that writes the recipe back through toJson(). Missing single parts
 * read as null and missing numbers read as 0. toJson() leaves out null parts and zero numbers, so
 * a key given as 0, such as "exp": 0, is dropped on a round trip. Each crush output's max_range is
 * raised to at least 1, and an enchantment id that is not in the registry throws
 * IllegalArgumentException while the recipe is read.
 */
public final class ArsNouveauRecipe implements Recipe<RecipeInput> {
    private final RecipeType<ArsNouveauRecipe> type;
    private final RecipeSerializer<ArsNouveauRecipe> serializer;
    // The centre item and the items around it.
    private final Ingredient reagent;
    private final List<Ingredient> pedestalItems;
    private final List<Ingredient> inputs;
    private final Ingredient input;
    private final ItemStack result;
    private final int exp;
    private final int sourceCost;
    private final List<CrushOutput> outputs;
    private final Holder<Enchantment> enchantment;
    private final int enchantLevel;
    private final int tier;

    // One possible crushing output: the stack, its chance (0-1) and how many of it may drop at most.
    public record CrushOutput(ItemStack stack, float chance, int maxRange) {
    }

    private ArsNouveauRecipe(RecipeType<ArsNouveauRecipe> type, RecipeSerializer<ArsNouveauRecipe> serializer,
            JsonObject json) {
        this.type = type;
        this.serializer = serializer;
        reagent = json.has("reagent") ? RecipeJson.ingredient(json.get("reagent")) : null;
        pedestalItems = RecipeJson.list(json, "pedestal_items", RecipeJson::ingredient);
        inputs = RecipeJson.list(json, "inputs", RecipeJson::ingredient);
        input = json.has("input") ? RecipeJson.ingredient(json.get("input")) : null;
        result = json.has("result") ? RecipeJson.stack(json.get("result")) : null;
        exp = number(json, "exp");
        sourceCost = number(json, "source_cost");
        outputs = RecipeJson.list(json, "outputs", element -> {
            JsonObject output = element.getAsJsonObject();
            return new CrushOutput(RecipeJson.stack(output.get("stack")), output.get("chance").getAsFloat(),
                Math.max(1, number(output, "max_range")));
        });
        enchantment = json.has("enchantment")
            ? enchantment(Identifier.parse(json.get("enchantment").getAsString())) : null;
        enchantLevel = number(json, "enchant_level");
        tier = number(json, "tier");
    }

    static RecipeSerializer<ArsNouveauRecipe> serializer(RecipeType<ArsNouveauRecipe> type) {
        return new RecipeSerializer<>() {
            @Override
            public ArsNouveauRecipe fromJson(JsonObject json) {
                return new ArsNouveauRecipe(type, this, json);
            }

            @Override
            public JsonObject toJson(ArsNouveauRecipe recipe) {
                return recipe.toJson();
            }
        };
    }

    private static Holder<Enchantment> enchantment(Identifier id) {
        Enchantment value = BuiltInRegistries.ENCHANTMENT.getValue(id);
        if (value == null) {
            throw new IllegalArgumentException("Unknown enchantment " + id);
        }
        return BuiltInRegistries.ENCHANTMENT.wrapAsHolder(value);
    }

    private JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (reagent != null) {
            json.add("reagent", RecipeJson.ingredient(reagent));
        }
        RecipeJson.write(json, "pedestal_items", pedestalItems, RecipeJson::ingredient);
        RecipeJson.write(json, "inputs", inputs, RecipeJson::ingredient);
        if (input != null) {
            json.add("input", RecipeJson.ingredient(input));
        }
        if (result != null) {
            json.add("result", RecipeJson.stack(result));
        }
        writeNumber(json, "exp", exp);
        writeNumber(json, "source_cost", sourceCost);
        RecipeJson.write(json, "outputs", outputs, output -> {
            JsonObject outputJson = new JsonObject();
            outputJson.add("stack", RecipeJson.stack(output.stack()));
            outputJson.addProperty("chance", output.chance());
            outputJson.addProperty("max_range", output.maxRange());
            return outputJson;
        });
        if (enchantment != null) {
            json.addProperty("enchantment", String.valueOf(BuiltInRegistries.ENCHANTMENT.getKey(enchantment.value())));
        }
        writeNumber(json, "enchant_level", enchantLevel);
        writeNumber(json, "tier", tier);
        return json;
    }

    private static int number(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }

    private static void writeNumber(JsonObject json, String key, int value) {
        if (value != 0) {
            json.addProperty(key, value);
        }
    }

    @Override
    public RecipeType<ArsNouveauRecipe> getType() {
        return type;
    }

    @Override
    public RecipeSerializer<ArsNouveauRecipe> getSerializer() {
        return serializer;
    }
}
