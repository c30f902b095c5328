// Stand-in for the game's BowItem (Minecraft): a plain item kind, only tested with instanceof.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem() {
    }
}
