// Stand-in for the game's SpawnEggItem (Minecraft): a plain item kind, only tested with instanceof.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem() {
    }
}
