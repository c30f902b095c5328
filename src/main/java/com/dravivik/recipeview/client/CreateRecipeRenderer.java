/*
 * Draws recipes whose type lives in the create namespace, using one of four layouts picked from
 * the recipe type's path. forType builds a renderer that holds a kind and a title; render sends
 * each call to the layout for that kind. Each layout draws slots, arrows, chevrons or fluid gauges
 * and returns a Layout. That Layout holds the item input positions, the main output slot, any
 * hover tooltip and, for some kinds, extra output slots. Data not on the Recipe interface is read
 * through reflective zero-argument getters, and the caller's fallback ingredient list fills in
 * item inputs. Slots and arrows use the widget sheet when that resource is present, and otherwise
 * fall back to theme drawing.
 */
package com.dravivik.recipeview.client;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.dravivik.recipeview.client.VanillaRecipeRenderer.SlotPosition;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** Create-specific authored textures and structured recipe interpretation. */
final class CreateRecipeRenderer extends ModdedRecipeRenderer {
    /**
     * Sprite sheet for slots and arrows. It is looked up in the resource manager on every draw, so
     * a missing pack silently falls back to themed shapes.
     */
    private static final Identifier WIDGETS =
            Identifier.fromNamespaceAndPath("create", "textures/gui/jei/widgets.png");

    /**
     * Selects the layout that render uses. It is fixed when forType builds the renderer.
     */
    private final Kind kind;
    private final Component title;

    /**
     * PROCESSING is also the kind used for any type path that forType does not recognise.
     */
    private enum Kind { MECHANICAL_CRAFTING, SEQUENCED_ASSEMBLY, ITEM_FLUID, PROCESSING }

    private CreateRecipeRenderer(Kind kind, Component title) {
        this.kind = kind;
        this.title = title;
    }

    /**
     * Only the path of the type id is matched, so the namespace does not affect the choice. Known
     * paths get a translatable title. Any other path gets PROCESSING with a literal title built
     * from the path by humanize.
     */
    static CreateRecipeRenderer forType(Identifier typeId) {
        return switch (typeId.getPath()) {
            case "mechanical_crafting" -> renderer(Kind.MECHANICAL_CRAFTING, "create.recipe.mechanical_crafting");
            case "sequenced_assembly" -> renderer(Kind.SEQUENCED_ASSEMBLY, "create.recipe.sequenced_assembly");
            case "filling" -> renderer(Kind.ITEM_FLUID, "create.recipe.spout_filling");
            case "emptying" -> renderer(Kind.ITEM_FLUID, "create.recipe.draining");
            case "crushing" -> renderer(Kind.PROCESSING, "create.recipe.crushing");
            case "cutting" -> renderer(Kind.PROCESSING, "create.recipe.wood_cutting");
            case "deploying" -> renderer(Kind.PROCESSING, "create.recipe.deploying");
            case "haunting" -> renderer(Kind.PROCESSING, "create.recipe.fan_haunting");
            case "splashing" -> renderer(Kind.PROCESSING, "create.recipe.fan_washing");
            case "milling" -> renderer(Kind.PROCESSING, "create.recipe.milling");
            case "mixing" -> renderer(Kind.PROCESSING, "create.recipe.mixing");
            case "compacting" -> renderer(Kind.PROCESSING, "create.recipe.packing");
            case "pressing" -> renderer(Kind.PROCESSING, "create.recipe.pressing");
            case "sandpaper_polishing" -> renderer(Kind.PROCESSING, "create.recipe.sandpaper_polishing");
            case "item_application" -> renderer(Kind.PROCESSING, "create.recipe.item_application");
            default -> new CreateRecipeRenderer(Kind.PROCESSING,
                    Component.literal(humanize(typeId.getPath())));
        };
    }

    private static CreateRecipeRenderer renderer(Kind kind, String translationKey) {
        return new CreateRecipeRenderer(kind, Component.translatable(translationKey));
    }

    @Override
    Component categoryTitle(Recipe<?> recipe) { return title; }

    @Override
    int preferredContentHeight(Recipe<?> recipe) {
        // The height grows with the grid rows and gets a 28px extra when the grid is wider than 6.
        // Example: 7 wide and 5 high gives 30 + 90 + 28 = 148. A 3x3 grid gives 30 + 54 = 84,
        // which is raised to the 112 floor.
        if (kind == Kind.MECHANICAL_CRAFTING && recipe instanceof ShapedRecipe shaped) {
            int height = Math.max(1, shaped.getHeight()) * 18;
            return Math.max(112, 30 + height + (shaped.getWidth() > 6 ? 28 : 0));
        }
        // Sequenced assembly needs room for its step row at y+42 and its loop label at y+66.
        return kind == Kind.SEQUENCED_ASSEMBLY ? 128 : 106;
    }

    @Override
    boolean rendersRecipeDetails() { return true; }

    @Override
    Layout render(
            GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> fallbackItemInputs, long frameMillis, int mouseX, int mouseY
    ) {
        return switch (kind) {
            case MECHANICAL_CRAFTING -> renderMechanicalCrafting(graphics, content, recipeY, recipe, fallbackItemInputs);
            case SEQUENCED_ASSEMBLY -> renderSequencedAssembly(
                    graphics, content, recipeY, recipe, fallbackItemInputs, mouseX, mouseY);
            case ITEM_FLUID -> renderItemFluid(
                    graphics, content, recipeY, recipe, fallbackItemInputs, frameMillis, mouseX, mouseY);
            case PROCESSING -> renderProcessing(
                    graphics, content, recipeY, recipe, fallbackItemInputs, frameMillis, mouseX, mouseY);
        };
    }

    /**
     * Ingredients are read in row-major order, one per grid slot. Slot 4 of a 3-wide grid sits at
     * column 1, row 1.
     */
    private static Layout renderMechanicalCrafting(
            GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> ingredients
    ) {
        int width = recipe instanceof ShapedRecipe shaped ? Math.max(1, shaped.getWidth()) : 3;
        int height = recipe instanceof ShapedRecipe shaped ? Math.max(1, shaped.getHeight()) : 3;
        width = Math.min(9, width);
        height = Math.min(9, height);
        int gridWidth = width * 18;
        int gridHeight = height * 18;
        int outputGroupWidth = 66;
        // The output goes beside the grid only when the grid and the 66px output group fit inside
        // the content width less 8. Example: content width 200 with a 3x3 grid: 54 + 66 = 120 ≤
        // 192, so startX = x + 40. A 9-wide grid needs 228, so it is centred alone at x + 19 with
        // the output below.
        boolean outputBeside = gridWidth + outputGroupWidth <= content.width() - 8;
        int startX = outputBeside
                ? content.x() + Math.max(4, (content.width() - gridWidth - outputGroupWidth) / 2)
                : content.x() + (content.width() - gridWidth) / 2;
        int startY = recipeY + 3;
        List<ItemInput> itemInputs = new ArrayList<>();
        int slots = width * height;
        for (int slot = 0; slot < slots; slot++) {
            int x = startX + (slot % width) * 18;
            int y = startY + (slot / width) * 18;
            drawCreateSlot(graphics, x, y);
            // Every slot is drawn. Only slots with a non-empty ingredient become hoverable inputs,
            // and each keeps its grid index.
            if (slot < ingredients.size() && !ingredients.get(slot).isEmpty()) {
                itemInputs.add(new ItemInput(ingredients.get(slot), slot, new SlotPosition(x, y, 18)));
            }
        }
        int outputX;
        int outputY;
        if (outputBeside) {
            int arrowX = startX + gridWidth + 2;
            int arrowY = startY + Math.max(0, (gridHeight - 10) / 2);
            drawCreateArrow(graphics, arrowX, arrowY);
            outputX = arrowX + 44;
            outputY = startY + Math.max(0, (gridHeight - 18) / 2);
        } else {
            // In the stacked layout, the output is centred horizontally 7px below the grid, with a
            // downward chevron in the gap above it.
            outputX = content.x() + content.width() / 2 - 9;
            outputY = startY + gridHeight + 7;
            RecipeViewTheme.drawChevron(graphics, outputX + 9, outputY - 4, true, RecipeViewTheme.MUTED);
        }
        drawCreateSlot(graphics, outputX, outputY);
        return new Layout(itemInputs, new SlotPosition(outputX, outputY, 18), List.of());
    }

    private static Layout renderSequencedAssembly(
            GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> fallback, int mouseX, int mouseY
    ) {
        int x = content.x() + 8;
        int y = recipeY + 4;
        int rightEdge = content.right() - 8;
        graphics.fill(x, y, rightEdge, y + 1, 0x40555555);

        // The base ingredient comes from the recipe's own getIngredient. Only when that is missing
        // does the first fallback ingredient take its place.
        Ingredient baseIngredient = ingredientValue(invoke(recipe, "getIngredient"));
        if (baseIngredient == null && !fallback.isEmpty()) baseIngredient = fallback.get(0);

        List<ItemInput> itemInputs = new ArrayList<>();
        int inputX = x + 3;
        int inputY = y + 9;
        drawCreateSlot(graphics, inputX, inputY);
        if (baseIngredient != null && !baseIngredient.isEmpty()) {
            itemInputs.add(new ItemInput(baseIngredient, 0, new SlotPosition(inputX, inputY, 18)));
        }
        drawCreateArrow(graphics, inputX + 24, inputY + 4);
        int outputX = rightEdge - 21;
        int outputY = inputY;
        drawCreateSlot(graphics, outputX, outputY);

        List<?> sequence = asList(invoke(recipe, "getSequence"));
        // At most four steps of the sequence are shown; any further entries are not drawn.
        int stepCount = Math.min(4, sequence.size());
        int stepY = y + 42;
        int gap = 0;
        if (stepCount > 1) {
            int available = Math.max(1, rightEdge - x - 12);
            gap = (available - stepCount * 18) / (stepCount - 1);
        }
        List<Component> tooltip = List.of();
        for (int step = 0; step < stepCount; step++) {
            Object entry = sequence.get(step);
            // Each sequence entry is asked for its inner recipe. Its type picks the station item
            // that stands for the step.
            Object stepRecipe = invoke(entry, "getRecipe");
            ItemStack station = stationForStep(stepRecipe);
            int stepX = x + 6 + step * (18 + Math.max(2, gap));
            drawCreateSlot(graphics, stepX, stepY);
            if (!station.isEmpty()) {
                graphics.item(station, stepX + 1, stepY + 1);
                RecipeViewOverlay.Rect stationBounds = new RecipeViewOverlay.Rect(stepX, stepY, 18, 18);
                // A step's tooltip is set only when its station slot is hovered. It names the
                // station and the 1-based step number.
                if (stationBounds.contains(mouseX, mouseY)) {
                    tooltip = List.of(
                            station.getHoverName(),
                            Component.translatable("create.recipe.assembly.step", step + 1)
                                    .withStyle(ChatFormatting.GRAY)
                    );
                }
            }
            if (step + 1 < stepCount) {
                RecipeViewTheme.drawChevron(graphics, stepX + 21, stepY + 9, true, RecipeViewTheme.MUTED);
            }
        }

        // A missing or non-numeric loop count shows as 1. Values below 1 are raised to 1 by
        // number.
        int loops = number(invoke(recipe, "getLoops"), 1);
        Component loopLabel = Component.translatable("create.recipe.assembly.repeat", loops);
        // The label is clipped to the row width less 6 so long translations do not run past the
        // right edge.
        String clipped = RecipeViewTheme.ellipsize(
                Minecraft.getInstance().font, loopLabel.getString(), rightEdge - x - 6);
        graphics.text(Minecraft.getInstance().font, clipped, x + 3, y + 66, RecipeViewTheme.MUTED, false);
        return new Layout(itemInputs, new SlotPosition(outputX, outputY, 18), tooltip);
    }

    private static Layout renderItemFluid(
            GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> fallback, long frameMillis, int mouseX, int mouseY
    ) {
        // Only the first fluid of each list is drawn. When there are several, collectFluids cycles
        // between them over time.
        List<FluidDisplay> inputFluids = collectFluids(invoke(recipe, "getFluidIngredients"), frameMillis);
        List<FluidDisplay> outputFluids = collectFluids(invoke(recipe, "getFluidResults"), frameMillis);
        List<ItemStack> itemOutputs = collectItemOutputs(recipe);
        int totalWidth = 142;
        int startX = content.x() + Math.max(0, (content.width() - totalWidth) / 2);
        int slotY = recipeY + 18;
        List<ItemInput> itemInputs = new ArrayList<>();

        // Only the first fallback ingredient is shown as the item input. With no fallback, no
        // input slot is drawn at all.
        if (!fallback.isEmpty()) {
            drawCreateSlot(graphics, startX, slotY);
            itemInputs.add(new ItemInput(fallback.get(0), 0, new SlotPosition(startX, slotY, 18)));
        }
        List<Component> tooltip = List.of();
        if (!inputFluids.isEmpty()) {
            RecipeViewOverlay.Rect fluidBounds = new RecipeViewOverlay.Rect(startX + 25, slotY - 6, 18, 30);
            drawFluidGauge(graphics, fluidBounds, inputFluids.get(0));
            if (fluidBounds.contains(mouseX, mouseY)) tooltip = inputFluids.get(0).tooltip(true);
        }
        drawCreateArrow(graphics, startX + 49, slotY + 4);
        int outputX = startX + 93;
        drawCreateSlot(graphics, outputX, slotY);
        if (!outputFluids.isEmpty()) {
            RecipeViewOverlay.Rect fluidBounds = new RecipeViewOverlay.Rect(startX + 119, slotY - 6, 18, 30);
            drawFluidGauge(graphics, fluidBounds, outputFluids.get(0));
            if (fluidBounds.contains(mouseX, mouseY)) tooltip = outputFluids.get(0).tooltip(false);
        }
        List<StackOutput> secondaryOutputs = extraOutputs(graphics, itemOutputs, outputX, slotY);
        return new Layout(itemInputs, new SlotPosition(outputX, slotY, 18), tooltip, secondaryOutputs);
    }

    private static Layout renderProcessing(
            GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> fallback, long frameMillis, int mouseX, int mouseY
    ) {
        List<FluidDisplay> fluids = collectFluids(invoke(recipe, "getFluidIngredients"), frameMillis);
        List<ItemStack> outputs = collectItemOutputs(recipe);
        // Centres a 150px-wide row made of up to three inputs 20px apart, a fluid gauge at +61,
        // the arrow at +82 and the output at +126.
        int startX = content.x() + Math.max(0, (content.width() - 150) / 2);
        int slotY = recipeY + 18;
        List<ItemInput> itemInputs = new ArrayList<>();
        int itemCount = Math.min(3, fallback.size());
        for (int slot = 0; slot < itemCount; slot++) {
            int x = startX + slot * 20;
            drawCreateSlot(graphics, x, slotY);
            itemInputs.add(new ItemInput(fallback.get(slot), slot, new SlotPosition(x, slotY, 18)));
        }
        List<Component> tooltip = List.of();
        if (!fluids.isEmpty()) {
            RecipeViewOverlay.Rect fluidBounds = new RecipeViewOverlay.Rect(startX + 61, slotY - 6, 18, 30);
            drawFluidGauge(graphics, fluidBounds, fluids.get(0));
            if (fluidBounds.contains(mouseX, mouseY)) tooltip = fluids.get(0).tooltip(true);
        }
        drawCreateArrow(graphics, startX + 82, slotY + 4);
        int outputX = startX + 126;
        drawCreateSlot(graphics, outputX, slotY);
        return new Layout(
                itemInputs,
                new SlotPosition(outputX, slotY, 18),
                tooltip,
                extraOutputs(graphics, outputs, outputX, slotY)
        );
    }

    private static List<StackOutput> extraOutputs(
            GuiGraphicsExtractor graphics, List<ItemStack> outputs, int x, int primaryY
    ) {
        // The first output is the one drawn by the main output slot, so only outputs from index 1
        // get extra slots.
        if (outputs.size() <= 1) return List.of();
        List<StackOutput> outputSlots = new ArrayList<>();
        // At most two extra outputs are placed, stacked 20px apart below the main output: at
        // primaryY + 20 and primaryY + 40.
        for (int index = 1; index < Math.min(3, outputs.size()); index++) {
            int y = primaryY + index * 20;
            drawCreateSlot(graphics, x, y);
            outputSlots.add(new StackOutput(outputs.get(index), new SlotPosition(x, y, 18)));
        }
        return outputSlots;
    }

    private static void drawCreateSlot(GuiGraphicsExtractor graphics, int x, int y) {
        // The slot graphic is the 18x18 region at the top-left of the 256x256 widget sheet.
        if (hasResource(WIDGETS)) RecipeViewRenderCompat.blit(graphics, WIDGETS, x, y, 0, 0, 18, 18, 256, 256);
        else RecipeViewTheme.drawSlot(graphics, new RecipeViewOverlay.Rect(x, y, 18, 18), false, false);
    }

    private static void drawCreateArrow(GuiGraphicsExtractor graphics, int x, int y) {
        // The arrow is the 42x10 region at (19, 10) of the sheet. The themed fallback is shifted
        // by (10, -2) to sit in roughly the same place.
        if (hasResource(WIDGETS)) RecipeViewRenderCompat.blit(graphics, WIDGETS, x, y, 19, 10, 42, 10, 256, 256);
        else RecipeViewTheme.drawCraftingArrow(graphics, x + 10, y - 2);
    }

    private static void drawFluidGauge(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect bounds, FluidDisplay fluid) {
        RecipeViewTheme.drawInset(graphics, bounds);
        int x = bounds.x() + 2;
        int y = bounds.y() + 2;
        int width = Math.max(1, bounds.width() - 4);
        int height = Math.max(1, bounds.height() - 4);
        // The inset frame is drawn even when the fluid has no texture, so an empty gauge still
        // shows.
        if (fluid.texture() == null) return;
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(fluid.texture());
        int tint = fluid.tint();
        // The tint must be reset after the blit, or later drawing would keep the fluid colour.
        RecipeViewRenderCompat.setTint(tint);
        RecipeViewRenderCompat.blit(graphics, x, y, 0, width, height, sprite);
        RecipeViewRenderCompat.resetTint();
    }

    private static List<FluidDisplay> collectFluids(Object value, long frameMillis) {
        List<FluidDisplay> fluids = new ArrayList<>();
        collectFluids(value, fluids, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        if (fluids.size() <= 1) return fluids;
        // Shows one fluid at a time and moves on every 1.2 seconds. Example: 3 fluids at
        // frameMillis 3700 gives 3700 / 1200 = 3, and 3 % 3 = 0, so the first fluid is shown.
        return List.of(fluids.get((int)((frameMillis / 1_200L) % fluids.size())));
    }

    private static void collectFluids(
            Object value, List<FluidDisplay> destination, Set<Object> visited, int depth
    ) {
        // Depth is capped at 4 so deeply nested or self-referencing objects cannot recurse without
        // end.
        if (value == null || depth > 4) return;
        RecipeViewFluidCompat.Display fluid = RecipeViewFluidCompat.display(value);
        if (fluid != null) {
            // The amount is clamped to int range before it is stored for display formatting.
            int amount = (int)Math.min(Integer.MAX_VALUE, fluid.amount());
            destination.add(new FluidDisplay(fluid.name(), amount, fluid.texture(), fluid.tint()));
            return;
        }
        // Fluid values are handled before this identity check, so the visited set only guards
        // containers and wrapper objects against cycles.
        if (!visited.add(value)) return;
        if (value instanceof Collection<?> collection) {
            for (Object entry : collection) collectFluids(entry, destination, visited, depth + 1);
            return;
        }
        Class<?> type = value.getClass();
        if (type.isArray()) {
            for (int index = 0; index < Array.getLength(value); index++) {
                collectFluids(Array.get(value, index), destination, visited, depth + 1);
            }
            return;
        }
        // Objects that are not fluids, collections or arrays are probed through these getters,
        // recursing into whatever each returns.
        for (String method : List.of("getMatchingFluidStacks", "getFluidResults", "getFluidIngredients")) {
            Object nested = invoke(value, method);
            if (nested != null && nested != value) collectFluids(nested, destination, visited, depth + 1);
        }
    }

    private static List<ItemStack> collectItemOutputs(Recipe<?> recipe) {
        List<ItemStack> outputs = new ArrayList<>();
        // Item-stack results are tried first. The raw rollable results are walked only when those
        // give no stacks.
        Object rollableStacks = invoke(recipe, "getRollableResultsAsItemStacks");
        collectItemStacks(rollableStacks, outputs, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        if (outputs.isEmpty()) {
            Object rollableResults = invoke(recipe, "getRollableResults");
            collectItemStacks(rollableResults, outputs, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        }
        return outputs;
    }

    private static void collectItemStacks(
            Object value, List<ItemStack> destination, Set<Object> visited, int depth
    ) {
        // Collection stops once three stacks are gathered, which matches the main output plus two
        // extra slots.
        if (value == null || depth > 4 || destination.size() >= 3) return;
        if (value instanceof ItemStack stack) {
            // A stack is skipped if one with the same item, components and count is already
            // present. Stored stacks are copies.
            if (!stack.isEmpty() && destination.stream().noneMatch(existing ->
                    ItemStack.isSameItemSameComponents(existing, stack)
                            && existing.getCount() == stack.getCount())) {
                destination.add(stack.copy());
            }
            return;
        }
        if (!visited.add(value)) return;
        if (value instanceof Collection<?> collection) {
            for (Object entry : collection) collectItemStacks(entry, destination, visited, depth + 1);
            return;
        }
        // Wrapper objects are unwrapped through any of these getters that they declare.
        for (String accessor : List.of("getStack", "stack", "getOutput", "output")) {
            Object nested = invoke(value, accessor);
            if (nested != null && nested != value) collectItemStacks(nested, destination, visited, depth + 1);
        }
    }

    private static Ingredient ingredientValue(Object value) {
        return value instanceof Ingredient ingredient ? ingredient : null;
    }
    private static List<?> asList(Object value) {
        if (value instanceof List<?> list) return list;
        if (value instanceof Collection<?> collection) return new ArrayList<>(collection);
        return List.of();
    }
    private static ItemStack stationForStep(Object recipe) {
        // A step that is not a Recipe, or whose type is not registered, gets no station icon.
        if (!(recipe instanceof Recipe<?> typed)) return ItemStack.EMPTY;
        Identifier key = BuiltInRegistries.RECIPE_TYPE.getKey(typed.getType());
        if (key == null) return ItemStack.EMPTY;
        String stationPath = switch (key.getPath()) {
            case "pressing" -> "mechanical_press";
            case "deploying" -> "deployer";
            case "cutting" -> "mechanical_saw";
            case "filling" -> "spout";
            // Step types without a mapping are shown with the mechanical crafter.
            default -> "mechanical_crafter";
        };
        Item candidate = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("create", stationPath));
        // An unregistered station id can resolve to air, which is treated as no station.
        return candidate == null || candidate == Items.AIR ? ItemStack.EMPTY : candidate.getDefaultInstance();
    }
    /**
     * Returns null when the target is null, when no class in its hierarchy below Object declares
     * an accessible zero-argument method of that name, or when the call throws.
     */
    private static Object invoke(Object target, String methodName) {
        if (target == null) return null;
        Class<?> type = target.getClass();
        // The search starts at the runtime class and moves to each superclass. It stops at the
        // first declaring class whose call succeeds.
        while (type != null && type != Object.class) {
            try {
                Method method = type.getDeclaredMethod(methodName);
                if (method.getParameterCount() == 0 && method.trySetAccessible()) return method.invoke(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            type = type.getSuperclass();
        }
        return null;
    }
    private static int number(Object value, int fallback) {
        // Any numeric value is raised to at least 1: 0 or -2 becomes 1, and a non-number gives the
        // fallback.
        return value instanceof Number number ? Math.max(1, number.intValue()) : fallback;
    }
    private static boolean hasResource(Identifier resource) {
        return Minecraft.getInstance().getResourceManager().getResource(resource).isPresent();
    }
    /**
     * Capitalises each underscore-separated word: "fan_blasting" becomes "Fan Blasting". Empty
     * pieces from repeated underscores are skipped.
     */
    private static String humanize(String text) {
        StringBuilder result = new StringBuilder();
        for (String word : text.split("_")) {
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // A path with no letters between underscores, or an empty path, is titled "Create".
        return result.isEmpty() ? "Create" : result.toString();
    }

    /**
     * The amount has already been clamped to int by collectFluids. A null texture means the gauge
     * draws only its frame.
     */
    private record FluidDisplay(Component name, int amount, Identifier texture, int tint) {
        /**
         * Three lines: the fluid name, an input or output label, and the amount with grouping
         * separators under Locale.ROOT, so 1000 shows as "1,000".
         */
        List<Component> tooltip(boolean input) {
            return List.of(
                    name,
                    Component.translatable(input
                            ? "gui.recipeview.special.input" : "gui.recipeview.special.output",
                            Component.translatable("gui.recipeview.special.fluid")).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.recipeview.special.amount",
                            String.format(Locale.ROOT, "%,d", amount)).withStyle(ChatFormatting.DARK_GRAY)
            );
        }
    }
}
