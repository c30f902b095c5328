package com.dravivik.recipeview.client;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/** Test helper for the recipe screen tests: starts the stand-in game, opens items from the item list, reads frames. */
final class RecipeScreenDriver {
    private static final Pattern LABEL = Pattern.compile("(?m)^text (\\d+) (\\d+) \"(\\d+ / \\d+)\"$");
    private static final Pattern ITEM = Pattern.compile("(?m)^item -?\\d+ -?\\d+ (?:minecraft:)?(\\S+) (\\d+)$");
    private static final Pattern TOOLTIP = Pattern.compile("(?m)^tooltip: (.*)$");

    final Main game;

    RecipeScreenDriver(Path gameDir, String... options) {
        game = Main.start(Stream.concat(Stream.of("--gameDir", gameDir.toString()), Stream.of(options))
                .toArray(String[]::new));
    }

    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) out.append(game.run(command));
        return out.toString();
    }

    String render() {
        return game.run("render");
    }

    /** Searches the item list (its field is the text just above "All Mods"; Esc leaves it) and returns where the hit is. */
    int[] find(String id) {
        return find(id.substring(id.indexOf(':') + 1).replace('_', ' '), id);
    }

    int[] find(String query, String id) {
        String frame = render();
        Matcher field = Pattern.compile("(?m)^text (\\d+) (\\d+) \".*\"\\ntext \\d+ \\d+ \"All Mods\"$").matcher(frame);
        if (!field.find()) throw new AssertionError("no search field in " + frame);
        run("click " + (Integer.parseInt(field.group(1)) + 2) + " " + (Integer.parseInt(field.group(2)) + 2),
                "key A ctrl", "type " + query, "key ESCAPE");
        frame = render();
        return at(frame.substring(frame.indexOf("\"All Mods\"")), "item", id);
    }

    /** Clicks the item found in the list (left: recipes, right: uses) and returns the output. */
    String open(String id, String button) {
        return click(find(id), button);
    }

    /** Clicks the middle of the item drawn at this top-left. */
    String click(int[] item, String button) {
        return game.run("click " + (item[0] + 8) + " " + (item[1] + 8) + " " + button);
    }

    /** The recipe panel of the screen's frame: everything up to the page label (the item browser follows it). */
    static String page(String frame) {
        Matcher m = LABEL.matcher(frame);
        if (!m.find()) throw new AssertionError("no page label in " + frame);
        return frame.substring(0, m.end());
    }

    /** The page label "n / total". */
    static String label(String frame) {
        Matcher m = LABEL.matcher(frame);
        return m.find() ? m.group(3) : "";
    }

    /** Top-left of the first line "KIND X Y WHAT..." (kind item, text, sprite; for text WHAT is quoted). */
    static int[] at(String frame, String kind, String what) {
        Matcher m = Pattern.compile("(?m)^" + kind + " (-?\\d+) (-?\\d+) " + Pattern.quote(what) + "( \\d+)?$").matcher(frame);
        if (!m.find()) throw new AssertionError(kind + " " + what + " not drawn in " + frame);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** The items drawn after the type title, "id" ("minecraft:" left out) or "id*count", space separated. */
    static String items(String page, String title) {
        StringBuilder ids = new StringBuilder();
        Matcher m = ITEM.matcher(page.substring(page.indexOf('"' + title + '"')));
        while (m.find()) ids.append(ids.isEmpty() ? "" : " ").append(m.group(1)).append(m.group(2).equals("1") ? "" : "*" + m.group(2));
        return ids.toString();
    }

    static String tooltip(String frame) {
        Matcher m = TOOLTIP.matcher(frame);
        return m.find() ? m.group(1) : "";
    }

    /** Moves the mouse there (a release moves it without clicking) and returns the frame drawn. */
    String hover(int x, int y) {
        game.run("release " + x + " " + y);
        return render();
    }

    /** The first point from x to toX on row y where hovering shows this tooltip. */
    int[] findByTooltip(int x, int toX, int y, String tooltip) {
        for (; x <= toX; x++) {
            if (tooltip(hover(x, y)).equals(tooltip)) return new int[] {x, y};
        }
        throw new AssertionError("no \"" + tooltip + "\" on row " + y + " up to " + toX);
    }

    /** Clicks the footer arrow with this tooltip, found by hovering along the page label's row. */
    String clickArrow(String tooltip) {
        int[] label = at(render(), "text", '"' + label(render()) + '"');
        int[] arrow = findByTooltip(label[0] - 45, label[0] + 75, label[1] + 4, tooltip);
        return run("click " + arrow[0] + " " + arrow[1], "release " + arrow[0] + " " + arrow[1]);
    }

    /** Steps with the Right key until the page's type title is this text (the label shows up to total pages). */
    String pageTitled(String title) {
        String frame = render();
        for (int i = 0; i < 12 && !page(frame).contains(" \"" + title + "\"\n"); i++) {
            run("key RIGHT");
            frame = render();
        }
        if (!page(frame).contains(" \"" + title + "\"\n")) throw new AssertionError("no page titled " + title);
        return page(frame);
    }
}
