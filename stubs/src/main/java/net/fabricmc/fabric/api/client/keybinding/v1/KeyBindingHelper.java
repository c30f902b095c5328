// Stand-in for Fabric API's KeyBindingHelper: registers a mod's key mapping, refusing a second one with the same name.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        for (KeyMapping existing : REGISTERED) {
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Key mapping already registered: " + mapping.getName());
            }
        }
        REGISTERED.add(mapping);
        return mapping;
    }
}
