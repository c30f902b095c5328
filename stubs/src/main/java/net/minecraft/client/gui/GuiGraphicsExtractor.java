// Stand-in for the game's GuiGraphicsExtractor: draws nothing, records one frame (text, items, fills, blits, tooltip) as text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> lines = new ArrayList<>();
    private int fills;
    private int gradients;
    private int strokes;
    private int stratum;
    private List<String> tooltip = List.of();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
        stratum++;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int[] area = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]),
                    Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.push(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        fills++;
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        gradients++;
    }

    public void verticalLine(int x, int y1, int y2, int argb) {
        strokes++;
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int argb) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, argb);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
        // The u, v and region size are ignored; the game samples that region of the texture and
        // scales it into the box.
        record("blit", x, y, width, height, texture.toString());
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int argb) {
        record("sprite", x, y, width, height, sprite.id().toString());
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null || text.isEmpty() || argb >>> 24 == 0) {
            return;
        }
        int[] at = visible(x, y, font.width(text), font.lineHeight);
        if (at != null) {
            lines.add("text " + at[0] + " " + at[1] + " \"" + text + "\"");
        }
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("item", x, y, 16, 16, BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getCount());
        }
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
    }

    public void setTooltipForNextFrame(Font font, Component line, int x, int y) {
        setComponentTooltipForNextFrame(font, List.of(line), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y,
            Identifier background) {
        // The tooltip image and background sprite are dropped; the game draws the image component
        // below the text lines on that background.
        setComponentTooltipForNextFrame(font, lines, x, y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = lines.stream().map(Component::getString).toList();
    }

    public String tooltip() {
        return String.join(" | ", tooltip);
    }

    public String describe() {
        StringBuilder out = new StringBuilder();
        lines.forEach(line -> out.append(line).append('\n'));
        out.append("fills ").append(fills).append(" gradients ").append(gradients).append(" lines ").append(strokes)
                .append(" strata ").append(stratum).append('\n');
        if (!tooltip.isEmpty()) {
            out.append("tooltip: ").append(tooltip()).append('\n');
        }
        return out.toString();
    }

    private void record(String kind, int x, int y, int width, int height, String what) {
        int[] at = visible(x, y, width, height);
        if (at != null) {
            lines.add(kind + " " + at[0] + " " + at[1] + " " + what);
        }
    }

    // The GUI position of a box drawn at (x, y) under the current pose, or null when it lies outside the screen or scissor.
    private int[] visible(int x, int y, int width, int height) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + height, new Vector2f());
        int[] clip = scissors.isEmpty() ? new int[] {0, 0, guiWidth, guiHeight} : scissors.peek();
        // This is only an overlap test. The game clips drawing pixel by pixel. Here the whole
        // element is recorded at its unclipped top-left corner whenever any part of it touches the
        // clip area, and dropped otherwise.
        if (Math.max(a.x, b.x) <= clip[0] || Math.min(a.x, b.x) >= clip[2]
                || Math.max(a.y, b.y) <= clip[1] || Math.min(a.y, b.y) >= clip[3]) {
            return null;
        }
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y))};
    }
}
