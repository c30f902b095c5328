// Stand-in for Porting Lib's FluidStack (used by Create and Mekanism; not their code): an amount of a fluid in
// droplets (81000 per bucket) with its name, block-atlas texture and tint, read and written as recipe JSON.
package io.github.fabricators_of_create.porting_lib.fluids;

import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FluidStack {
    private final Identifier fluid;
    private final long amount;

    public FluidStack(Identifier fluid, long amountDroplets) {
        this.fluid = fluid;
        this.amount = amountDroplets;
    }

    // {"fluid": "minecraft:water", "amount": 81000} (droplets).
    public static FluidStack fromJson(JsonObject json) {
        return new FluidStack(Identifier.parse(json.get("fluid").getAsString()), json.get("amount").getAsLong());
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("fluid", fluid.toString());
        json.addProperty("amount", amount);
        return json;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid.getPath().equals("empty");
    }

    public long getAmount() {
        return amount;
    }

    public Component getDisplayName() {
        return Component.literal(Arrays.stream(fluid.getPath().split("_")).filter(word -> !word.isEmpty())
            .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")));
    }

    public Identifier getStillTexture() {
        return Identifier.fromNamespaceAndPath(fluid.getNamespace(), "block/" + fluid.getPath() + "_still");
    }

    // Water is drawn from a grey texture tinted blue; other fluids use their texture's own colours.
    public int getTint() {
        return fluid.equals(Identifier.withDefaultNamespace("water")) ? 0xFF3F76E4 : 0xFFFFFFFF;
    }

    @Override
    public String toString() {
        return amount + " " + fluid;
    }
}
