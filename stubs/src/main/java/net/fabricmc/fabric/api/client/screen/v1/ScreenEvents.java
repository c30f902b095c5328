// Stand-in for Fabric API's ScreenEvents: AFTER_INIT for every screen, and each screen's own afterExtract and remove events.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    /**
     * Only AFTER_INIT is offered as a global event here; Fabric also has BEFORE_INIT and
     * per-screen tick events.
     */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, width, height) -> {
                for (AfterInit listener : listeners) {
                    listener.afterInit(client, screen, width, height);
                }
            });

    private ScreenEvents() {
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return screen.fabricEvent(AfterExtract.class, listeners -> (current, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterExtract listener : listeners) {
                listener.afterExtract(current, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    public static Event<Remove> remove(Screen screen) {
        return screen.fabricEvent(Remove.class, listeners -> current -> {
            for (Remove listener : listeners) {
                listener.onRemove(current);
            }
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }
}
