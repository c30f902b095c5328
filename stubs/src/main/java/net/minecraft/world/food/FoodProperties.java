// Stand-in for the game's FoodProperties (Minecraft): the FOOD component of an edible item.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
