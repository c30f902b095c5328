// Stand-in for the game's RecipeBookComponent: the recipe book beside a crafting screen; the stand-in's is never opened.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
}
