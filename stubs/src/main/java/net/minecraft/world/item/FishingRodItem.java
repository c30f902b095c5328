// Stand-in for the game's FishingRodItem (Minecraft): a plain item kind, only tested with instanceof.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem() {
    }
}
