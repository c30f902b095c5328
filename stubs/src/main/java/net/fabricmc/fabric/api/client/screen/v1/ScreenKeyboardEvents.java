// Stand-in for Fabric API's ScreenKeyboardEvents: each screen's allow-key-press and allow-char-type events; one false cancels.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    /**
     * Only these allow events are offered here; Fabric also has before and after events for key
     * presses and releases.
     */
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return screen.fabricEvent(AllowKeyPress.class, listeners -> (current, event) -> {
            for (AllowKeyPress listener : listeners) {
                if (!listener.allowKeyPress(current, event)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowCharType> allowCharType(Screen screen) {
        return screen.fabricEvent(AllowCharType.class, listeners -> (current, event) -> {
            for (AllowCharType listener : listeners) {
                if (!listener.allowCharType(current, event)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }

    @FunctionalInterface
    public interface AllowCharType {
        boolean allowCharType(Screen screen, CharacterEvent event);
    }
}
