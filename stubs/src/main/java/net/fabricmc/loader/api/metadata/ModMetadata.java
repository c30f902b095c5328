// Stand-in for Fabric Loader's ModMetadata: a loaded mod's display name.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getName();
}
