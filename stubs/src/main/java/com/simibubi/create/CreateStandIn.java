// Stand-in for the Create mod (not its code): registers, once, the few items, machines, recipe types and
// serializers that the bundled data/create recipes (and their assembly steps) use. Called by the game's Bootstrap.
package com.simibubi.create;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class CreateStandIn {
    private static boolean done;

    private CreateStandIn() {
    }

    public static synchronized void bootstrap() {
        if (done) {
            return;
        }
        done = true;
        for (String path : List.of("cog", "alloy_ingot", "mechanism", "flywheel", "honeyed_apple")) {
            Items.register(id(path), new Item());
        }
        for (String path : List.of("mechanical_crafter", "mechanical_press", "deployer", "spout", "mechanical_mixer")) {
            // Machines here are bare blocks with no behaviour, whereas Create's machines are
            // working blocks.
            Items.register(id(path), new BlockItem(new Block()));
        }
        RecipeType<MechanicalCraftingRecipe> mechanicalCrafting = RecipeType.register("create:mechanical_crafting");
        RecipeSerializer.register("create:mechanical_crafting", MechanicalCraftingRecipe.serializer(mechanicalCrafting));
        for (String path : List.of("sequenced_assembly", "filling", "mixing", "pressing",
                "deploying")) {
            // All five types share one recipe class here, whereas Create has a separate recipe
            // class for each type.
            RecipeType<CreateRecipe> type = RecipeType.register("create:" + path);
            RecipeSerializer.register("create:" + path, CreateRecipe.serializer(type));
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("create", path);
    }
}
