/*
 * Holds the favorite item ids in a set that is loaded once on first use and backed by a JSON array
 * file. Each toggle flips one id, bumps a revision counter that readers can compare to notice a
 * change, and rewrites the whole file. A LinkedHashSet keeps the file's order and puts newly added
 * ids at the end.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.RecipeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

/**
 * Favorite item ids, global to the client. They live in config/recipeview_favorites.json as a
 * JSON array of ids, read on first use and rewritten after every toggle. Ids of items that are
 * not present are kept.
 */
final class RecipeViewFavorites {
    private static final String FILE_NAME = "recipeview_favorites.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until favorites() first loads it; from then on it is the only copy that is read and
     * changed.
     */
    private static Set<Identifier> favorites;
    /** Never -1, which the browser uses to force a refilter. */
    private static long revision;

    private RecipeViewFavorites() {
    }

    static boolean isFavorite(Identifier itemId) {
        return itemId != null && favorites().contains(itemId);
    }

    static void toggle(Identifier itemId) {
        if (itemId == null) return;
        Set<Identifier> current = favorites();
        // remove returns false when the id is absent, and only then is it added, so one call both
        // adds and removes.
        if (!current.remove(itemId)) current.add(itemId);
        // The counter moves on removals as well as additions. It starts at 0 and only counts up.
        revision++;
        // A failed write is only logged, so the in-memory set keeps the change while the file lags
        // until a later save succeeds.
        save(current);
    }

    static long revision() {
        return revision;
    }

    private static Set<Identifier> favorites() {
        // A read failure is not retried: whatever load returned, even an empty set, stays for the
        // rest of the session.
        if (favorites == null) favorites = load();
        return favorites;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    private static Set<Identifier> load() {
        Set<Identifier> result = new LinkedHashSet<>();
        Path file = file();
        // A missing file gives an empty set, and nothing is written until the first toggle.
        if (!Files.exists(file)) return result;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file));
            if (!root.isJsonArray()) throw new IllegalStateException("not a JSON array");
            for (JsonElement element : root.getAsJsonArray()) {
                // Objects, arrays and strings that Identifier.tryParse rejects all give null and
                // are skipped with a warning.
                Identifier id = element.isJsonPrimitive() ? Identifier.tryParse(element.getAsString()) : null;
                if (id != null) {
                    result.add(id);
                } else {
                    RecipeView.LOGGER.warn("RecipeView ignored malformed favorite {}", element);
                }
            }
        } catch (IOException | RuntimeException exception) {
            // Ids added before the failure stay in the result; a failure in the parse itself
            // leaves it empty.
            RecipeView.LOGGER.warn("RecipeView could not read favorites from {}: {}", file, exception.toString());
        }
        return result;
    }

    private static void save(Set<Identifier> ids) {
        JsonArray array = new JsonArray();
        for (Identifier id : ids) array.add(id.toString());
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(array));
        } catch (IOException exception) {
            RecipeView.LOGGER.warn("RecipeView could not save favorites to {}", file, exception);
        }
    }
}
