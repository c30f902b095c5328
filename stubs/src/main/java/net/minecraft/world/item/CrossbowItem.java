// Stand-in for the game's CrossbowItem (Minecraft): a plain item kind, only tested with instanceof.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem() {
    }
}
