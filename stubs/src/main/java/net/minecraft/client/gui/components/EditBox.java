// Stand-in for the game's EditBox: a text field; here only a type a screen's focused element can have.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;

public class EditBox implements GuiEventListener {
}
