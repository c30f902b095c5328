// Stand-in for the game's CharacterEvent: a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
