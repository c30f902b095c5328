// Stand-in for the game's TextureAtlas: hands out a sprite for each texture id it is asked for.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas {
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(Identifier texture) {
        return sprites.computeIfAbsent(texture, id -> new TextureAtlasSprite(location, id));
    }
}
