// Stand-in for the game's AtlasManager: the texture atlases by id (only the blocks atlas exists).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final TextureAtlas blocks = new TextureAtlas(AtlasIds.BLOCKS);

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        if (!AtlasIds.BLOCKS.equals(id)) {
            throw new IllegalArgumentException("No atlas " + id);
        }
        return blocks;
    }
}
