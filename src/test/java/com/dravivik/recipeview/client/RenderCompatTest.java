/*
 * Checks RecipeViewRenderCompat.blitNineSliced with a GuiGraphicsExtractor whose blit records each
 * call as "target x,y size <- source u,v size" instead of drawing. The expected lists also fix the
 * order of calls: four corners, then the top and bottom edges, then the left and right edges, then
 * the centre.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** RecipeViewRenderCompat.blitNineSliced: which source region is drawn into which target region. */
class RenderCompatTest {
    /**
     * The right corner sits at 100 + 40 − 3 = 137 and the bottom at 50 + 20 − 5 = 65; the
     * stretched middle is 40 − 4 − 3 = 33 wide and 20 − 2 − 5 = 13 high, read from 16 − 4 − 3 = 9
     * source pixels.
     */
    @Test
    void cornersKeepTheirSizeEdgesAndCentreStretch() {
        // A 16x16 slice with borders left 4, right 3, top 2, bottom 5, drawn 40x20 at (100, 50).
        assertEquals(List.of(
                "100,50 4x2 <- 0,0 4x2", "137,50 3x2 <- 13,0 3x2", "100,65 4x5 <- 0,11 4x5", "137,65 3x5 <- 13,11 3x5",
                "104,50 33x2 <- 4,0 9x2", "104,65 33x5 <- 4,11 9x5", "100,52 4x13 <- 0,2 4x9", "137,52 3x13 <- 13,2 3x9",
                "104,52 33x13 <- 4,2 9x9"),
                regions(100, 50, 40, 20, 4, 3, 2, 5, 0, 0, 16, 16, 16, 16));
    }

    /**
     * Width 3 puts the right corner at x 3 − 2 = 1, over the left one, and 3 − 2 − 2 = −1 leaves
     * no middle, so the top, bottom and centre pieces are skipped while the side edges still
     * stretch 1 source row over 6.
     */
    @Test
    void targetNarrowerThanTheBordersOverlapsTheCornersAndDrawsNoMiddleColumn() {
        // Mekanism's 5x5 bar with 2-pixel borders, drawn 3 wide: the corners overlap by one pixel.
        assertEquals(List.of("0,0 2x2 <- 0,0 2x2", "1,0 2x2 <- 3,0 2x2", "0,8 2x2 <- 0,3 2x2", "1,8 2x2 <- 3,3 2x2",
                "0,2 2x6 <- 0,2 2x1", "1,2 2x6 <- 3,2 2x1"),
                regions(0, 0, 3, 10, 2, 2, 2, 2, 0, 0, 5, 5, 5, 5));
    }

    /**
     * The right corners read from u 16 + 5 − 2 = 19 and the bottom ones from v 8 + 5 − 2 = 11; no
     * line carries the sheet suffix, so each blit gets the full 64×32 sheet size.
     */
    @Test
    void sliceInsideALargerSheetIsReadAtItsOffsetFromTheWholeSheet() {
        // A 5x5 slice at (16, 8) of a 64x32 sheet, 2-pixel borders, drawn 9x9.
        assertEquals(List.of("0,0 2x2 <- 16,8 2x2", "7,0 2x2 <- 19,8 2x2", "0,7 2x2 <- 16,11 2x2", "7,7 2x2 <- 19,11 2x2",
                "2,0 5x2 <- 18,8 1x2", "2,7 5x2 <- 18,11 1x2", "0,2 2x5 <- 16,10 2x1", "7,2 2x5 <- 19,10 2x1",
                "2,2 5x5 <- 18,10 1x1"),
                regions(0, 0, 9, 9, 2, 2, 2, 2, 16, 8, 5, 5, 64, 32));
    }

    private static List<String> regions(int x, int y, int width, int height, int left, int right, int top, int bottom,
            int u, int v, int textureWidth, int textureHeight, int sheetWidth, int sheetHeight) {
        List<String> drawn = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270) {
            @Override
            public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                    int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
                // u and v are cut to int for the label, and " of a WxH sheet" is added only when
                // blit is given a texture size other than the sheet's.
                drawn.add(x + "," + y + " " + width + "x" + height + " <- " + (int) u + "," + (int) v + " "
                        + regionWidth + "x" + regionHeight
                        + (textureWidth == sheetWidth && textureHeight == sheetHeight ? "" : " of a " + textureWidth + "x" + textureHeight + " sheet"));
            }
        };
        // The texture id goes to blit but is not recorded, so any id serves.
        RecipeViewRenderCompat.blitNineSliced(graphics, Identifier.parse("mekanism:textures/gui/bar.png"), x, y, width, height,
                left, right, top, bottom, u, v, textureWidth, textureHeight, sheetWidth, sheetHeight);
        return drawn;
    }
}
