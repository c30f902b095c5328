// Stand-in for the game's Screen: title, size, font, focus and the default input handling (Esc closes); draws nothing itself.
// Fabric API weaves each screen's own events into Screen by mixin; here they are kept in a map renewed on every init.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public abstract class Screen {
    protected final Component title;
    public Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private GuiEventListener focused;
    private final Map<Class<?>, Event<?>> events = new HashMap<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        events.clear();
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    @SuppressWarnings("unchecked")
    public <T> Event<T> fabricEvent(Class<T> type, Function<T[], T> invokerFactory) {
        return (Event<T>) events.computeIfAbsent(type, key -> EventFactory.createArrayBacked(type, invokerFactory));
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener focused) {
        this.focused = focused;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Only Escape is handled here; the game's Screen also checks shouldCloseOnEsc first and
        // moves focus with Tab and the arrow keys.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Only the hover name is given; the game returns the item's whole tooltip, the name plus
        // the further lines the item adds.
        return List.of(stack.getHoverName());
    }
}
