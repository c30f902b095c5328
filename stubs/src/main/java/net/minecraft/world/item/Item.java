// Stand-in for the game's Item (Minecraft): a registered item kind with a max stack size, default components
// and a display name (its lang entry if one exists, else its id path humanised: "iron_ingot" -> "Iron Ingot").
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    int maxStackSize = 64;
    final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item() {
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public Component getName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null) {
            return Component.literal("Unknown Item");
        }
        String key = (this instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath().replace('/', '.');
        Component translated = Component.translatable(key);
        return translated.getString().equals(key) ? Component.literal(humanise(id.getPath())) : translated;
    }

    static String humanise(String path) {
        return Arrays.stream(path.substring(path.lastIndexOf('/') + 1).split("_")).filter(word -> !word.isEmpty())
            .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" "));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
