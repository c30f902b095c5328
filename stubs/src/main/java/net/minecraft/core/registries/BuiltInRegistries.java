// Stand-in for the game's BuiltInRegistries (Minecraft): the registries themselves, filled by Bootstrap.bootStrap().
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("air", Registries.ITEM);
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedMappedRegistry<>("air", Registries.BLOCK);
    public static final Registry<Potion> POTION = new MappedRegistry<>(Registries.POTION);
    /**
     * Enchantments are built in here; in the game they are data-driven, read from registry access.
     */
    public static final Registry<Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.ENCHANTMENT);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new MappedRegistry<>(Registries.RECIPE_SERIALIZER);

    private BuiltInRegistries() {
    }
}
