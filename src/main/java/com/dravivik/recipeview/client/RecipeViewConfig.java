/*
 * Loads the client options from a JSON file in the Fabric config directory into static Value
 * holders that callers read with get(). Each Value adds itself to VALUES when it is constructed,
 * so load() and writeDefaults() reach every option in declaration order without a hand-kept list.
 * load() first resets every option, then either writes a defaults file or applies each key found
 * in the file through that option's own parser.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.RecipeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client options, read from config/recipeview.json. A missing file is written with the defaults.
 * A missing or malformed value keeps its default; a malformed one is also logged.
 */
final class RecipeViewConfig {
    private static final String FILE_NAME = "recipeview.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Filled by the value constructors below, in file order. */
    private static final List<Value<?>> VALUES = new ArrayList<>();

    /**
     * Static fields initialise in textual order, so VALUES already exists when these constructors
     * add to it; declaring it below them would throw a NullPointerException during class
     * initialisation.
     */
    static final Value<Boolean> ENABLE_ITEM_LIST = bool("enableItemList", true);
    /** Preferred grid columns; 0 means as many as fit. */
    static final Value<Integer> ITEM_LIST_COLUMNS = new Value<>("itemListColumns", 0,
            json -> isNumber(json) && json.getAsDouble() == json.getAsInt() && json.getAsInt() >= 0
                    ? json.getAsInt() : null,
            JsonPrimitive::new);
    /**
     * Because parsePosition trims and upper-cases, " left" and "Left" both become LEFT. The writer
     * stores name(), so a written file reads back unchanged.
     */
    static final Value<PanelPosition> PANEL_POSITION = new Value<>("panelPosition", PanelPosition.RIGHT,
            RecipeViewConfig::parsePosition, position -> new JsonPrimitive(position.name()));
    static final Value<Boolean> ENABLE_FAVORITES = bool("enableFavorites", true);
    static final Value<Boolean> ENABLE_RECIPE_TRANSFER = bool("enableRecipeTransfer", true);
    static final Value<Boolean> SHOW_MOD_NAME_IN_TOOLTIP = bool("showModNameInTooltip", true);
    static final Value<Boolean> SHOW_REGISTRY_ID = bool("showRegistryId", false);
    static final Value<Boolean> DEBUG_LOGGING = bool("debugLogging", false);

    private RecipeViewConfig() {
    }

    enum PanelPosition {
        LEFT,
        RIGHT
    }

    /**
     * The reset comes first so that a second load forgets values from an earlier file whose keys
     * have since been removed.
     */
    static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        for (Value<?> value : VALUES) value.reset();
        if (!Files.exists(file)) {
            writeDefaults(file);
            return;
        }
        JsonObject root;
        try {
            // Bad JSON syntax throws a RuntimeException, and a root that is not an object (an
            // array, say) is turned into one, so both reach the same catch.
            JsonElement parsed = JsonParser.parseString(Files.readString(file));
            if (!parsed.isJsonObject()) throw new IllegalStateException("not a JSON object");
            root = parsed.getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            // Every option stays at the default set by the reset, and the unreadable file is left
            // as it is rather than overwritten.
            RecipeView.LOGGER.warn("RecipeView could not read {}, using defaults: {}", file, exception.toString());
            return;
        }
        for (Value<?> value : VALUES) {
            // An absent key gives null and keeps its default without a warning; only a key that is
            // present but rejected is logged.
            JsonElement element = root.get(value.key);
            if (element != null && !value.read(element)) {
                RecipeView.LOGGER.warn("RecipeView config value {} = {} is malformed, using default {}",
                        value.key, element, value.defaultValue);
            }
        }
    }

    /**
     * Each default goes through its option's writer, so the file holds the same JSON forms that
     * the parsers accept.
     */
    private static void writeDefaults(Path file) {
        JsonObject root = new JsonObject();
        for (Value<?> value : VALUES) root.add(value.key, value.defaultJson());
        try {
            // The config directory may not exist yet. If the write fails, the failure is logged
            // and the in-memory defaults still apply.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root));
        } catch (IOException exception) {
            RecipeView.LOGGER.warn("RecipeView could not write default config {}", file, exception);
        }
    }

    /**
     * Only a JSON boolean is accepted: the string "no" or the number 0 gives null, so the option
     * keeps its default.
     */
    private static Value<Boolean> bool(String key, boolean defaultValue) {
        return new Value<>(key, defaultValue,
                json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null,
                JsonPrimitive::new);
    }

    /**
     * The column parser also requires getAsDouble to equal getAsInt and the value to be at least
     * 0, so 3 passes but 2.5 and -1 are rejected.
     */
    private static boolean isNumber(JsonElement json) {
        return json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
    }

    /**
     * A non-string element gives null, and an unknown name such as "middle" makes valueOf throw
     * IllegalArgumentException, which also becomes null.
     */
    private static PanelPosition parsePosition(JsonElement json) {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) return null;
        try {
            return PanelPosition.valueOf(json.getAsString().trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /** One option: get() is a plain field read, so it is cheap enough for every frame. */
    static final class Value<T> {
        private final String key;
        private final T defaultValue;
        /** Returns null for a malformed element. */
        private final Function<JsonElement, T> parser;
        private final Function<T, JsonElement> writer;
        /**
         * Being volatile, a value written by load is visible to reads on other threads without any
         * locking.
         */
        private volatile T value;

        /**
         * The constructor is private, so every Value comes from this class and is registered in
         * VALUES exactly once.
         */
        private Value(String key, T defaultValue, Function<JsonElement, T> parser, Function<T, JsonElement> writer) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.writer = writer;
            this.value = defaultValue;
            VALUES.add(this);
        }

        T get() {
            return value;
        }

        private void reset() {
            value = defaultValue;
        }

        /**
         * A parser that throws, for example on an odd number form, is treated as malformed. The
         * stored value is then left as it was, which is the default after a reset.
         */
        private boolean read(JsonElement element) {
            T parsed;
            try {
                parsed = parser.apply(element);
            } catch (RuntimeException exception) {
                parsed = null;
            }
            if (parsed == null) return false;
            value = parsed;
            return true;
        }

        private JsonElement defaultJson() {
            return writer.apply(defaultValue);
        }
    }
}
