// Stand-in for the game's KeyMapping: a named key bound to a GLFW key code (its category only groups it in the game's options).
package net.minecraft.client;

import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key != GLFW.GLFW_KEY_UNKNOWN && keyCode == key;
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
