// Stand-in for Fabric API's ScreenMouseEvents: each screen's allow-click/release/scroll events; one false listener cancels.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /**
     * Only allow events are offered here; Fabric also has before and after events for mouse
     * clicks, releases and scrolls.
     */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return screen.fabricEvent(AllowMouseClick.class, listeners -> (current, event) -> {
            for (AllowMouseClick listener : listeners) {
                if (!listener.allowMouseClick(current, event)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return screen.fabricEvent(AllowMouseRelease.class, listeners -> (current, event) -> {
            for (AllowMouseRelease listener : listeners) {
                if (!listener.allowMouseRelease(current, event)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return screen.fabricEvent(AllowMouseScroll.class, listeners -> (current, mouseX, mouseY, horizontal, vertical) -> {
            for (AllowMouseScroll listener : listeners) {
                if (!listener.allowMouseScroll(current, mouseX, mouseY, horizontal, vertical)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, MouseButtonEvent event);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
