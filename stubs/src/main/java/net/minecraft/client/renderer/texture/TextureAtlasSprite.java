// Stand-in for the game's TextureAtlasSprite: a sprite of an atlas, known by its texture id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlas, Identifier id) {
}
