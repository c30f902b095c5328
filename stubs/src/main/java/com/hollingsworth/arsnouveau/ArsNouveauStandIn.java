// Stand-in for the Ars Nouveau mod (not its code): registers, once, the few items, blocks, perk armor, recipe
// types and serializers that the bundled data/ars_nouveau recipes use. Called by the game stand-in's Bootstrap.
package com.hollingsworth.arsnouveau;

import com.hollingsworth.arsnouveau.api.registry.PerkRegistry;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class ArsNouveauStandIn {
    private static boolean done;

    private ArsNouveauStandIn() {
    }

    // Armor that carries perks; it starts at minTier and can only be upgraded to higher tiers.
    static final class ArmorItem extends Item {
        private final int minTier;

        ArmorItem(int minTier) {
            this.minTier = minTier;
        }

        int getMinTier() {
            return minTier;
        }

        @Override
        public int getDefaultMaxStackSize() {
            return 1;
        }
    }

    public static synchronized void bootstrap() {
        if (done) {
            return;
        }
        done = true;
        for (String path : List.of("arcane_gem", "spell_tome", "blue_spell_tome", "caster_tome", "glyph_spark")) {
            Items.register(id(path), new Item());
        }
        for (String path : List.of("crystal_block", "budding_crystal", "enchanting_apparatus", "scribes_table",
                "imbuement_chamber")) {
            Items.register(id(path), new BlockItem(new Block()));
        }
        PerkRegistry.registerPerkProvider(Items.register(id("mage_hood"), new ArmorItem(0)));
        PerkRegistry.registerPerkProvider(Items.register(id("mage_robes"), new ArmorItem(0)));
        PerkRegistry.registerPerkProvider(Items.register(id("mage_boots"), new ArmorItem(1)));
        for (String path : List.of("glyph", "enchanting_apparatus", "enchantment", "armor_upgrade", "crush",
                "budding_conversion", "dye", "caster_tome")) {
            RecipeType<ArsNouveauRecipe> type = RecipeType.register("ars_nouveau:" + path);
            RecipeSerializer.register("ars_nouveau:" + path, ArsNouveauRecipe.serializer(type));
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ars_nouveau", path);
    }
}
