// Stand-in for the game's ChatFormatting (Minecraft): the colour and style codes a text can carry.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET
}
