// Stand-in for Fabric API's ClientRecipeSynchronizedEvent: fired on the client after the server synced its recipes.
package net.fabricmc.fabric.api.client.recipe.v1.sync;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientRecipeSynchronizedEvent {
    public static final Event<Synchronized> EVENT = EventFactory.createArrayBacked(Synchronized.class,
            listeners -> (client, recipes) -> {
                for (Synchronized listener : listeners) {
                    listener.onRecipesSynchronized(client, recipes);
                }
            });

    private ClientRecipeSynchronizedEvent() {
    }

    @FunctionalInterface
    public interface Synchronized {
        /**
         * The recipes are a plain Object here, whereas Fabric passes a typed object of
         * synchronized recipes.
         */
        void onRecipesSynchronized(Minecraft client, Object recipes);
    }
}
