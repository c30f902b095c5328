// Stand-in for the game's RecipeDisplay: how a recipe is shown; here only its result slot.
package net.minecraft.world.item.crafting.display;

import net.minecraft.world.item.ItemStack;

public interface RecipeDisplay {
    SlotDisplay result();

    static RecipeDisplay of(ItemStack result) {
        SlotDisplay slot = new SlotDisplay.ItemStackSlotDisplay(result.copy());
        return () -> slot;
    }
}
