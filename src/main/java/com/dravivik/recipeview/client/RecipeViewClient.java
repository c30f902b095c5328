/*
 * Client entry point: it loads the config first, then registers key mappings, networking and
 * screen events, in that order.
 */
package com.dravivik.recipeview.client;

import net.fabricmc.api.ClientModInitializer;

public final class RecipeViewClient implements ClientModInitializer {
  @Override
  public void onInitializeClient() {
    RecipeViewConfig.load();
    RecipeViewKeyMappings.register();
    RecipeViewClientNetwork.register();
    RecipeViewClientEvents.register();
  }
}
