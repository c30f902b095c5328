// Stand-in for the game's MultiPlayerGameMode: sends the vanilla place-recipe request to the server player.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handlePlaceRecipe(int containerId, RecipeDisplayId displayId, boolean useMaxItems) {
        connection.getServerPlayer().handlePlaceRecipe(containerId, displayId, useMaxItems);
    }
}
