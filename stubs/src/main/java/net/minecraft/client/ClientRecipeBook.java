// Stand-in for the game's ClientRecipeBook: the recipe collections the server's recipe book gave the client.
package net.minecraft.client;

import java.util.List;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;

public class ClientRecipeBook {
    private List<RecipeCollection> collections = List.of();

    public List<RecipeCollection> getCollections() {
        return collections;
    }

    public void setCollections(List<RecipeCollection> collections) {
        this.collections = List.copyOf(collections);
    }
}
