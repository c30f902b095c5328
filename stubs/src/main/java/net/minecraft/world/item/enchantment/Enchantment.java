// Stand-in for the game's Enchantment (Minecraft): a registered enchantment with its id and highest level.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.Identifier;

public record Enchantment(Identifier id, int maxLevel) {
}
