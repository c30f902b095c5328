/*
 * Wraps GUI blit calls so that every draw passes a shared tint held in static state. The tint
 * persists across all later calls until `resetTint` runs, so callers set it, draw, then reset. The
 * nine-slice helper splits a target rectangle into corners, edges and centre, and forwards each
 * piece through `blitRegion`, which skips empty regions.
 */
package com.dravivik.recipeview.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * GuiGraphicsExtractor texture helpers that apply the currently set tint.
 */
final class RecipeViewRenderCompat {
    /**
     * A single static value shared by every caller, not a per-draw setting; it starts as opaque
     * white.
     */
    private static int tint = 0xFFFFFFFF;

    private RecipeViewRenderCompat() {}

    static void setTint(final int color) {
        // A colour with zero alpha is made fully opaque, so 0x278A37 becomes 0xFF278A37. As a
        // result, a fully transparent tint cannot be set.
        tint = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }
    static void resetTint() { tint = 0xFFFFFFFF; }

    static void blit(final GuiGraphicsExtractor graphics, final Identifier texture,
                     final int x, final int y, final int u, final int v, final int width,
                     final int height) {
        // This overload assumes a 256×256 texture sheet.
        blit(graphics, texture, x, y, u, v, width, height, 256, 256);
    }

    static void blit(final GuiGraphicsExtractor graphics, final Identifier texture,
                     final int x, final int y, final int u, final int v, final int width,
                     final int height, final int textureWidth, final int textureHeight) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height,
                textureWidth, textureHeight, tint);
    }

    /**
     * Draws the whole atlas sprite scaled to `width` × `height` with the current tint.
     */
    static void blit(final GuiGraphicsExtractor graphics, final int x, final int y,
                     final int ignoredZ, final int width, final int height,
                     final TextureAtlasSprite sprite) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height,
                tint);
    }

    /**
     * Corners are drawn at native size; edges and centre stretch the source centre to fill the
     * rest. With a 16×16 texture, 4-pixel borders and a 40×20 target, the source centre is 8×8 and
     * the drawn centre is 32×12. The slice source spans textureWidth × textureHeight from u, v,
     * inside a texture sheet of sheetWidth × sheetHeight.
     */
    static void blitNineSliced(final GuiGraphicsExtractor graphics, final Identifier texture,
            final int x, final int y, final int width, final int height, final int left,
            final int right, final int top, final int bottom, final int u, final int v,
            final int textureWidth, final int textureHeight, final int sheetWidth,
            final int sheetHeight) {
        // Clamping to zero makes the centre pieces vanish, via `blitRegion`'s size check, when the
        // borders are as wide as the source.
        final int sourceCenterWidth =
                Math.max(0, textureWidth - left - right);
        final int sourceCenterHeight =
                Math.max(0, textureHeight - top - bottom);
        final int centerWidth = Math.max(0, width - left - right);
        final int centerHeight = Math.max(0, height - top - bottom);

        // The four corners use the same source and destination size, so they are never stretched.
        blitRegion(graphics, texture, x, y, u, v, left, top, left, top, sheetWidth,
                sheetHeight);
        blitRegion(graphics, texture, x + width - right, y, u + textureWidth - right, v,
                right, top, right, top, sheetWidth, sheetHeight);
        blitRegion(graphics, texture, x, y + height - bottom, u,
                v + textureHeight - bottom, left, bottom, left, bottom, sheetWidth,
                sheetHeight);
        blitRegion(graphics, texture, x + width - right, y + height - bottom,
                u + textureWidth - right, v + textureHeight - bottom, right, bottom,
                right, bottom, sheetWidth, sheetHeight);
        // The top and bottom edges stretch only horizontally, keeping their native height.
        blitRegion(graphics, texture, x + left, y, u + left, v, centerWidth, top,
                sourceCenterWidth, top, sheetWidth, sheetHeight);
        blitRegion(graphics, texture, x + left, y + height - bottom, u + left,
                v + textureHeight - bottom, centerWidth, bottom, sourceCenterWidth,
                bottom, sheetWidth, sheetHeight);
        // The left and right edges stretch only vertically, keeping their native width.
        blitRegion(graphics, texture, x, y + top, u, v + top, left, centerHeight, left,
                sourceCenterHeight, sheetWidth, sheetHeight);
        blitRegion(graphics, texture, x + width - right, y + top,
                u + textureWidth - right, v + top, right, centerHeight, right,
                sourceCenterHeight, sheetWidth, sheetHeight);
        // The centre stretches in both directions to fill whatever the borders leave.
        blitRegion(graphics, texture, x + left, y + top, u + left, v + top, centerWidth,
                centerHeight, sourceCenterWidth, sourceCenterHeight, sheetWidth,
                sheetHeight);
    }

    private static void blitRegion(final GuiGraphicsExtractor graphics,
            final Identifier texture, final int x, final int y, final int u, final int v,
            final int destinationWidth, final int destinationHeight,
            final int sourceWidth, final int sourceHeight, final int textureWidth,
            final int textureHeight) {
        // A zero-sized piece is skipped rather than drawn. For example, a target exactly `left` +
        // `right` wide gives `centerWidth` 0, so every centre-column piece is dropped.
        if (destinationWidth <= 0 || destinationHeight <= 0 || sourceWidth <= 0
                || sourceHeight <= 0) return;
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v,
                destinationWidth, destinationHeight, sourceWidth, sourceHeight,
                textureWidth, textureHeight, tint);
    }
}
