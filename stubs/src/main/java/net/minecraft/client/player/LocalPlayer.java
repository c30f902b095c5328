// Stand-in for the game's LocalPlayer: the client side of the player, with its connection and recipe book;
// overlay messages are printed.
package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(ClientPacketListener connection, boolean creative) {
        super(creative);
        this.connection = connection;
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }
}
