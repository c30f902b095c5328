// Stand-in for the game's Bootstrap (Minecraft): fills the built-in registries once, in a fixed order: items,
// potions, enchantments, recipe types and serializers, then the three stand-in mods.
package net.minecraft.server;

import java.util.Objects;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(Potions.WATER);
        // Enchantments go into a built-in registry here with only a max level; in Minecraft they
        // are data-pack entries in a dynamic registry.
        enchantment("protection", 4);
        enchantment("sharpness", 5);
        enchantment("efficiency", 5);
        enchantment("unbreaking", 3);
        enchantment("mending", 1);
        RecipeType.bootstrap();
        RecipeSerializer.bootstrap();
        mekanism.MekanismStandIn.bootstrap();
        com.simibubi.create.CreateStandIn.bootstrap();
        com.hollingsworth.arsnouveau.ArsNouveauStandIn.bootstrap();
    }

    private static void enchantment(String path, int maxLevel) {
        Identifier id = Identifier.withDefaultNamespace(path);
        Registry.register(BuiltInRegistries.ENCHANTMENT, id, new Enchantment(id, maxLevel));
    }
}
