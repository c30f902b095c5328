// Stand-in for the game's GuiEventListener: the type of a screen's focused element.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
