// Stand-in for the game's ShieldItem (Minecraft): a plain item kind, only tested with instanceof.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem() {
    }
}
