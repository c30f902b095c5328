package com.dravivik.recipeview.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/** Test helper for the item-list tests: starts the stand-in game and reads the frames it renders. */
final class ItemListDriver {
    private static final Pattern ITEM = Pattern.compile("(?m)^item (-?\\d+) (-?\\d+) (\\S+) \\d+$");
    private static final Pattern FOOTER = Pattern.compile("(?m)^text (\\d+) \\d+ \"(\\d+) (items|results)\"$");
    private static final Pattern FILLS = Pattern.compile("(?m)^fills (\\d+) ");
    private static final Pattern TOOLTIP = Pattern.compile("(?m)^tooltip: (.*)$");

    final Main game;

    ItemListDriver(Path gameDir, String... options) {
        game = Main.start(Stream.concat(Stream.of("--gameDir", gameDir.toString()), Stream.of(options))
                .toArray(String[]::new));
    }

    String run(String command) {
        return game.run(command);
    }

    String render() {
        return game.run("render");
    }

    /** Ids in the item grid, in order: the items at or right of the footer count's x. */
    List<String> listed(String frame) {
        int gridX = gridX(frame);
        if (gridX < 0) return List.of();
        List<String> ids = new ArrayList<>();
        for (Matcher m = ITEM.matcher(frame); m.find(); ) {
            if (Integer.parseInt(m.group(1)) >= gridX) ids.add(m.group(3));
        }
        return ids;
    }

    List<String> listed() {
        return listed(render());
    }

    /** The x of the footer count, left of which lie the category rail and the screen's own items; -1 if none. */
    static int gridX(String frame) {
        Matcher footer = FOOTER.matcher(frame);
        return footer.find() ? Integer.parseInt(footer.group(1)) : -1;
    }

    /** The number in the footer ("167 items" / "3 results"), -1 if there is none. */
    static int count(String frame) {
        Matcher footer = FOOTER.matcher(frame);
        return footer.find() ? Integer.parseInt(footer.group(2)) : -1;
    }

    /** Top-left of the first "item X Y id" line whose x is in [fromX, toX). */
    static int[] item(String frame, String id, int fromX, int toX) {
        for (Matcher m = ITEM.matcher(frame); m.find(); ) {
            int x = Integer.parseInt(m.group(1));
            if (m.group(3).equals(id) && x >= fromX && x < toX) return new int[] {x, Integer.parseInt(m.group(2))};
        }
        throw new AssertionError(id + " not drawn in " + frame);
    }

    static int[] item(String frame, String id) {
        return item(frame, id, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** Top-left of the text line drawn with exactly this text. */
    static int[] text(String frame, String text) {
        Matcher m = Pattern.compile("(?m)^text (-?\\d+) (-?\\d+) \"" + Pattern.quote(text) + "\"$").matcher(frame);
        if (!m.find()) throw new AssertionError("\"" + text + "\" not drawn in " + frame);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    static int fills(String frame) {
        Matcher m = FILLS.matcher(frame);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    static String tooltip(String frame) {
        Matcher m = TOOLTIP.matcher(frame);
        return m.find() ? m.group(1) : "";
    }

    /** Moves the mouse there (a release moves it without clicking) and returns the tooltip drawn. */
    String hover(int x, int y) {
        game.run("release " + x + " " + y);
        return tooltip(render());
    }

    /** The first x from fromX towards toX on row y where hovering shows this tooltip. */
    int findByTooltip(int y, int fromX, int toX, String tooltip) {
        int step = fromX <= toX ? 1 : -1;
        for (int x = fromX; x != toX; x += step) {
            if (hover(x, y).equals(tooltip)) return x;
        }
        throw new AssertionError("no \"" + tooltip + "\" on row " + y + " between " + fromX + " and " + toX);
    }
}
