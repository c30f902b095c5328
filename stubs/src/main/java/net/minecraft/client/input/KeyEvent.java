// Stand-in for the game's KeyEvent: a key press with GLFW key code, scan code and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
