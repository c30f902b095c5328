/*
 * Builds display details for a recipe. `inspect` sorts the recipe type into a `Layout`, then reads
 * cost stats and prerequisite labels off the recipe by reflection. Each reflective lookup tries a
 * no-argument method before a field of the same name, walking from the runtime class up through
 * its superclasses. Stats and requirements are de-duplicated by label, and requirements are capped
 * at four before the immutable `Details` record wraps them. Nothing is cached, so each call
 * reflects afresh.
 */
package com.dravivik.recipeview.client;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Normalizes static recipe costs and requirements into information that can be shown directly
 * beside the ingredients.
 */
final class RecipeViewRecipePresentation {
    /**
     * ARGB colours with full alpha, chosen per stat family in `collectStats`.
     */
    private static final int COLOR_GREEN = 0xFF278A37;
    private static final int COLOR_BLUE = 0xFF397DB8;
    private static final int COLOR_PURPLE = 0xFF8845A8;
    private static final int COLOR_GOLD = 0xFF9A741F;

    private RecipeViewRecipePresentation() {}

    /** Broad processing families used to pick a recipe layout. */
    enum Layout {
        VANILLA_CRAFTING,
        SINGLE_INPUT,
        SMITHING,
        UPGRADE,
        PROCESSING,
        INFUSION,
        SURROUNDING_SETUP
    }

    /**
     * A static cost or constraint attached to the recipe itself. The fraction is present only when
     * the source class also exposes a matching capacity field or getter; no magic maximum is used.
     */
    record Stat(String label, String value, float fraction, int color) {
        /**
         * `addStat` stores -1 when no positive maximum was found, so any negative fraction means
         * "no bar".
         */
        boolean hasFraction() {
            return fraction >= 0.0f;
        }
    }

    /** A prerequisite which is not represented by ordinary ingredients. */
    record Requirement(String label, ItemStack icon) {
        /**
         * The icon is copied so a later change to the caller's stack cannot alter the requirement;
         * null becomes `ItemStack.EMPTY`.
         */
        Requirement {
            icon = icon == null ? ItemStack.EMPTY : icon.copy();
        }
    }

    record Details(Layout layout, List<Stat> stats, List<Requirement> requirements) {
        Details {
            // `List.copyOf` snapshots the mutable lists built by `inspect` into unmodifiable ones.
            stats = List.copyOf(stats);
            requirements = List.copyOf(requirements);
        }

        /**
         * Stats are joined with two spaces, and the loop stops once the text passes 25 characters,
         * so the stat that crosses the limit is still kept whole. For example, stats 15, 20 and 5
         * give "E 15  Q 20  A 5". With no stats the result is empty.
         */
        String compactSummary() {
            if (stats.isEmpty()) return "";
            final StringBuilder text = new StringBuilder();
            for (final Stat stat : stats) {
                if (!text.isEmpty()) text.append("  ");
                text.append(shortLabel(stat.label())).append(' ').append(stat.value());
                if (text.length() > 25) break;
            }
            return text.toString();
        }

        /**
         * Only the three enchanting-style labels are shortened; labels such as "Source" or "XP"
         * pass through unchanged.
         */
        private static String shortLabel(final String label) {
            return switch (label) {
                case "Eterna" -> "E";
                case "Quanta" -> "Q";
                case "Arcana" -> "A";
                default -> label;
            };
        }
    }

    /**
     * The ingredient count feeds both classification and the setup note. The note is added after
     * `collectRequirements` has applied its cap of four, so the final list can hold five entries.
     */
    static Details inspect(final Recipe<?> recipe, final List<Ingredient> ingredients) {
        final Layout layout = classify(recipe, ingredients.size());
        final List<Stat> stats = collectStats(recipe);
        final List<Requirement> requirements = collectRequirements(recipe);
        if (layout == Layout.SURROUNDING_SETUP && ingredients.size() > 1) {
            requirements.add(new Requirement(Component.translatable(
                    "gui.recipeview.setup_components",
                    ingredients.size()).getString(), ItemStack.EMPTY));
        }
        return new Details(layout, stats, requirements);
    }

    /**
     * Order matters here. Vanilla types are matched by identity first, then keyword groups are
     * tested on the registry path in priority order. A path such as "infusion_altar" therefore
     * becomes `SURROUNDING_SETUP` rather than `INFUSION`. An unmatched type falls back on the
     * ingredient count.
     */
    private static Layout classify(final Recipe<?> recipe, final int ingredientCount) {
        if (recipe.getType() == RecipeType.CRAFTING) return Layout.VANILLA_CRAFTING;
        if (recipe.getType() == RecipeType.SMITHING) return Layout.SMITHING;
        if (recipe.getType() == RecipeType.SMELTING || recipe.getType() == RecipeType.BLASTING
                || recipe.getType() == RecipeType.SMOKING
                || recipe.getType() == RecipeType.CAMPFIRE_COOKING
                || recipe.getType() == RecipeType.STONECUTTING) {
            return Layout.SINGLE_INPUT;
        }
        final Identifier typeIdentifier = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        // A type missing from the registry yields an empty path, which matches no keyword.
        final String path = typeIdentifier == null ? "" : typeIdentifier.getPath()
                .toLowerCase(Locale.ROOT);
        if (containsAny(path, "apparatus", "ritual", "pedestal", "altar", "structure",
                "multiblock")) return Layout.SURROUNDING_SETUP;
        if (containsAny(path, "infusion", "enchant", "imbuement", "empower")) {
            return Layout.INFUSION;
        }
        if (containsAny(path, "upgrade", "conversion", "convert", "transform", "augment",
                "reforg")) return Layout.UPGRADE;
        if (ingredientCount == 1) return Layout.SINGLE_INPUT;
        return Layout.PROCESSING;
    }

    /**
     * This is a plain substring test, so a fragment such as "reforg" matches both "reforge" and
     * "reforging".
     */
    private static boolean containsAny(final String value, final String... needles) {
        for (final String needle : needles) if (value.contains(needle)) {
            return true;
        }
        return false;
    }

    /** Reads the recipe's requirement holder and its direct cost fields or getters. */
    private static List<Stat> collectStats(final Recipe<?> recipe) {
        final List<Stat> result = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        // Enchanting-style costs sit on a nested holder object rather than on the recipe itself.
        final Object requirements = firstValue(recipe, "requirements", "getRequirements");
        if (requirements != null) {
            addStat(result, seen, requirements, "eterna", "Eterna", "maxEterna",
                    COLOR_GREEN);
            addStat(result, seen, requirements, "quanta", "Quanta", "maxQuanta",
                    COLOR_BLUE);
            addStat(result, seen, requirements, "arcana", "Arcana", "maxArcana",
                    COLOR_PURPLE);
        }
        // Aliases share a label, and the first one with a positive value claims it. If both
        // `sourceCost` and `source` are positive, only `sourceCost` is shown.
        addStat(result, seen, recipe, "sourceCost", "Source", "maxSource", COLOR_PURPLE);
        addStat(result, seen, recipe, "source", "Source", "maxSource", COLOR_PURPLE);
        addStat(result, seen, recipe, "manaCost", "Mana", "maxMana", COLOR_BLUE);
        addStat(result, seen, recipe, "energyCost", "Energy", "maxEnergy", COLOR_GREEN);
        addStat(result, seen, recipe, "powerCost", "Power", "maxPower", COLOR_GREEN);
        addStat(result, seen, recipe, "rfCost", "FE", "maxRf", COLOR_GREEN);
        addStat(result, seen, recipe, "experienceCost", "XP", "maxExperience", COLOR_GOLD);
        addStat(result, seen, recipe, "xpCost", "XP", "maxXp", COLOR_GOLD);
        return result;
    }

    private static void addStat(final List<Stat> destination, final Set<String> seen,
            final Object target, final String valueName, final String label,
            final String maximumName, final int color) {
        // Lookups run in this order: `getEterna()`, then the field `eterna`, then a method named
        // `eterna()`.
        Object rawValue = firstValue(target, valueName, getter(valueName));
        // Record-style accessors share the field's name.
        if (rawValue == null) rawValue = invokeNoArg(target, valueName);
        final Number value = asNumber(rawValue);
        // The label is marked as seen only after the value passes. A zero or non-numeric alias
        // therefore does not block a later alias with the same label.
        if (value == null || value.doubleValue() <= 0.0 || !seen.add(label)) return;
        Object rawMaximum = firstValue(target, maximumName, getter(maximumName));
        if (rawMaximum == null) rawMaximum = invokeNoArg(target, maximumName);
        final Number maximum = asNumber(rawMaximum);
        float fraction = -1.0f;
        // For example, value 15 with maximum 50 gives 0.3, and value 60 with maximum 50 is clamped
        // to 1.0.
        if (maximum != null && maximum.doubleValue() > 0.0) {
            fraction = (float) Math.max(0.0, Math.min(1.0,
                    value.doubleValue() / maximum.doubleValue()));
        }
        destination.add(new Stat(label, compactNumber(value.doubleValue()), fraction,
                color));
    }

    /**
     * Table order sets priority: aliases earlier in the table win the four available slots.
     */
    private static List<Requirement> collectRequirements(final Recipe<?> recipe) {
        final List<Requirement> result = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        final String[][] names = new String[][] {
                {"requiredAdvancement", "Advancement"}, {"advancement", "Advancement"},
                {"prerequisite", "Prerequisite"}, {"prerequisites", "Prerequisite"},
                {"requiredResearch", "Research"}, {"research", "Research"},
                {"requiredTier", "Tier"}, {"minimumTier", "Tier"},
                {"requiredUpgrade", "Upgrade"}, {"unlockRequirement", "Unlock"},
                {"requiredItem", "Required item"}
        };
        for (final String[] definition : names) {
            final Object value = firstValue(recipe, definition[0],
                    getter(definition[0]));
            addRequirementValues(result, seen, definition[1], value, 0);
            if (result.size() >= 4) break;
        }
        return result;
    }

    private static void addRequirementValues(final List<Requirement> destination,
            final Set<String> seen, final String prefix, final Object value,
            final int depth) {
        // The depth check stops nested containers past two levels from being read. The size check
        // enforces the four-entry cap across every recursive call.
        if (value == null || depth > 2 || destination.size() >= 4) return;
        if (value instanceof Collection<?> collection) {
            for (final Object element : collection) {
                addRequirementValues(destination, seen, prefix, element, depth + 1);
                if (destination.size() >= 4) break;
            }
            return;
        }
        if (value.getClass().isArray()) {
            // Arrays are read up to their first four elements; collections instead stop as soon as
            // the destination holds four entries.
            final int length = Math.min(Array.getLength(value), 4);
            for (int index = 0; index < length; index++) {
                addRequirementValues(destination, seen, prefix,
                        Array.get(value, index), depth + 1);
            }
            return;
        }

        ItemStack icon = ItemStack.EMPTY;
        String detail = null;
        // An empty stack matches none of these branches, so it leaves `detail` null and adds
        // nothing.
        if (value instanceof ItemStack stack && !stack.isEmpty()) {
            icon = stack.copy();
            detail = stack.getHoverName().getString();
        } else if (value instanceof Item item) {
            icon = item.getDefaultInstance();
            detail = icon.getHoverName().getString();
        } else if (value instanceof Ingredient ingredient) {
            final ItemStack[] choices = RecipeViewIngredientCompat.stacks(ingredient);
            if (choices.length > 0 && !choices[0].isEmpty()) {
                icon = choices[0].copy();
                detail = icon.getHoverName().getString();
            }
        } else if (value instanceof Identifier id) {
            detail = id.toString();
        } else if (value instanceof Component component) {
            detail = component.getString();
        } else if (value instanceof CharSequence sequence) {
            if (!sequence.isEmpty()) detail = sequence.toString();
        } else if (value instanceof Enum<?> enumeration) {
            detail = humanize(enumeration.name());
        } else if (value instanceof Number number && prefix.equals("Tier")) {
            detail = compactNumber(number.doubleValue());
        }
        if (detail == null || detail.isBlank()) return;
        final String label = prefix + ": " + detail;
        // The label set drops duplicates produced by alias pairs, such as `requiredAdvancement`
        // and `advancement` holding the same value.
        if (seen.add(label)) destination.add(new Requirement(label, icon));
    }

    private static Object firstValue(final Object target, final String fieldName,
            final String methodName) {
        // A method that returns null still falls back to the field, so a null getter cannot hide a
        // populated field.
        final Object methodValue = invokeNoArg(target, methodName);
        if (methodValue != null) return methodValue;
        return readField(target, fieldName);
    }

    private static Object invokeNoArg(final Object target, final String methodName) {
        if (target == null || methodName == null) return null;
        // `getDeclaredMethod` matches only the no-parameter overload. A missing, inaccessible or
        // throwing method on one class moves the search to its superclass. The walk stops before
        // `Object`.
        for (Class<?> type = target.getClass(); type != null && type != Object.class;
                type = type.getSuperclass()) {
            try {
                final Method method = type.getDeclaredMethod(methodName);
                if (!method.trySetAccessible()) continue;
                return method.invoke(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Continue scanning superclasses.
            }
        }
        return null;
    }

    private static Object readField(final Object target, final String fieldName) {
        if (target == null || fieldName == null) return null;
        for (Class<?> type = target.getClass(); type != null && type != Object.class;
                type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(fieldName);
                if (!field.trySetAccessible()) continue;
                return field.get(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Continue scanning superclasses.
            }
        }
        return null;
    }

    /**
     * For example, "eterna" becomes "getEterna"; null or empty names are returned unchanged.
     */
    private static String getter(final String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) return fieldName;
        return "get" + Character.toUpperCase(fieldName.charAt(0))
                + fieldName.substring(1);
    }

    private static Number asNumber(final Object value) {
        return value instanceof Number number ? number : null;
    }

    private static String compactNumber(final double value) {
        // Whole numbers drop the decimal and others keep one place. For example, 7.0 becomes "7"
        // and 1.26 becomes "1.3".
        return value == Math.rint(value) ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    private static String humanize(final String value) {
        // For example, "REQUIRED_TIER" becomes "Required Tier". Empty segments from doubled
        // underscores are skipped, so no extra spaces appear.
        final String[] words = value.toLowerCase(Locale.ROOT).split("_");
        final StringBuilder result = new StringBuilder();
        for (final String word : words) {
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1));
        }
        return result.toString();
    }
}
