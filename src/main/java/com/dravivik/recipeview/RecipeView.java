/*
 * Mod entry point: when the mod initializes, it registers the network handlers and then logs a
 * line saying the mod has loaded.
 */
package com.dravivik.recipeview;

import com.mojang.logging.LogUtils;
import com.dravivik.recipeview.network.RecipeViewNetwork;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;

public class RecipeView implements ModInitializer {
    public static final String MOD_ID = "recipeview";
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        RecipeViewNetwork.register();
        LOGGER.info("RecipeView loaded");
    }
}
