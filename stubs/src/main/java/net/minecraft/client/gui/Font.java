// Stand-in for the game's Font: a fixed-width font (6 px per character, 9 px lines) used to measure and cut text.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / 6));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
