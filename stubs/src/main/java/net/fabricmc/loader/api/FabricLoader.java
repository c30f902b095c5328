// Stand-in for Fabric Loader's FabricLoader: the loaded mods, the config folder, and the mods' entrypoints.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
