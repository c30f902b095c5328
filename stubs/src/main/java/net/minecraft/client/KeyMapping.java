// Stand-in for the game's KeyMapping: a named, rebindable key in a category; every mapping made is kept in a static list.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final Category category;
    private int key;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
        ALL.add(this);
    }

    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(ALL);
    }

    public boolean matches(int keyCode, int scanCode) {
        return key != GLFW.GLFW_KEY_UNKNOWN && keyCode == key;
    }

    public int getKeyCode() {
        return key;
    }

    public void setKey(int keyCode) {
        key = keyCode;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
