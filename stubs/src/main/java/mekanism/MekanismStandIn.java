// Stand-in for the Mekanism mod (not its code): registers, once, the few items, machines, chemicals, recipe types
// and serializers that the bundled data/mekanism recipes use. Called by the game stand-in's Bootstrap.
package mekanism;

import java.util.List;
import mekanism.api.chemical.Chemical;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class MekanismStandIn {
    private static boolean done;

    private MekanismStandIn() {
    }

    public static synchronized void bootstrap() {
        if (done) {
            return;
        }
        done = true;
        for (String path : List.of("osmium_ingot", "osmium_dust", "steel_ingot", "iron_shard", "sawdust",
                "alloy_plate")) {
            Items.register(id(path), new Item());
        }
        for (String path : List.of("crusher", "combiner", "chemical_injection_chamber", "solar_neutron_activator",
                "precision_sawmill", "rotary_condensentrator")) {
            Items.register(id(path), new BlockItem(new Block()));
        }
        Chemical.register(id("hydrogen_chloride"), 0xFFA8F1E9, true);
        Chemical.register(id("oxygen"), 0xFF6CE2FF, true);
        Chemical.register(id("ozone"), 0xFF7F9FFF, true);
        Chemical.register(id("water_vapor"), 0xFFB8C9FF, true);
        Chemical.register(id("residue"), 0xFF6E5A44, false);
        // "alloying" is not a machine the recipe viewer knows, so it gets its generic machine layout.
        for (String path : List.of("crushing", "combining", "injecting", "activating", "sawing", "rotary",
                "alloying")) {
            RecipeType<MekanismRecipe> type = RecipeType.register("mekanism:" + path);
            RecipeSerializer.register("mekanism:" + path, MekanismRecipe.serializer(type));
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("mekanism", path);
    }
}
