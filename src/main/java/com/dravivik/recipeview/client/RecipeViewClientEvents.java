/*
 * Attaches one shared overlay to every screen as the screen initialises. The overlay is told of
 * each screen change and draws after the screen. On screens other than RecipeViewScreen, it also
 * sees mouse and keyboard input first, and input it handles goes no further. Recipe sync
 * invalidates the recipe cache. Disconnect clears transfer statuses and cached recipes and resets
 * the overlay.
 */
package com.dravivik.recipeview.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.recipe.v1.sync.ClientRecipeSynchronizedEvent;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

public final class RecipeViewClientEvents {
  private static final RecipeViewOverlay OVERLAY = new RecipeViewOverlay();

  private RecipeViewClientEvents() {
  }

  public static void register() {
    ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
      // Called on both init and removal, so the overlay resets whenever the screen it is attached
      // to changes.
      OVERLAY.onScreenChanged();
      ScreenEvents.afterExtract(screen).register(OVERLAY::render);
      ScreenEvents.remove(screen).register(removed -> OVERLAY.onScreenChanged());
      // RecipeViewScreen still gets the overlay drawn but none of the input hooks below.
      if (screen instanceof RecipeViewScreen) {
        return;
      }

      // These allow callbacks let the event through when they return true. Negating the overlay's
      // result keeps input the overlay handled from reaching the screen.
      ScreenMouseEvents.allowMouseClick(screen).register((currentScreen, event) -> !OVERLAY.mouseClicked(
          currentScreen,
          event.x(),
          event.y(),
          event.button()));
      ScreenMouseEvents.allowMouseRelease(screen).register((currentScreen, event) -> !OVERLAY.mouseReleased(
          currentScreen,
          event.x(),
          event.y(),
          event.button()));
      // Only the vertical scroll amount is passed on; horizontal scrolling is ignored.
      ScreenMouseEvents.allowMouseScroll(screen).register((currentScreen, mouseX, mouseY, horizontal, vertical) -> !OVERLAY.mouseScrolled(
          currentScreen,
          mouseX,
          mouseY,
          vertical));
      ScreenKeyboardEvents.allowKeyPress(screen).register((currentScreen, event) -> !OVERLAY.keyPressed(
          currentScreen,
          event.key(),
          event.scancode(),
          event.modifiers()));
      ScreenKeyboardEvents.allowCharType(screen).register((currentScreen, event) -> !OVERLAY.charTyped(
          currentScreen,
          event.codepoint()));
    });
    ClientRecipeSynchronizedEvent.EVENT.register((client, recipes) -> RecipeViewCache.shared().invalidateRecipes());
    // Clears request statuses along with recipes, so ids from the old connection cannot match
    // later results.
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
      RecipeTransferClientState.clear();
      RecipeViewCache.clearSyncedRecipes();
      RecipeViewCache.shared().clearRecipes();
      OVERLAY.onScreenChanged();
    });
  }
}
