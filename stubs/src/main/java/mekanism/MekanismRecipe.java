// Stand-in for Mekanism's machine recipes (not its code): one plain recipe class for every Mekanism type here. Each
// part is optional (absent = null) and is exposed under the field/method names the recipe viewer reads; the
// serializer reads and writes the same parts as JSON ("input", "chemical_output", "secondary_chance", ...).
package mekanism;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.github.fabricators_of_create.porting_lib.fluids.FluidStack;
import java.util.function.Function;
import mekanism.api.chemical.ChemicalStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeJson;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class MekanismRecipe implements Recipe<RecipeInput> {
    private final RecipeType<MekanismRecipe> type;
    private final RecipeSerializer<MekanismRecipe> serializer;
    // Item inputs; a catalyst (the machine) only makes recipes without item inputs or outputs findable.
    private final Ingredient input;
    private final Ingredient extraInput;
    private final Ingredient catalyst;
    private final ChemicalStack chemicalInput;
    private final FluidStack fluidInput;
    private final ItemStack output;
    private final ItemStack secondaryOutput;
    private final double secondaryChance;
    private final ChemicalStack chemicalOutput;
    private final FluidStack fluidOutput;
    // Rotary condensing directions.
    private final boolean gasToFluid;
    private final boolean fluidToGas;

    private MekanismRecipe(RecipeType<MekanismRecipe> type, RecipeSerializer<MekanismRecipe> serializer,
            JsonObject json) {
        this.type = type;
        this.serializer = serializer;
        input = read(json, "input", RecipeJson::ingredient);
        extraInput = read(json, "extra_input", RecipeJson::ingredient);
        catalyst = read(json, "catalyst", RecipeJson::ingredient);
        chemicalInput = read(json, "chemical_input", element -> ChemicalStack.fromJson(element.getAsJsonObject()));
        fluidInput = read(json, "fluid_input", element -> FluidStack.fromJson(element.getAsJsonObject()));
        output = read(json, "output", RecipeJson::stack);
        secondaryOutput = read(json, "secondary_output", RecipeJson::stack);
        // Any number is kept here with no range check, whereas Mekanism's sawmill recipe rejects a
        // secondary chance below zero or above one.
        secondaryChance = json.has("secondary_chance") ? json.get("secondary_chance").getAsDouble() : 0;
        chemicalOutput = read(json, "chemical_output", element -> ChemicalStack.fromJson(element.getAsJsonObject()));
        fluidOutput = read(json, "fluid_output", element -> FluidStack.fromJson(element.getAsJsonObject()));
        gasToFluid = json.has("gas_to_fluid") && json.get("gas_to_fluid").getAsBoolean();
        fluidToGas = json.has("fluid_to_gas") && json.get("fluid_to_gas").getAsBoolean();
    }

    static RecipeSerializer<MekanismRecipe> serializer(RecipeType<MekanismRecipe> type) {
        return new RecipeSerializer<>() {
            @Override
            public MekanismRecipe fromJson(JsonObject json) {
                return new MekanismRecipe(type, this, json);
            }

            @Override
            public JsonObject toJson(MekanismRecipe recipe) {
                return recipe.toJson();
            }
        };
    }

    private JsonObject toJson() {
        JsonObject json = new JsonObject();
        write(json, "input", input, RecipeJson::ingredient);
        write(json, "extra_input", extraInput, RecipeJson::ingredient);
        write(json, "catalyst", catalyst, RecipeJson::ingredient);
        write(json, "chemical_input", chemicalInput, ChemicalStack::toJson);
        write(json, "fluid_input", fluidInput, FluidStack::toJson);
        write(json, "output", output, RecipeJson::stack);
        write(json, "secondary_output", secondaryOutput, RecipeJson::stack);
        if (secondaryChance > 0) {
            json.addProperty("secondary_chance", secondaryChance);
        }
        write(json, "chemical_output", chemicalOutput, ChemicalStack::toJson);
        write(json, "fluid_output", fluidOutput, FluidStack::toJson);
        if (gasToFluid) {
            json.addProperty("gas_to_fluid", true);
        }
        if (fluidToGas) {
            json.addProperty("fluid_to_gas", true);
        }
        return json;
    }

    private static <T> T read(JsonObject json, String key, Function<JsonElement, T> reader) {
        return json.has(key) ? reader.apply(json.get(key)) : null;
    }

    private static <T> void write(JsonObject json, String key, T value, Function<T, JsonElement> writer) {
        if (value != null) {
            json.add(key, writer.apply(value));
        }
    }

    @Override
    public RecipeType<MekanismRecipe> getType() {
        return type;
    }

    @Override
    public RecipeSerializer<MekanismRecipe> getSerializer() {
        return serializer;
    }

    public ChemicalStack getChemicalInput() {
        return chemicalInput;
    }

    public FluidStack getFluidInput() {
        return fluidInput;
    }

    /**
     * These getters return one stack, or null when the part is absent, whereas Mekanism's output
     * definitions are lists of stacks.
     */
    public ChemicalStack getOutputDefinition() {
        return chemicalOutput;
    }

    public FluidStack getFluidOutputDefinition() {
        return fluidOutput;
    }

    public ItemStack getMainOutputDefinition() {
        return output;
    }

    public ItemStack getSecondaryOutputDefinition() {
        return secondaryOutput;
    }

    public double getSecondaryChance() {
        return secondaryChance;
    }

    public boolean hasGasToFluid() {
        return gasToFluid;
    }

    public boolean hasFluidToGas() {
        return fluidToGas;
    }
}
