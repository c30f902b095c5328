/*
 * Supplies the ARGB colors and the pixel drawing routines that the recipe overlay uses for panels,
 * buttons, text fields, slots, scrollbars and small icons. Nearly everything is built from solid
 * rectangle fills on a GuiGraphicsExtractor, plus two blits from the crafting-table texture. Most
 * frames follow one layering: a one-pixel BORDER outline, an inner fill, then one-pixel light and
 * dark edges that make the shape look raised or sunken. Most routines take RecipeViewOverlay.Rect
 * bounds and return early when the width or height is zero or negative. Text helpers measure with
 * the given Font and truncate or half-scale labels to fit a width.
 */
package com.dravivik.recipeview.client;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Vanilla-style HUD colors and low-level drawing primitives. */
final class RecipeViewTheme {
    /**
     * Sprite sheet for drawSlot and drawCraftingArrow; the integer pairs passed alongside it are
     * pixel offsets and sizes within this texture.
     */
    private static final Identifier CRAFTING_TABLE_TEXTURE = Identifier.tryParse(
        "minecraft:textures/gui/container/crafting_table.png");

    /**
     * Flat (dx, dy) pairs for nine points that trace a right-pointing angle, from (-3,-4) in to
     * the tip at (1,0) and back out to (-3,4). drawChevron negates dx to point left and paints
     * each point as a 3x2 block.
     */
    private static final int[] CHEVRON_PIXELS = {
        -3, -4,
        -2, -3,
        -1, -2,
         0, -1,
         1,  0,
         0,  1,
        -1,  2,
        -2,  3,
        -3,  4
    };

    /**
     * The high byte of each color is alpha: 0xFF is opaque, while values such as 0xD8 or 0x70 let
     * whatever is drawn beneath show through.
     */
    static final int PANEL = 0xFFC6C6C6;
    static final int BROWSER_PANEL = 0xD8C6C6C6;
    static final int SURFACE = 0xFF8B8B8B;
    static final int HOVER = 0xFFAAAAAA;
    static final int BORDER = 0xFF000000;
    static final int TEXT = 0xFFFFFFFF;
    static final int DARK_TEXT = 0xFF404040;
    static final int MUTED = 0xFF606060;
    static final int LIGHT_MUTED = 0xFFD0D0D0;
    static final int ACCENT = 0xFFFFFFFF;
    static final int SUCCESS = 0xFF55FF55;
    static final int ERROR = 0xFFFF5555;
    static final int FAVORITE = 0xFFE45B68;
    static final int PANEL_SHADOW = 0xA0000000;
    static final int PANEL_HIGHLIGHT = 0xFFFFFFFF;
    static final int PANEL_LOWLIGHT = 0xFF555555;
    static final int ACTIVE_SURFACE = 0xFF777777;
    static final int ACTIVE_FILL = 0x50FFFFFF;
    static final int DISABLED = 0xFF777777;
    static final int DRAWER_SCRIM = 0x70000000;
    static final int FIELD = 0xFF101010;
    static final int INSET = 0xFF858585;

    private RecipeViewTheme() {
    }

    /**
     * drawButton chooses its fill and bevel from this state; PRESSED and SELECTED both look
     * sunken, and only SELECTED adds the accent underline.
     */
    enum ControlState {
        NORMAL,
        HOVERED,
        PRESSED,
        SELECTED,
        DISABLED
    }

    /** Draws the compact vanilla-style frame with its drop shadow. */
    static void drawPanel(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect) {
        // The shadow is filled first, two pixels down and right, so the border then covers its
        // overlap and only a two-pixel strip shows along the right and bottom edges.
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        graphics.fill(rect.x + 2, rect.y + 2, rect.right() + 2, rect.bottom() + 2, PANEL_SHADOW);
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), BORDER);
        // At a width or height of two or less, the one-pixel border leaves no interior, so only
        // the black outline is drawn.
        if (rect.width <= 2 || rect.height <= 2) {
            return;
        }
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1, PANEL);
        // The right and bottom dark edges start one pixel in (y+2, x+2), so the top-left corner
        // keeps the light color. For a 10x6 rect at (0,0), the light edges are row 1 and column 1,
        // and the dark edges are column 8 for rows 2–4 and row 4 for columns 2–8.
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.y + 2, PANEL_HIGHLIGHT);
        graphics.fill(rect.x + 1, rect.y + 1, rect.x + 2, rect.bottom() - 1, PANEL_HIGHLIGHT);
        graphics.fill(rect.right() - 2, rect.y + 2, rect.right() - 1, rect.bottom() - 1,
            PANEL_LOWLIGHT);
        graphics.fill(rect.x + 2, rect.bottom() - 2, rect.right() - 1, rect.bottom() - 1,
            PANEL_LOWLIGHT);
    }

    /**
     * A translucent variant: there is no shadow and no dark edge, and the only bevel is a
     * half-transparent white top line.
     */
    static void drawBrowserPanel(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect) {
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), 0xB0555555);
        if (rect.width <= 2 || rect.height <= 2) {
            return;
        }
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1,
            BROWSER_PANEL);
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.y + 2, 0x80FFFFFF);
    }

    static void drawButton(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect,
        ControlState state) {
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        // A sunken control swaps the two bevel colors, so the light edge falls on the bottom and
        // right instead of the top and left.
        boolean sunken = state == ControlState.SELECTED || state == ControlState.PRESSED;
        int fill = switch (state) {
            case HOVERED -> HOVER;
            case PRESSED, SELECTED -> ACTIVE_SURFACE;
            case DISABLED -> 0xFF747474;
            case NORMAL -> SURFACE;
        };
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), BORDER);
        if (rect.width <= 2 || rect.height <= 2) {
            return;
        }
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1, fill);
        int topLeft = sunken ? PANEL_LOWLIGHT : PANEL_HIGHLIGHT;
        int bottomRight = sunken ? PANEL_HIGHLIGHT : PANEL_LOWLIGHT;
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.y + 2, topLeft);
        graphics.fill(rect.x + 1, rect.y + 1, rect.x + 2, rect.bottom() - 1, topLeft);
        graphics.fill(rect.right() - 2, rect.y + 2, rect.right() - 1, rect.bottom() - 1,
            bottomRight);
        graphics.fill(rect.x + 2, rect.bottom() - 2, rect.right() - 1, rect.bottom() - 1,
            bottomRight);
        // The accent underline is inset three pixels from the sides and sits on the row just above
        // the bottom bevel row.
        if (state == ControlState.SELECTED) {
            graphics.fill(rect.x + 3, rect.bottom() - 3, rect.right() - 3, rect.bottom() - 2,
                ACCENT);
        }
    }

    /**
     * Selection takes precedence over hover, so a selected surface that is also hovered still
     * draws as SELECTED.
     */
    static void drawSurface(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect,
        boolean hovered, boolean selected) {
        drawButton(graphics, rect, selected ? ControlState.SELECTED
            : hovered ? ControlState.HOVERED : ControlState.NORMAL);
    }

    /**
     * The dark top and left edges give a sunken look; the bottom line doubles as the focus
     * indicator, ACCENT when focused and SURFACE otherwise. No right edge is drawn.
     */
    static void drawTextField(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect,
        boolean focused) {
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), BORDER);
        if (rect.width <= 2 || rect.height <= 2) {
            return;
        }
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1, FIELD);
        graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.y + 2, PANEL_LOWLIGHT);
        graphics.fill(rect.x + 1, rect.y + 1, rect.x + 2, rect.bottom() - 1, PANEL_LOWLIGHT);
        graphics.fill(rect.x + 2, rect.bottom() - 2, rect.right() - 1, rect.bottom() - 1,
            focused ? ACCENT : SURFACE);
    }

    /**
     * Also the fallback slot look that drawSlot uses for any size other than 18x18.
     */
    static void drawInset(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect) {
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), 0xB0555555);
        if (rect.width > 2 && rect.height > 2) {
            graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1, INSET);
        }
    }

    /** Draws a flat recipe background in the vanilla panel color. */
    static void drawVanillaRecipeSurface(GuiGraphicsExtractor graphics,
        RecipeViewOverlay.Rect rect) {
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), PANEL);
    }

    /** Draws an 18x18 crafting-table slot, or an inset for other sizes, plus hover/selection fill. */
    static void drawSlot(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect,
        boolean hovered, boolean selected) {
        // The texture region is a fixed 18x18 sprite, so only an exact 18x18 rect uses it; any
        // other size draws an inset instead of a stretched or cropped sprite.
        if (rect.width == 18 && rect.height == 18) {
            RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE_TEXTURE, rect.x, rect.y,
                29, 16, 18, 18);
        } else {
            drawInset(graphics, rect);
        }
        // The overlays go on top of the slot background. Selection wins over hover and adds a
        // brighter top line and a darker bottom line to the shared translucent white fill.
        if (selected) {
            graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1,
                ACTIVE_FILL);
            graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.y + 2, 0xA0FFFFFF);
            graphics.fill(rect.x + 1, rect.bottom() - 2, rect.right() - 1, rect.bottom() - 1,
                0x80555555);
        } else if (hovered) {
            graphics.fill(rect.x + 1, rect.y + 1, rect.right() - 1, rect.bottom() - 1,
                ACTIVE_FILL);
        }
    }

    static void drawCraftingArrow(GuiGraphicsExtractor graphics, int x, int y) {
        // Copies the fixed 22x15 arrow region at (90,35) of the crafting-table sheet to (x, y),
        // regardless of any bounds.
        RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE_TEXTURE, x, y, 90, 35, 22, 15);
    }

    static int centeredTextY(Font font, RecipeViewOverlay.Rect bounds) {
        // Integer division floors an odd remainder, so text sits one pixel high; for example,
        // height 20 with lineHeight 9 gives an offset of 5. The max keeps text at the top when the
        // bounds are shorter than a line.
        return bounds.y + Math.max(0, (bounds.height - font.lineHeight) / 2);
    }

    static void drawVanillaLabel(GuiGraphicsExtractor graphics, Font font, String label, int x,
        RecipeViewOverlay.Rect verticalBounds, int color) {
        graphics.text(font, label, x, centeredTextY(font, verticalBounds), color, false);
    }

    /** Draws the label at half scale when it cannot fit normally. */
    static void drawFittingVanillaLabel(GuiGraphicsExtractor graphics, Font font, String label,
        int x, RecipeViewOverlay.Rect verticalBounds, int maximumWidth, int color) {
        // An empty label or a non-positive width draws nothing; a label that already fits is drawn
        // at normal size and vertical center.
        if (maximumWidth <= 0 || label.isEmpty()) {
            return;
        }
        if (font.width(label) <= maximumWidth) {
            drawVanillaLabel(graphics, font, label, x, verticalBounds, color);
            return;
        }
        // At half scale each glyph takes half the width, so the label may measure up to
        // maximumWidth * 2 in unscaled font units before it is ellipsized. The y position is
        // centered in float using the scaled line height; with height 12 and lineHeight 9, the
        // offset is (12 - 4.5) / 2 = 3.75.
        float scale = 0.5F;
        String shortened = ellipsize(font, label, maximumWidth * 2);
        float visualY = verticalBounds.y
            + Math.max(0.0F, (verticalBounds.height - font.lineHeight * scale) / 2.0F);
        // Coordinates are divided by the scale because the pose is scaled. Pushing and popping the
        // matrix keeps the half scale from leaking into later drawing.
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.text(font, shortened, Math.round(x / scale), Math.round(visualY / scale),
            color, false);
        graphics.pose().popMatrix();
    }

    static void drawCenteredVanillaText(GuiGraphicsExtractor graphics, Font font, String text,
        RecipeViewOverlay.Rect bounds, int color) {
        // A text wider than the bounds is clamped to the left edge rather than centered, and it is
        // not truncated.
        int x = bounds.x + Math.max(0, (bounds.width - font.width(text)) / 2);
        int y = centeredTextY(font, bounds);
        graphics.text(font, text, x, y, color, false);
    }

    /**
     * Returns "" for null, empty or a non-positive width, and returns the text unchanged when it
     * fits.
     */
    static String ellipsize(Font font, String text, int maximumWidth) {
        if (text == null || text.isEmpty() || maximumWidth <= 0) {
            return "";
        }
        if (font.width(text) <= maximumWidth) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        // When even "..." is too wide, only the part of the ellipsis that fits is returned.
        if (ellipsisWidth >= maximumWidth) {
            return font.plainSubstrByWidth(ellipsis, maximumWidth);
        }
        // The kept prefix is measured against the width left after reserving room for the
        // ellipsis. For example, if "..." measures 9 and the limit is 40, the prefix may use up to
        // 31 pixels.
        String shortened = font.plainSubstrByWidth(text, maximumWidth - ellipsisWidth);
        return shortened + ellipsis;
    }

    /** Draws an edge tab with a center groove. */
    static void drawDrawerHandle(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect rect,
        boolean hovered, boolean active) {
        // The interior fill runs to rect.right() rather than right - 1, so the right side has no
        // border and stays open like a tab. Unlike the other frames, there is no zero-size guard
        // here.
        graphics.fill(rect.x, rect.y, rect.right(), rect.bottom(), BORDER);
        if (rect.width <= 2 || rect.height <= 2) {
            return;
        }
        int fill = active ? ACTIVE_SURFACE : hovered ? HOVER : PANEL;
        graphics.fill(rect.x + 1, rect.y + 1, rect.right(), rect.bottom() - 1, fill);
        graphics.fill(rect.x + 1, rect.y + 1, rect.x + 2, rect.bottom() - 1, PANEL_HIGHLIGHT);
        // The groove sits at the middle column, at least two pixels from the left edge. Its light
        // companion two pixels to the right is drawn only when the width is 7 or more, which keeps
        // it inside the tab.
        int grooveX = rect.x + Math.max(2, rect.width / 2);
        graphics.verticalLine(grooveX, rect.y + 6, rect.bottom() - 7, PANEL_LOWLIGHT);
        if (rect.width >= 7) {
            graphics.verticalLine(grooveX + 2, rect.y + 6, rect.bottom() - 7, PANEL_HIGHLIGHT);
        }
    }

    static void drawScrollbar(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect track,
        int value, int visible, int total, boolean hovered) {
        if (track.width <= 0 || track.height <= 0) {
            return;
        }
        // The dark track is always drawn; the thumb appears only when there is more content than
        // is visible.
        graphics.fill(track.x, track.y, track.right(), track.bottom(), 0xFF373737);
        if (total <= visible || total <= 0) {
            return;
        }
        // The thumb height is proportional to visible / total, at least 14 pixels and at most the
        // track height. For a 100-pixel track with 10 of 40 rows visible, it is 25.
        int thumbHeight = Math.max(14, Math.round(track.height * (visible / (float) total)));
        thumbHeight = Math.min(track.height, thumbHeight);
        int maxValue = Math.max(1, total - visible);
        int travel = Math.max(0, track.height - thumbHeight);
        // The value is clamped to 0..maxValue and mapped onto the free travel. In the example
        // above, value 15 of maxValue 30 over a travel of 75 gives round(37.5) = 38 pixels down.
        int thumbY = track.y + Math.round(travel * (RecipeViewOverlay.clamp(value, 0, maxValue)
            / (float) maxValue));
        int fill = hovered ? PANEL_HIGHLIGHT : SURFACE;
        graphics.fill(track.x, thumbY, track.right(), thumbY + thumbHeight, BORDER);
        if (track.width > 2 && thumbHeight > 2) {
            graphics.fill(track.x + 1, thumbY + 1, track.right() - 1, thumbY + thumbHeight - 1,
                fill);
        }
    }

    static void drawChevron(GuiGraphicsExtractor graphics, int centerX, int centerY,
        boolean pointingRight, int color) {
        // Two passes: all shadow blocks, offset one pixel down and right, are drawn first, so the
        // colored blocks of the second pass always cover any shadow overlap.
        for (int index = 0; index < CHEVRON_PIXELS.length; index += 2) {
            int signedX = CHEVRON_PIXELS[index];
            int x = centerX + (pointingRight ? signedX : -signedX);
            int y = centerY + CHEVRON_PIXELS[index + 1];
            graphics.fill(x + 1, y + 1, x + 4, y + 3, 0xAA000000);
        }
        for (int index = 0; index < CHEVRON_PIXELS.length; index += 2) {
            int signedX = CHEVRON_PIXELS[index];
            int x = centerX + (pointingRight ? signedX : -signedX);
            int y = centerY + CHEVRON_PIXELS[index + 1];
            graphics.fill(x, y, x + 3, y + 2, color);
        }
    }

    static void drawFavorite(GuiGraphicsExtractor graphics, int centerX, int centerY,
        int color, boolean filled) {
        int outline = BORDER;
        // The outline rows are drawn first and the fill rows inside them afterwards. An unfilled
        // heart uses LIGHT_MUTED and ignores the color argument.
        int fill = filled ? color : LIGHT_MUTED;
        graphics.fill(centerX - 3, centerY - 4, centerX - 1, centerY - 3, outline);
        graphics.fill(centerX + 1, centerY - 4, centerX + 3, centerY - 3, outline);
        graphics.fill(centerX - 4, centerY - 3, centerX + 4, centerY, outline);
        graphics.fill(centerX - 3, centerY, centerX + 3, centerY + 2, outline);
        graphics.fill(centerX - 2, centerY + 2, centerX + 2, centerY + 3, outline);
        graphics.fill(centerX - 1, centerY + 3, centerX + 1, centerY + 4, outline);
        graphics.fill(centerX - 2, centerY - 3, centerX - 1, centerY - 2, fill);
        graphics.fill(centerX + 1, centerY - 3, centerX + 2, centerY - 2, fill);
        graphics.fill(centerX - 3, centerY - 2, centerX + 3, centerY, fill);
        graphics.fill(centerX - 2, centerY, centerX + 2, centerY + 1, fill);
        graphics.fill(centerX - 1, centerY + 1, centerX + 1, centerY + 2, fill);
    }

    static void drawClose(GuiGraphicsExtractor graphics, int centerX, int centerY, int color) {
        // Draws 2x2 blocks along both diagonals for offsets -3 to 3, with a dark shadow pass
        // offset by one pixel drawn beneath the colored pass.
        for (int offset = -3; offset <= 3; offset++) {
            graphics.fill(centerX + offset + 1, centerY + offset + 1, centerX + offset + 3,
                centerY + offset + 3, 0x99000000);
            graphics.fill(centerX + offset + 1, centerY - offset + 1, centerX + offset + 3,
                centerY - offset + 3, 0x99000000);
        }
        for (int offset = -3; offset <= 3; offset++) {
            graphics.fill(centerX + offset, centerY + offset, centerX + offset + 2,
                centerY + offset + 2, color);
            graphics.fill(centerX + offset, centerY - offset, centerX + offset + 2,
                centerY - offset + 2, color);
        }
    }

    static void drawSearchIcon(GuiGraphicsExtractor graphics, int x, int y, int color) {
        // Unlike the other icons, (x, y) is the top-left corner: a 6x6 ring followed by a
        // two-block diagonal handle that reaches (x+9, y+9).
        graphics.fill(x + 1, y, x + 5, y + 1, color);
        graphics.fill(x, y + 1, x + 1, y + 5, color);
        graphics.fill(x + 5, y + 1, x + 6, y + 5, color);
        graphics.fill(x + 1, y + 5, x + 5, y + 6, color);
        graphics.fill(x + 5, y + 5, x + 7, y + 7, color);
        graphics.fill(x + 7, y + 7, x + 9, y + 9, color);
    }

    static void drawClear(GuiGraphicsExtractor graphics, int centerX, int centerY, int color) {
        // Five 2x2 blocks form a small centered X, with no shadow.
        graphics.fill(centerX - 3, centerY - 3, centerX - 1, centerY - 1, color);
        graphics.fill(centerX + 1, centerY - 3, centerX + 3, centerY - 1, color);
        graphics.fill(centerX - 1, centerY - 1, centerX + 1, centerY + 1, color);
        graphics.fill(centerX - 3, centerY + 1, centerX - 1, centerY + 3, color);
        graphics.fill(centerX + 1, centerY + 1, centerX + 3, centerY + 3, color);
    }
}
