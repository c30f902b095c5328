// Stand-in for the game's RecipeManager: loads data/<ns>/recipe/**/*.json from the classpath and a data pack folder,
// and numbers the recipe displays 0, 1, 2... in recipe id order.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();
    private final Map<ResourceKey<Recipe<?>>, List<RecipeDisplayEntry>> displaysByRecipe = new LinkedHashMap<>();
    private final List<RecipeDisplayEntry> displays = new ArrayList<>();
    private final List<RecipeHolder<?>> displayOwners = new ArrayList<>();

    private RecipeManager(Collection<RecipeHolder<?>> holders) {
        for (RecipeHolder<?> holder : holders) {
            recipes.put(holder.id(), holder);
            List<RecipeDisplayEntry> entries = new ArrayList<>();
            try {
                for (RecipeDisplay display : holder.value().display()) {
                    RecipeDisplayEntry entry = new RecipeDisplayEntry(new RecipeDisplayId(displays.size()), display);
                    displays.add(entry);
                    displayOwners.add(holder);
                    entries.add(entry);
                }
            } catch (RuntimeException exception) {
                LOGGER.warn("Recipe {} has no usable display: {}", holder.id().identifier(), exception.toString());
            }
            displaysByRecipe.put(holder.id(), List.copyOf(entries));
        }
    }

    /** Classpath recipes first, then extraDatapackDir/data/... (nullable); a later file with the same id wins. */
    public static RecipeManager load(Path extraDatapackDir) {
        Map<Identifier, RecipeHolder<?>> loaded = new TreeMap<>();
        try {
            // The game reads recipes through its resource manager from the enabled data packs,
            // while here only resources named data on the class path are read, from folders and
            // jars.
            for (URL root : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                try {
                    if ("file".equals(root.getProtocol())) {
                        readDataDir(Path.of(root.toURI()), loaded);
                    } else if ("jar".equals(root.getProtocol())) {
                        String spec = root.toString();
                        try (FileSystem jar = FileSystems.newFileSystem(Path.of(URI.create(spec.substring(4, spec.indexOf("!/")))))) {
                            readDataDir(jar.getPath("/data"), loaded);
                        }
                    }
                } catch (Exception exception) {
                    LOGGER.error("Could not read recipes under {}", root, exception);
                }
            }
        } catch (IOException exception) {
            LOGGER.error("Could not list the data folders on the classpath", exception);
        }
        if (extraDatapackDir != null) {
            try {
                readDataDir(extraDatapackDir.resolve("data"), loaded);
            } catch (IOException exception) {
                LOGGER.error("Could not read recipes under {}", extraDatapackDir, exception);
            }
        }
        return new RecipeManager(loaded.values());
    }

    private static void readDataDir(Path data, Map<Identifier, RecipeHolder<?>> loaded) throws IOException {
        if (!Files.isDirectory(data)) return;
        List<Path> namespaces;
        try (Stream<Path> list = Files.list(data)) {
            namespaces = list.filter(Files::isDirectory).sorted().toList();
        }
        for (Path namespace : namespaces) {
            Path recipeDir = namespace.resolve("recipe");
            if (!Files.isDirectory(recipeDir)) continue;
            List<Path> files;
            try (Stream<Path> walk = Files.walk(recipeDir)) {
                files = walk.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".json")).sorted().toList();
            }
            String ns = namespace.getFileName().toString().replace("/", "");
            for (Path file : files) {
                String relative = recipeDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                String path = relative.substring(0, relative.length() - ".json".length());
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    Identifier id = Identifier.fromNamespaceAndPath(ns, path);
                    Recipe<?> recipe = RecipeJson.recipeFromJson(JsonParser.parseReader(reader).getAsJsonObject());
                    loaded.put(id, new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
                } catch (Exception exception) {
                    LOGGER.warn("Skipping recipe {}:{} ({}): {}", ns, path, file.toUri(), exception.toString());
                }
            }
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    public void listDisplaysForRecipe(ResourceKey<Recipe<?>> key, Consumer<RecipeDisplayEntry> consumer) {
        displaysByRecipe.getOrDefault(key, List.of()).forEach(consumer);
    }

    /**
     * This gives the owning holder, or null outside 0 to size minus 1; the game's method gives a
     * record that holds the display entry and its holder.
     */
    public RecipeHolder<?> getRecipeFromDisplay(RecipeDisplayId id) {
        return id.index() >= 0 && id.index() < displayOwners.size() ? displayOwners.get(id.index()) : null;
    }

    public List<RecipeDisplayEntry> allDisplays() {
        return Collections.unmodifiableList(displays);
    }
}
