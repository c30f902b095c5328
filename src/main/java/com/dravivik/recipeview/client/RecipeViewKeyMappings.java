package com.dravivik.recipeview.client;

import com.dravivik.recipeview.RecipeView;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * The four rebindable RecipeView keys. The *Matches methods only compare a key press with the
 * current binding; they never consume clicks, so they can be called from any screen handler.
 */
final class RecipeViewKeyMappings {
    private static KeyMapping showRecipes;
    private static KeyMapping showUses;
    private static KeyMapping toggleFavorite;
    /** Bound to F by default; the Ctrl modifier is checked separately because mappings keep no modifiers. */
    private static KeyMapping focusSearch;

    private RecipeViewKeyMappings() {
    }

    static void register() {
        if (showRecipes != null) return;
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(RecipeView.MOD_ID, RecipeView.MOD_ID));
        showRecipes = register("show_recipes", GLFW.GLFW_KEY_R, category);
        showUses = register("show_uses", GLFW.GLFW_KEY_U, category);
        toggleFavorite = register("toggle_favorite", GLFW.GLFW_KEY_A, category);
        focusSearch = register("focus_search", GLFW.GLFW_KEY_F, category);
    }

    static boolean showRecipesMatches(int keyCode, int scanCode) {
        return matches(showRecipes, keyCode, scanCode);
    }

    static boolean showUsesMatches(int keyCode, int scanCode) {
        return matches(showUses, keyCode, scanCode);
    }

    static boolean toggleFavoriteMatches(int keyCode, int scanCode) {
        return matches(toggleFavorite, keyCode, scanCode);
    }

    static boolean focusSearchMatches(int keyCode, int scanCode, int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && matches(focusSearch, keyCode, scanCode);
    }

    private static KeyMapping register(String name, int defaultKey, KeyMapping.Category category) {
        return KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key." + RecipeView.MOD_ID + "." + name, defaultKey, category));
    }

    /** A mapping that was never registered matches nothing. */
    private static boolean matches(KeyMapping mapping, int keyCode, int scanCode) {
        return mapping != null && mapping.matches(keyCode, scanCode);
    }
}
