// Stand-in for the game's EnchantmentHelper (Minecraft): makes enchanted books holding stored enchantments.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, List.of(instance));
        return book;
    }
}
