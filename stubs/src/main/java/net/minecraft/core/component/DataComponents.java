// Stand-in for the game's DataComponents (Minecraft): the component kinds items and stacks use here.
package net.minecraft.core.component;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Only four kinds, keyed by name alone; the game's component types also carry codecs.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = type("custom_name");
    public static final DataComponentType<FoodProperties> FOOD = type("food");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = type("potion_contents");
    public static final DataComponentType<List<EnchantmentInstance>> STORED_ENCHANTMENTS = type("stored_enchantments");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>(Identifier.withDefaultNamespace(name));
    }
}
