/*
 * Draws recipe panels for a fixed set of recipe type paths, reading each recipe's data by
 * reflection because the recipe classes are only known as `Recipe<?>`. `forType` picks a `Kind`
 * and a title once per recipe type. For each frame, `render` builds an `ArsData` snapshot through
 * `ArsData.inspect`, which pulls fields by name via `read` and `invoke`. It then hands off to one
 * layout method per kind; each layout draws its slots and returns a `Layout` of input slots plus
 * either an output slot position or explicit output stacks. Reflection failures collapse to null,
 * zero or empty lists rather than throwing. `frameMillis` drives every animation and every cycling
 * choice among alternatives.
 */
package com.dravivik.recipeview.client;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.Block;

final class ArsNouveauRecipeRenderer extends ModdedRecipeRenderer {
    /**
     * Arrow texture drawn by `drawJeiArrow` only when the resource manager can find it; otherwise
     * the theme's crafting arrow is drawn instead.
     */
    private static final Identifier JEI_RECIPE_GUI = Identifier.fromNamespaceAndPath("jei", "textures/jei/gui/gui_vanilla.png");
    /**
     * Size of the box holding the circular layout: the center slot sits at (48,45), ring slots lie
     * 32 px from it, and the output slot is at x 86, so the widest slot ends at 104.
     */
    private static final int SPATIAL_WIDTH = 114;
    private static final int SPATIAL_HEIGHT = 108;

    /**
     * Selects both the layout method and which extra text (tier, experience, source) is drawn.
     */
    private enum Kind {
        GLYPH,
        APPARATUS,
        ENCHANTMENT,
        ARMOR,
        IMBUEMENT,
        CRUSH,
        BUDDING,
        SCRY,
        CRAFTING,
        SIMPLE
    }

    private final Kind kind;
    private final Component title;

    private ArsNouveauRecipeRenderer(Kind kind, Component title) {
        this.kind = kind;
        this.title = title;
    }

    /**
     * Matches on the path alone, so the namespace of `typeId` is ignored; unknown paths return
     * null. The CRAFTING and SIMPLE kinds get literal titles built by `humanize`, e.g.
     * "potion_flask" becomes "Potion Flask".
     */
    static ArsNouveauRecipeRenderer forType(Identifier typeId) {
        return switch (typeId.getPath()) {
            case "glyph" -> renderer(Kind.GLYPH, "block.ars_nouveau.scribes_table");
            case "spell_write" -> renderer(Kind.APPARATUS, "ars_nouveau.enchanting_apparatus");
            case "enchanting_apparatus" -> renderer(Kind.APPARATUS, "ars_nouveau.enchanting_apparatus");
            case "enchantment", "reactive_enchantment" -> renderer(Kind.ENCHANTMENT, "ars_nouveau.enchanting");
            case "imbuement" -> renderer(Kind.IMBUEMENT, "block.ars_nouveau.imbuement_chamber");
            case "armor_upgrade" -> renderer(Kind.ARMOR, "ars_nouveau.armor_upgrade");
            case "crush" -> renderer(Kind.CRUSH, "ars_nouveau.crush_recipe");
            case "budding_conversion" -> renderer(Kind.BUDDING, "ars_nouveau.budding_conversion_recipe");
            case "scry_ritual" -> renderer(Kind.SCRY, "ars_nouveau.scry_ritual_recipe");
            case "dye", "potion_flask", "book_upgrade" ->
                    new ArsNouveauRecipeRenderer(Kind.CRAFTING, Component.literal(humanize(typeId.getPath())));
            case "caster_tome", "dispel_entity", "summon_ritual" ->
                    new ArsNouveauRecipeRenderer(Kind.SIMPLE, Component.literal(humanize(typeId.getPath())));
            default -> null;
        };
    }

    private static ArsNouveauRecipeRenderer renderer(Kind kind, String key) {
        return new ArsNouveauRecipeRenderer(kind, Component.translatable(key));
    }

    @Override
    Component categoryTitle(Recipe<?> recipe) {
        return title;
    }

    @Override
    int preferredContentHeight(Recipe<?> recipe) {
        // Spatial kinds add 22 px below the 108 px ring area, leaving room for the text line drawn
        // at top + 100.
        return switch (kind) {
            case GLYPH, APPARATUS, ENCHANTMENT, ARMOR, IMBUEMENT -> SPATIAL_HEIGHT + 22;
            case CRUSH -> 78;
            case BUDDING, SCRY -> 46;
            case CRAFTING -> 80;
            case SIMPLE -> 76;
        };
    }

    @Override
    boolean rendersRecipeDetails() {
        return true;
    }

    @Override
    Layout render(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> fallbackItemInputs, long frameMillis, int mouseX, int mouseY) {
        // The snapshot is rebuilt on every call, so the time-based choices inside it follow
        // `frameMillis`.
        ArsData data = ArsData.inspect(recipe, fallbackItemInputs, frameMillis);
        return switch (kind) {
            case GLYPH, APPARATUS, ENCHANTMENT, ARMOR, IMBUEMENT -> renderSpatial(graphics, content, recipeY, recipe,
                    data, kind, frameMillis);
            case CRUSH -> renderCrush(graphics, content, recipeY, data, frameMillis);
            case BUDDING, SCRY -> renderLinear(graphics, content, recipeY, data, frameMillis);
            // CRAFTING and SIMPLE use only `allInputs`, which falls back to `fallbackItemInputs`
            // when the recipe exposes no readable ingredient fields.
            case CRAFTING -> renderCrafting(graphics, content, recipeY, data.allInputs());
            case SIMPLE -> renderSimple(graphics, content, recipeY, data.allInputs());
        };
    }

    /**
     * Lays out an optional center slot, a ring of surrounding slots that starts straight above the
     * center, and one output slot at the upper right; input slot indices count up from 0 in
     * drawing order, center first.
     */
    private static Layout renderSpatial(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY,
            Recipe<?> recipe, ArsData data, Kind kind, long frameMillis) {
        int left = centeredX(content, SPATIAL_WIDTH);
        int top = recipeY;
        List<ItemInput> inputs = new ArrayList<>();
        List<StackOutput> explicitOutputs = new ArrayList<>();
        int inputIndex = 0;

        // GLYPH has no center. ENCHANTMENT builds a book from the enchantment level below the
        // result, and ARMOR builds armor stacks at the tier below the result.
        Ingredient center = switch (kind) {
            case APPARATUS, IMBUEMENT -> data.center();
            case ENCHANTMENT -> enchantmentReagent(recipe);
            case ARMOR -> armorIngredient(recipe, false);
            default -> null;
        };

        if (center != null && !center.isEmpty()) {
            drawSlot(graphics, left + 48, top + 45);
            inputs.add(slotInput(center, inputIndex++, left + 48, top + 45));
        }

        int count = data.surrounding().size();
        if (count > 0) {
            // Ring slots are spaced evenly: for 4 surrounding items the angle is 90°, and the
            // first slot starts at (48,13), 32 px above the center at (48,45).
            double angle = 360.0 / count;
            double x = 48.0;
            double y = 13.0;
            for (Ingredient ingredient : data.surrounding()) {
                // The `(int)` casts truncate, so a rotated position such as 79.99 is drawn at 79.
                drawSlot(graphics, left + (int) x, top + (int) y);
                inputs.add(slotInput(ingredient, inputIndex++, left + (int) x, top + (int) y));
                // Rotate the next slot position around the center slot
                double radians = angle * Math.PI / 180.0;
                // `x` is overwritten before `y` is computed, so the old `x` is kept here. Trace
                // for 90°: offset (0,-32) becomes x = 0·0 − 1·(−32) + 48 = 80 and y = 1·0 +
                // 0·(−32) + 45 = 45. Because screen y grows downward, the slots run clockwise.
                double originalX = x;
                x = Math.cos(radians) * (originalX - 48.0) - Math.sin(radians) * (y - 45.0) + 48.0;
                y = Math.sin(radians) * (originalX - 48.0) + Math.cos(radians) * (y - 45.0) + 45.0;
            }
        }

        // Stays null for ENCHANTMENT and ARMOR, whose outputs are built here as explicit stacks.
        // The other kinds pass the slot position as the `Layout` output and build no stack
        // themselves.
        VanillaRecipeRenderer.SlotPosition output = null;
        VanillaRecipeRenderer.SlotPosition outputSlot = slot(left + 86, top + 10);
        drawSlot(graphics, outputSlot.x(), outputSlot.y());
        if (kind == Kind.ENCHANTMENT) {
            ItemStack enchantedBook = enchantmentStack(recipe, true);
            if (!enchantedBook.isEmpty()) {
                explicitOutputs.add(new StackOutput(enchantedBook, outputSlot));
            }
        } else if (kind == Kind.ARMOR) {
            ItemStack[] upgraded = RecipeViewIngredientCompat.stacks(armorIngredient(recipe, true));
            // Cycles through the upgraded stacks every 1200 ms, e.g. with 3 stacks at frameMillis
            // 5000: 5000/1200 = 4, and 4 % 3 = 1. The pick is copied before it goes into the
            // layout.
            ItemStack stack = upgraded.length == 0 ? ItemStack.EMPTY : upgraded[(int) ((frameMillis / 1_200L) % upgraded.length)].copy();
            if (!stack.isEmpty()) {
                explicitOutputs.add(new StackOutput(stack, outputSlot));
            }
        } else {
            output = outputSlot;
        }

        if (kind == Kind.ARMOR) {
            // Zero-based tier shown one-based: tier 2 is passed as 3. A missing field reads as 0
            // and shows as 1.
            int tier = Math.max(0, integerField(recipe, "tier"));
            graphics.text(Minecraft.getInstance().font, Component.translatable("ars_nouveau.tier", 1 + tier), left, top, 0xFF00000A, false);
        }
        if (kind == Kind.GLYPH) {
            // GLYPH always shows its experience converted to levels, even when that is 0. The
            // other spatial kinds show source only when it is positive.
            graphics.text(Minecraft.getInstance().font, Component.translatable("ars_nouveau.exp", levelsFromExperience(data.exp())), left, top + 100, 0xFF00000A, false);
        } else if ((kind == Kind.APPARATUS || kind == Kind.ENCHANTMENT || kind == Kind.ARMOR || kind == Kind.IMBUEMENT) && data.source() > 0) {
            graphics.text(Minecraft.getInstance().font, Component.translatable("ars_nouveau.source", data.source()), left, top + 100, 0xFF00000A, false);
        }
        return new Layout(inputs, output, List.of(), explicitOutputs);
    }

    /**
     * One input on the left and at most three outputs, each drawn with a chance percentage and,
     * when above 1, a "1-n" count range. Any outputs beyond three are dropped.
     */
    private static Layout renderCrush(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int top, ArsData data,
            long frameMillis) {
        int left = centeredX(content, 120);
        drawJeiArrow(graphics, left + 22, top + 6, frameMillis);
        if (!data.allInputs().isEmpty()) {
            drawSlot(graphics, left + 6, top + 5);
        }
        List<ItemInput> inputs = data.allInputs().isEmpty() ? List.of()
                : List.of(slotInput(data.allInputs().getFirst(), 0, left + 6, top + 5));
        List<StackOutput> outputs = new ArrayList<>();
        for (int i = 0; i < Math.min(3, data.crushOutputs().size()); i += 1) {
            CrushOutput output = data.crushOutputs().get(i);
            drawSlot(graphics, left + 50, top + 5 + 16 * i);
            // Slots step 16 px per row while the text rows step 17 px, so the labels drift one
            // pixel per row against their slots.
            outputs.add(new StackOutput(output.stack(), slot(left + 50, top + 5 + 16 * i)));
            // Subtracting 0.5 before rounding makes exact halves round down: 0.255 gives 25.5 −
            // 0.5 = 25.0, so "25%", while 1.0 gives 99.5, which rounds to "100%".
            graphics.text(Minecraft.getInstance().font, Math.round(100.0F * output.chance() - 0.5F) + "%", left + 98, top + 11 + 17 * i, 0xFF00000A, false);
            // `maxRange` is clamped to at least 1 in `crushOutputs`, so the range label only
            // appears when more than one item can drop.
            if (output.maxRange() > 1) {
                graphics.text(Minecraft.getInstance().font, "1-" + output.maxRange(), left + 75, top + 11 + 17 * i, 0xFF00000A, false);
            }
        }
        return new Layout(inputs, null, List.of(), outputs);
    }

    /**
     * One input, an arrow and one output. The first explicit output stack, taken from `result` or
     * a block cycled from the highlight tag, takes priority over the plain output slot.
     */
    private static Layout renderLinear(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int top, ArsData data,
            long frameMillis) {
        int left = centeredX(content, 120);
        drawJeiArrow(graphics, left + 48, top + 5, frameMillis);
        if (!data.allInputs().isEmpty()) {
            drawSlot(graphics, left + 6, top + 4);
        }
        drawSlot(graphics, left + 98, top + 4);
        List<ItemInput> inputs = data.allInputs().isEmpty() ? List.of()
                : List.of(slotInput(data.allInputs().getFirst(), 0, left + 6, top + 4));
        if (!data.explicitOutputs().isEmpty()) {
            return new Layout(inputs, null, List.of(), List.of(new StackOutput(data.explicitOutputs().getFirst(), slot(left + 98, top + 4))));
        }
        return new Layout(inputs, slot(left + 98, top + 4), List.of());
    }

    private static Layout renderCrafting(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int top, List<Ingredient> ingredients) {
        int left = centeredX(content, 116);
        List<ItemInput> inputs = new ArrayList<>();
        // Fills a 3×3 grid row by row; e.g. i = 4 gives column 4 % 3 = 1 and row 4 / 3 = 1, at
        // offset (18,18). Ingredients past the ninth are not drawn.
        for (int i = 0; i < Math.min(9, ingredients.size()); i += 1) {
            int x = left + (i % 3) * 18;
            int y = top + (i / 3) * 18;
            drawSlot(graphics, x, y);
            inputs.add(slotInput(ingredients.get(i), i, x, y));
        }
        RecipeViewTheme.drawCraftingArrow(graphics, left + 62, top + 19);
        drawSlot(graphics, left + 90, top + 14);
        return new Layout(inputs, slot(left + 90, top + 14), List.of());
    }

    private static Layout renderSimple(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int top, List<Ingredient> ingredients) {
        int left = centeredX(content, 100);
        List<ItemInput> inputs = new ArrayList<>();
        // At most two inputs, placed 20 px apart on one row.
        for (int i = 0; i < Math.min(2, ingredients.size()); i += 1) {
            int x = left + i * 20;
            drawSlot(graphics, x, top + 16);
            inputs.add(slotInput(ingredients.get(i), i, x, top + 16));
        }
        RecipeViewTheme.drawCraftingArrow(graphics, left + 48, top + 17);
        drawSlot(graphics, left + 78, top + 16);
        return new Layout(inputs, slot(left + 78, top + 16), List.of());
    }

    private static void drawJeiArrow(GuiGraphicsExtractor graphics, int x, int y, long frameMillis) {
        if (Minecraft.getInstance().getResourceManager().getResource(JEI_RECIPE_GUI).isPresent()) {
            RecipeViewRenderCompat.blit(graphics, JEI_RECIPE_GUI, x, y, 82, 128, 24, 17, 256, 256);
            // The filled width grows from 1 to 24 px, one pixel every 70 ms, and wraps every 1680
            // ms. The full arrow is drawn first so the fill overlays it.
            int filled = 1 + (int) ((frameMillis / 70L) % 24L);
            RecipeViewRenderCompat.blit(graphics, JEI_RECIPE_GUI, x, y, 82, 146, filled, 17, 256, 256);
            return;
        }
        // Shifted by one pixel to line up with where the textured arrow would sit.
        RecipeViewTheme.drawCraftingArrow(graphics, x + 1, y + 1);
    }

    private static void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        RecipeViewTheme.drawSlot(graphics, new RecipeViewOverlay.Rect(x, y, 18, 18), false, false);
    }

    private static ItemInput slotInput(Ingredient ingredient, int slot, int x, int y) {
        return new ItemInput(ingredient, slot, slot(x, y));
    }

    private static VanillaRecipeRenderer.SlotPosition slot(int x, int y) {
        return new VanillaRecipeRenderer.SlotPosition(x, y, 18);
    }

    private static int centeredX(RecipeViewOverlay.Rect content, int width) {
        // When the content is narrower than `width`, the panel starts at the content's left edge
        // instead of moving past it.
        return content.x() + Math.max(0, (content.width() - width) / 2);
    }

    /**
     * One frame's reflective reading of a recipe; `allInputs` is the list used wherever a layout
     * needs a flat input list.
     */
    private record ArsData(Ingredient center, List<Ingredient> surrounding, List<Ingredient> allInputs, int exp,
            int source, List<CrushOutput> crushOutputs, List<ItemStack> explicitOutputs) {

        static ArsData inspect(Recipe<?> recipe, List<Ingredient> fallback, long frameMillis) {
            // Field names are tried in order, and the first non-empty Ingredient wins.
            Ingredient center = ingredientField(recipe, "reagent", "input");
            List<Ingredient> surrounding = ingredientListField(recipe, "pedestalItems", "inputs");
            if (surrounding.isEmpty()) {
                // When no surrounding list is readable, the fallback list stands in with one copy
                // of the center removed, so the center is not shown twice.
                surrounding = center == null ? List.copyOf(fallback) : withoutFirstMatch(fallback, center);
            }
            int exp = integerField(recipe, "exp");
            // Whichever of the two cost fields is larger is used; an absent field counts as 0.
            int source = Math.max(integerField(recipe, "sourceCost"), integerField(recipe, "source"));
            List<Ingredient> all = new ArrayList<>();
            if (center != null && !center.isEmpty()) {
                all.add(center);
            }
            all.addAll(surrounding);
            // The fallback list is only added when neither a center nor surrounding items were
            // found.
            if (all.isEmpty()) {
                all.addAll(fallback);
            }
            // Order matters: the direct item input is only taken while `all` is still empty, and
            // it runs before the augment tag is appended.
            appendDirectItemInput(recipe, all);
            appendTagInput(recipe, all);
            return new ArsData(center, List.copyOf(surrounding), List.copyOf(all), exp, source, ArsNouveauRecipeRenderer.crushOutputs(recipe),
                    ArsNouveauRecipeRenderer.explicitOutputs(recipe, frameMillis));
        }
    }

    /**
     * `chance` is a 0–1 fraction, shown as a percent; `maxRange` is the upper end of the drop
     * count.
     */
    private record CrushOutput(ItemStack stack, float chance, int maxRange) {
    }

    @SuppressWarnings("unchecked")
    private static List<CrushOutput> crushOutputs(Object recipe) {
        // Any non-collection value yields no outputs. Within a collection, entries whose "stack"
        // is missing or empty are skipped, and each kept stack is copied.
        Object raw = read(recipe, "outputs");
        if (raw instanceof Collection<?> outputs) {
            List<CrushOutput> result = new ArrayList<>();
            for (Object output : outputs) {
                Object stackValue = read(output, "stack");
                if (stackValue instanceof ItemStack stack && !stack.isEmpty()) {
                    result.add(new CrushOutput(stack.copy(), floatField(output, "chance"), Math.max(1, integerField(output, "maxRange"))));
                }
            }
            return List.copyOf(result);
        }
        return List.of();
    }

    private static List<ItemStack> explicitOutputs(Object recipe, long frameMillis) {
        List<ItemStack> outputs = new ArrayList<>();
        // Collects `result` first, then at most one block from the `highlight` tag, cycled once
        // per second. Failures while resolving the tag are swallowed and leave only the result.
        Object resultValue = read(recipe, "result");
        addItem(outputs, resultValue);
        Object highlight = read(recipe, "highlight");
        if (highlight instanceof TagKey<?> rawTag) {
            try {
                @SuppressWarnings("unchecked")
                TagKey<Block> tag = (TagKey<Block>) rawTag;
                List<Holder<Block>> blocks = new ArrayList<>();
                BuiltInRegistries.BLOCK.getTagOrEmpty(tag).forEach(blocks::add);
                if (!blocks.isEmpty()) {
                    addItem(outputs, blocks.get((int) ((frameMillis / 1_000L) % blocks.size())).value());
                }
            } catch (RuntimeException ignored) {
            }
        }
        return List.copyOf(outputs);
    }

    private static void appendTagInput(Object recipe, List<Ingredient> inputs) {
        // Treats an `augment` tag as an item tag and appends its ingredient when `ofTag` yields
        // one; failures add nothing.
        Object augment = read(recipe, "augment");
        if (augment instanceof TagKey<?> rawTag) {
            try {
                @SuppressWarnings("unchecked")
                TagKey<net.minecraft.world.item.Item> tag = (TagKey<net.minecraft.world.item.Item>) rawTag;
                RecipeViewIngredientCompat.ofTag(tag).ifPresent(inputs::add);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private static void appendDirectItemInput(Object recipe, List<Ingredient> inputs) {
        // Only fills an otherwise empty input list, covering an `input` field that holds an
        // ItemStack, Item or Block rather than an Ingredient.
        if (!inputs.isEmpty()) {
            return;
        }
        Object value = read(recipe, "input");
        ItemStack stack = ItemStack.EMPTY;
        if (value instanceof ItemStack itemStack) {
            stack = itemStack;
        } else if (value instanceof net.minecraft.world.item.Item item) {
            stack = item.getDefaultInstance();
        } else if (value instanceof Block block) {
            stack = block.asItem().getDefaultInstance();
        }
        if (!stack.isEmpty()) {
            inputs.add(RecipeViewIngredientCompat.ofStack(stack));
        }
    }

    /**
     * Accepts an ItemStack, an Item or a Block, converting the last two to default stacks; empty
     * results and other types are ignored, and kept stacks are copied.
     */
    private static void addItem(List<ItemStack> outputs, Object value) {
        ItemStack stack = ItemStack.EMPTY;
        if (value instanceof ItemStack itemStack) {
            stack = itemStack;
        } else if (value instanceof net.minecraft.world.item.Item item) {
            stack = item.getDefaultInstance();
        } else if (value instanceof Block block) {
            stack = block.asItem().getDefaultInstance();
        }
        if (!stack.isEmpty()) {
            outputs.add(stack.copy());
        }
    }

    @SuppressWarnings("unchecked")
    private static Ingredient enchantmentReagent(Object recipe) {
        // With no readable enchantment this wraps `ItemStack.EMPTY`; `renderSpatial` checks
        // `isEmpty` before drawing the slot.
        ItemStack book = enchantmentStack(recipe, false);
        return RecipeViewIngredientCompat.ofStack(book);
    }

    /**
     * Resolves the enchantment either from a Holder or, when a client level is loaded, by wrapping
     * a raw Enchantment through the level's registry. With no level a raw value gives EMPTY. For
     * level 3 the input is a level 2 book and the result a level 3 book; for level 1 the input is
     * a plain renamed book instead.
     */
    private static ItemStack enchantmentStack(Object recipe, boolean result) {
        Object enchantmentValue = read(recipe, "enchantment");
        Holder<Enchantment> holder;
        if (enchantmentValue instanceof Holder<?> rawHolder && rawHolder.value() instanceof Enchantment) {
            @SuppressWarnings("unchecked")
            Holder<Enchantment> typedHolder = (Holder<Enchantment>) rawHolder;
            holder = typedHolder;
        } else if (enchantmentValue instanceof Enchantment enchantment && Minecraft.getInstance().level != null) {
            holder = Minecraft.getInstance().level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .wrapAsHolder(enchantment);
        } else {
            return ItemStack.EMPTY;
        }
        // A missing or zero level is treated as 1.
        int enchantLevel = Math.max(1, integerField(recipe, "enchantLevel"));
        if (!result && enchantLevel == 1) {
            ItemStack any = Items.BOOK.getDefaultInstance();
            any.set(DataComponents.CUSTOM_NAME, Component.literal("Any compatible item"));
            return any;
        }
        ItemStack stack = EnchantmentHelper.createBook(new EnchantmentInstance(holder, result ? enchantLevel : enchantLevel - 1));
        if (!result) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Needs lower level enchantment"));
        }
        return stack;
    }

    private static Ingredient armorIngredient(Object recipe, boolean result) {
        // Negative or missing tiers read as 0, so the input stacks are then set to tier −1.
        int tier = Math.max(0, integerField(recipe, "tier"));
        return RecipeViewIngredientCompat.ofStacks(armorStacks(tier, result));
    }

    private static List<ItemStack> armorStacks(int tier, boolean result) {
        try {
            // Looks the registry class up by name and calls its static provider list, so when that
            // class is absent the method just returns an empty list.
            Class<?> perkRegistry = Class.forName("com.hollingsworth.arsnouveau.api.registry.PerkRegistry");
            Method method = perkRegistry.getMethod("getPerkProviderItems");
            Object value = method.invoke(null);
            if (!(value instanceof Collection<?> items)) {
                return List.of();
            }
            List<ItemStack> stacks = new ArrayList<>();
            for (Object item : items) {
                if (item instanceof net.minecraft.world.item.Item perkItem) {
                    Object minTier = invoke(item, "getMinTier");
                    // Keeps only items whose minimum tier is below the recipe tier; e.g. at tier 2
                    // an item with minimum tier 2 is skipped and one with minimum tier 1 is kept.
                    // Items with no numeric minimum are kept.
                    if (minTier instanceof Number number && number.intValue() >= tier) {
                        continue;
                    }
                    ItemStack stack = perkItem.getDefaultInstance();
                    if (result) {
                        setArmorTier(perkRegistry, perkItem, stack, tier);
                    } else {
                        setArmorTier(perkRegistry, perkItem, stack, tier - 1);
                    }
                    stacks.add(stack);
                }
            }
            return stacks;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * Sets the tier on the stack through a provider and holder found by reflection. A null
     * provider or holder, or any reflective failure, leaves the stack at its default.
     */
    private static void setArmorTier(Class<?> perkRegistry, net.minecraft.world.item.Item item, ItemStack stack, int tier) {
        try {
            Method getPerkProvider = perkRegistry.getMethod("getPerkProvider", net.minecraft.world.item.Item.class);
            Object provider = getPerkProvider.invoke(null, item);
            if (provider == null) {
                return;
            }
            Method getPerkHolder = provider.getClass().getMethod("getPerkHolder", ItemStack.class);
            Object holder = getPerkHolder.invoke(provider, stack);
            if (holder != null) {
                Method setTier = holder.getClass().getMethod("setTier", int.class);
                setTier.invoke(holder, tier);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Inverts the standard player total-experience curve in its three pieces, whose break points
     * are level 16 (352 points) and level 31 (1507 points). Examples: 352 gives √361 − 3 = 16, and
     * 100 gives √109 − 3 ≈ 7.44, truncated to 7.
     */
    private static int levelsFromExperience(int exp) {
        if (exp <= 0) {
            return 0;
        }
        if (exp <= 352) {
            return (int) (Math.sqrt(exp + 9.0) - 3.0);
        }
        if (exp <= 1507) {
            return (int) (8.1 + Math.sqrt(0.4 * (exp - 195.975)));
        }
        return (int) (18.056 + Math.sqrt(0.222 * (exp - 752.986)));
    }

    /**
     * Returns null rather than an empty Ingredient when no name holds a non-empty one, so callers
     * test for null.
     */
    private static Ingredient ingredientField(Object source, String... names) {
        for (String name : names) {
            Object value = read(source, name);
            if (value instanceof Ingredient ingredient && !ingredient.isEmpty()) {
                return ingredient;
            }
        }
        return null;
    }

    /**
     * Each name gets a fresh list and visited set, and the first name that produces any ingredient
     * wins; later names are not merged in.
     */
    private static List<Ingredient> ingredientListField(Object source, String... names) {
        for (String name : names) {
            List<Ingredient> result = new ArrayList<>();
            collectIngredients(read(source, name), result, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
            if (!result.isEmpty()) {
                return List.copyOf(result);
            }
        }
        return List.of();
    }

    /**
     * Walks collections and arrays up to four nesting levels deep (depth 0–3), keeping non-empty
     * Ingredients and ignoring every other type. Ingredients are tested before the identity
     * `visited` check, so the same Ingredient instance listed twice is added twice. Containers are
     * visited once, which stops cycles.
     */
    private static void collectIngredients(Object value, List<Ingredient> destination, Set<Object> visited, int depth) {
        if (value == null || depth > 3) {
            return;
        }
        if (value instanceof Ingredient ingredient) {
            if (!ingredient.isEmpty()) {
                destination.add(ingredient);
            }
            return;
        }
        if (!visited.add(value)) {
            return;
        }
        if (value instanceof Collection<?> collection) {
            for (Object element : collection) {
                collectIngredients(element, destination, visited, depth + 1);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i += 1) {
                collectIngredients(Array.get(value, i), destination, visited, depth + 1);
            }
        }
    }

    /**
     * Removes only the first match; when nothing matches, an unchanged copy is returned.
     */
    private static List<Ingredient> withoutFirstMatch(List<Ingredient> ingredients, Ingredient excluded) {
        List<Ingredient> result = new ArrayList<>(ingredients);
        for (int i = 0; i < result.size(); i += 1) {
            if (sameChoices(result.get(i), excluded)) {
                result.remove(i);
                break;
            }
        }
        return List.copyOf(result);
    }

    /**
     * Compares the two choice arrays in order, by item and components; stack counts are not
     * compared, and the same items in a different order count as different.
     */
    private static boolean sameChoices(Ingredient left, Ingredient right) {
        ItemStack[] leftStacks = RecipeViewIngredientCompat.stacks(left);
        ItemStack[] rightStacks = RecipeViewIngredientCompat.stacks(right);
        if (leftStacks.length != rightStacks.length) {
            return false;
        }
        for (int i = 0; i < leftStacks.length; i += 1) {
            if (!ItemStack.isSameItemSameComponents(leftStacks[i], rightStacks[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Negatives and non-numbers become 0, so a missing field, a null value and a zero are all read
     * alike.
     */
    private static int integerField(Object source, String name) {
        Object value = read(source, name);
        return value instanceof Number number ? Math.max(0, number.intValue()) : 0;
    }

    /**
     * Not clamped; a missing field reads as 0.0, which the crush view shows as "0%".
     */
    private static float floatField(Object source, String name) {
        Object value = read(source, name);
        return value instanceof Number number ? number.floatValue() : 0.0F;
    }

    /**
     * For each class from the runtime type up to, but not including, Object, tries a declared
     * instance field, then a no-arg method with the same name, then a "get"-prefixed getter. For
     * example "exp" tries the field exp, then exp(), then getExp(). A found, accessible field
     * returns its value even when that value is null, so no method is tried after it.
     */
    private static Object read(Object source, String name) {
        if (source == null) {
            return null;
        }
        for (Class<?> type = source.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers()) && field.trySetAccessible()) {
                    return field.get(source);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }

            Object value = invoke(source, name);
            if (value != null) {
                return value;
            }

            value = invoke(source, "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Object invoke(Object source, String name) {
        if (source == null) {
            return null;
        }
        // Returns the result of the first declared no-arg method with this name found from the
        // runtime class upward; a method that throws or is inaccessible is skipped and the search
        // goes on in the superclass.
        for (Class<?> type = source.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                if (method.getParameterCount() == 0 && method.trySetAccessible()) {
                    return method.invoke(source);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * Capitalizes each underscore-separated part and joins the parts with spaces, e.g.
     * "book_upgrade" becomes "Book Upgrade"; empty parts from doubled underscores are skipped.
     */
    private static String humanize(String value) {
        StringBuilder builder = new StringBuilder();
        for (String part : value.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }
}
