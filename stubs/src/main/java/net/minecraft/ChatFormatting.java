// Stand-in for the game's ChatFormatting (Minecraft): the colour and style codes a text can carry.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, GRAY, DARK_GRAY, BLUE, AQUA, RED, WHITE, ITALIC
}
