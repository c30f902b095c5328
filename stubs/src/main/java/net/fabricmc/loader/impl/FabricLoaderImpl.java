// Stand-in for Fabric Loader's implementation: reads every fabric.mod.json on the classpath for mods and entrypoints;
// the game and (unless configured off) the three stand-in mods are known too.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final List<Mod> OTHER_MODS = List.of(new Mod("mekanism", "Mekanism"), new Mod("create", "Create"),
            new Mod("ars_nouveau", "Ars Nouveau"));
    private Path gameDir = Path.of("").toAbsolutePath();
    private boolean withOtherMods = true;
    private List<JsonObject> modFiles;
    private Map<String, ModContainer> mods;

    private record Mod(String getId, String getName) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }
    }

    private FabricLoaderImpl() {
    }

    public static void configure(Path gameDir, boolean withOtherMods) {
        INSTANCE.gameDir = gameDir.toAbsolutePath();
        INSTANCE.withOtherMods = withOtherMods;
        INSTANCE.mods = null;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject file : modFiles()) {
            JsonObject all = file.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key) || !isModLoaded(file.get("id").getAsString())) {
                continue;
            }
            for (JsonElement entry : all.getAsJsonArray(key)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    // Only plain class names are handled, each built with its no-argument
                    // constructor; Fabric Loader's default adapter also accepts static fields and
                    // methods written as Class::member, and the object form may name another
                    // language adapter, which is ignored here.
                    Class<?> entryClass = Class.forName(name, true, FabricLoaderImpl.class.getClassLoader());
                    entrypoints.add(type.cast(entryClass.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name + " of " + file.get("id"), e);
                }
            }
        }
        return entrypoints;
    }

    private Map<String, ModContainer> mods() {
        if (mods == null) {
            Map<String, ModContainer> found = new LinkedHashMap<>();
            // Only minecraft is added as a built-in mod; Fabric Loader also lists java and
            // fabricloader, so isModLoaded gives false for those here.
            found.put("minecraft", new Mod("minecraft", "Minecraft"));
            for (JsonObject file : modFiles()) {
                String id = file.get("id").getAsString();
                found.put(id, new Mod(id, file.has("name") ? file.get("name").getAsString() : id));
            }
            for (Mod mod : OTHER_MODS) {
                if (withOtherMods) {
                    found.putIfAbsent(mod.getId(), mod);
                } else {
                    found.remove(mod.getId());
                }
            }
            mods = Collections.unmodifiableMap(found);
        }
        return mods;
    }

    private List<JsonObject> modFiles() {
        if (modFiles == null) {
            List<JsonObject> files = new ArrayList<>();
            try {
                for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        files.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            modFiles = files;
        }
        return modFiles;
    }
}
