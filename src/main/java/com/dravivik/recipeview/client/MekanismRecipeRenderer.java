/*
 * Draws Mekanism machine recipes inside the recipe view. forType maps a recipe type's path to a
 * Kind; render then builds a MachineData snapshot and hands it to the layout method for that Kind.
 * MachineData reads chemical and fluid amounts and item outputs from the recipe only through
 * reflection in ReflectionBridge, so the only Mekanism link is class and method names held as
 * strings. Item inputs come from the caller. Each layout centres a fixed-width panel, draws
 * Mekanism GUI textures or plain fills when a texture is absent, and returns a Layout of input
 * slots, output slot and hovered-gauge tooltip. Animation and the choice among alternative
 * chemicals both come from frameMillis, so nothing is kept between frames.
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

/**
 * The only instance state is the Kind. Every drawing helper is static and takes the graphics
 * context and frame time as arguments, so one instance can render any number of recipes of its
 * type.
 */
final class MekanismRecipeRenderer extends ModdedRecipeRenderer {
    /**
     * Each identifier is built by resource() under the mekanism namespace, so
     * "gui/gauge/normal.png" becomes mekanism:textures/gui/gauge/normal.png. Every helper that
     * draws one first checks hasResource and falls back to fills or theme shapes, so the panel
     * still renders when the textures are not loaded.
     */
    private static final Identifier GAUGE_BACKGROUND =
            resource("gui/gauge/normal.png");
    /**
     * Overlay for gauges taller than 28 pixels that are drawn without the compact flag.
     */
    private static final Identifier GAUGE_STANDARD =
            resource("gui/gauge/standard.png");
    /**
     * Chosen by drawGauge for any gauge 28 pixels tall or less, whatever the compact flag says, as
     * with the 28-pixel output gauges in the separator and reaction layouts.
     */
    private static final Identifier GAUGE_SMALL =
            resource("gui/gauge/small.png");
    /**
     * Overlay for gauges taller than 28 pixels that are drawn with the compact flag set, such as
     * the 46-pixel gauges in renderMachine.
     */
    private static final Identifier GAUGE_SMALL_MED =
            resource("gui/gauge/small_med.png");
    private static final Identifier INPUT_SLOT =
            resource("gui/slot/input.png");
    private static final Identifier INPUT_SLOT_2 =
            resource("gui/slot/input_2.png");
    private static final Identifier EXTRA_SLOT =
            resource("gui/slot/extra.png");
    private static final Identifier OUTPUT_SLOT =
            resource("gui/slot/output.png");
    private static final Identifier OUTPUT_SLOT_2 =
            resource("gui/slot/output_2.png");
    private static final Identifier OUTPUT_WIDE_SLOT =
            resource("gui/slot/output_wide.png");
    private static final Identifier ORE_SLOT =
            resource("gui/slot/ore.png");
    private static final Identifier POWER_SLOT =
            resource("gui/slot/power.png");
    /**
     * Drawn 1 pixel inside an 18-pixel slot as a 16x16 icon by drawPowerOverlay.
     */
    private static final Identifier POWER_OVERLAY =
            resource("gui/slot/overlay_power.png");
    private static final Identifier VERTICAL_POWER =
            resource("gui/bar/vertical_power.png");
    /**
     * Nine-sliced frame over a 5x5 source with 2-pixel borders. The chemical bar, both power bars
     * and the rate bar share it, and each falls back to one flat grey fill.
     */
    private static final Identifier BAR_BASE =
            resource("gui/bar/base.png");
    /**
     * Progress textures are read as three rows of the drawn height, stacked vertically.
     * drawProgress and drawFullProgress use the first row as the empty track and the second as the
     * fill. The third row is never sampled.
     */
    private static final Identifier RIGHT_PROGRESS =
            resource("gui/progress/right.png");
    private static final Identifier BAR_PROGRESS =
            resource("gui/progress/bar.png");
    private static final Identifier LARGE_RIGHT_PROGRESS =
            resource("gui/progress/large_right.png");
    private static final Identifier LARGE_LEFT_PROGRESS =
            resource("gui/progress/large_left.png");
    private static final Identifier SMALL_RIGHT_PROGRESS =
            resource("gui/progress/small_right.png");
    private static final Identifier SMALL_LEFT_PROGRESS =
            resource("gui/progress/small_left.png");
    private static final Identifier BI_PROGRESS =
            resource("gui/progress/bidirectional.png");
    private static final Identifier UP_ARROW =
            resource("gui/up_arrow.png");
    private static final Identifier DOWN_ARROW =
            resource("gui/down_arrow.png");
    private static final Identifier INNER_SCREEN =
            resource("gui/inner_screen.png");
    private static final Identifier HORIZONTAL_POWER =
            resource("gui/bar/horizontal_power.png");
    /**
     * Read by drawRateBar as a 3x8 strip: column 0 caps the left end of the fill, column 2 the
     * right end, and column 1 repeats in between.
     */
    private static final Identifier DYNAMIC_RATE =
            resource("gui/bar/dynamic_rate.png");

    /**
     * Fixed at construction by forType. It selects both the layout method in render and the height
     * in preferredContentHeight.
     */
    private final Kind kind;

    private MekanismRecipeRenderer(Kind kind) {
        this.kind = kind;
    }

    /**
     * Only the path of the type id is matched; the namespace is ignored, so any namespace with a
     * path like "crushing" maps the same way. For example "mekanism:enriching" gives ITEM_TO_ITEM.
     * Paths not listed get FALLBACK, which uses the generic renderMachine layout.
     */
    static MekanismRecipeRenderer forType(Identifier typeId) {
        Kind kind = switch (typeId.getPath()) {
            case "crystallizing" -> Kind.CRYSTALLIZER;
            case "metallurgic_infusing" -> Kind.METALLURGIC_INFUSER;
            case "crushing", "enriching", "smelting" -> Kind.ITEM_TO_ITEM;
            case "combining" -> Kind.COMBINER;
            case "sawing" -> Kind.SAWMILL;
            case "compressing", "injecting", "purifying" -> Kind.ITEM_GAS_TO_ITEM;
            case "nucleosynthesizing" -> Kind.NUCLEOSYNTHESIZING;
            case "painting" -> Kind.PAINTING;
            case "dissolution" -> Kind.DISSOLUTION;
            case "chemical_infusing", "pigment_mixing" -> Kind.CHEMICAL_MIXING;
            case "washing" -> Kind.WASHING;
            case "separating" -> Kind.SEPARATING;
            case "reaction" -> Kind.REACTION;
            case "gas_conversion", "infusion_conversion", "oxidizing",
                    "pigment_extracting", "energy_conversion",
                    "nutritional_liquification" -> Kind.ITEM_TO_SPECIAL;
            case "activating", "centrifuging" -> Kind.GAS_TO_GAS;
            case "evaporating" -> Kind.EVAPORATING;
            case "rotary" -> Kind.ROTARY;
            default -> Kind.FALLBACK;
        };
        return new MekanismRecipeRenderer(kind);
    }

    /**
     * Heights match the tallest element of each layout. For example, CHEMICAL_MIXING gauges start
     * at recipeY + 10 and the horizontal power bar ends at recipeY + 78. The recipe argument is
     * not consulted, so all recipes of one Kind get the same height.
     */
    @Override
    int preferredContentHeight(Recipe<?> recipe) {
        return switch (kind) {
            case CRYSTALLIZER, NUCLEOSYNTHESIZING, DISSOLUTION,
                    CHEMICAL_MIXING -> 102;
            case PAINTING, WASHING, REACTION, GAS_TO_GAS -> 82;
            case SEPARATING, ITEM_TO_SPECIAL, EVAPORATING -> 84;
            case ROTARY -> 86;
            default -> 76;
        };
    }

    @Override
    Component categoryTitle(Recipe<?> recipe) {
        // A recipe type without a registry key gets the plain "Mekanism" title, before any station
        // lookup is tried.
        Identifier typeId = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        if (typeId == null)
            return Component.literal("Mekanism");
        // Translates the recipe type path into the item path of the machine that runs it, so the
        // title can use that machine's localized name. Unlisted paths reuse the type path as the
        // item path.
        String stationPath = switch (typeId.getPath()) {
            case "crushing" -> "crusher";
            case "enriching" -> "enrichment_chamber";
            case "smelting" -> "energized_smelter";
            case "compressing" -> "osmium_compressor";
            case "combining" -> "combiner";
            case "injecting" -> "chemical_injection_chamber";
            case "purifying" -> "purification_chamber";
            case "sawing" -> "precision_sawmill";
            case "metallurgic_infusing" -> "metallurgic_infuser";
            case "chemical_infusing" -> "chemical_infuser";
            case "separating" -> "electrolytic_separator";
            case "dissolution" -> "chemical_dissolution_chamber";
            case "washing" -> "chemical_washer";
            case "crystallizing" -> "chemical_crystallizer";
            case "evaporating" -> "thermal_evaporation_controller";
            case "activating" -> "solar_neutron_activator";
            case "centrifuging" -> "isotopic_centrifuge";
            case "nucleosynthesizing" -> "antiprotonic_nucleosynthesizer";
            case "rotary" -> "rotary_condensentrator";
            case "oxidizing" -> "chemical_oxidizer";
            case "pigment_extracting" -> "pigment_extractor";
            case "pigment_mixing" -> "pigment_mixer";
            case "painting" -> "painting_machine";
            case "reaction" -> "pressurized_reaction_chamber";
            case "nutritional_liquification" -> "nutritional_liquifier";
            default -> typeId.getPath();
        };
        // The station item is always looked up in the mekanism namespace, even when the recipe
        // type came from another one.
        Item item = BuiltInRegistries.ITEM.getValue(
                Identifier.fromNamespaceAndPath("mekanism", stationPath));
        // Both a null result and AIR count as missing, and the title then falls back to the
        // humanized type path; for example "gas_conversion" becomes "Gas Conversion".
        if (item == null || item == Items.AIR)
            return Component.literal(humanize(typeId.getPath()));
        return item.getDefaultInstance().getHoverName();
    }

    @Override
    boolean rendersRecipeDetails() {
        return true;
    }

    @Override
    Layout render(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content, int recipeY, Recipe<?> recipe,
            List<Ingredient> fallbackItemInputs, long frameMillis, int mouseX, int mouseY) {
        // The snapshot is rebuilt on every call, so reflection runs each frame and cycling
        // alternatives in collections follow frameMillis without any cache.
        MachineData data = MachineData.inspect(recipe, fallbackItemInputs, frameMillis);
        return switch (kind) {
            // The crystallizer layout reads specialInputs().get(0) without a check. A
            // crystallizing recipe with no recognised chemical input is therefore sent to the
            // generic layout instead.
            case CRYSTALLIZER -> data.specialInputs().isEmpty()
                    ? renderMachine(graphics, content, recipeY, data, frameMillis, mouseX, mouseY)
                    : renderChemicalCrystallizer(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
            case METALLURGIC_INFUSER -> renderMetallurgicInfuser(graphics, content, recipeY, data, frameMillis,
                    mouseX, mouseY);
            case ITEM_TO_ITEM -> renderSingleItemMachine(graphics, content, recipeY, data, frameMillis);
            case COMBINER -> renderTwoItemMachine(graphics, content, recipeY, data, frameMillis);
            case SAWMILL -> renderSawmill(graphics, content, recipeY, recipe, data, frameMillis);
            case ITEM_GAS_TO_ITEM -> renderItemChemicalMachine(graphics, content, recipeY, data, frameMillis,
                    mouseX, mouseY);
            case NUCLEOSYNTHESIZING -> renderNucleosynthesizing(graphics, content, recipeY, recipe, data, frameMillis,
                    mouseX, mouseY);
            case PAINTING -> renderPainting(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
            case DISSOLUTION -> renderDissolution(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
            case CHEMICAL_MIXING -> renderChemicalMixing(graphics, content, recipeY, data, mouseX, mouseY);
            case WASHING -> renderWashing(graphics, content, recipeY, data, mouseX, mouseY);
            case SEPARATING -> renderSeparating(graphics, content, recipeY, data, mouseX, mouseY);
            case REACTION -> renderReaction(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
            case ITEM_TO_SPECIAL -> renderItemToSpecial(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
            case GAS_TO_GAS -> renderGasToGas(graphics, content, recipeY, data, mouseX, mouseY);
            case EVAPORATING -> renderEvaporating(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
            case ROTARY -> renderRotary(graphics, content, recipeY, recipe, data, mouseX, mouseY);
            // FALLBACK and the guarded kinds share renderMachine, which copes with any mix of up
            // to two special inputs, three item inputs and one or two outputs.
            case FALLBACK -> renderMachine(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
        };
    }

    private static Layout renderChemicalCrystallizer(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        // Panel width 147 is centred in the content rect; in a 176-wide content area starting at x
        // = 0, originX is (176 - 147) / 2 = 14.
        int originX = centeredX(content, 147);
        int originY = recipeY;
        SpecialStack chemical = data.specialInputs().get(0);
        // The 16x58 input gauge leaves room for the input slot directly below it at originY + 61.
        RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 2, originY + 1, 16, 58);
        drawGauge(graphics, gauge, chemical, false);
        drawSlot(graphics, INPUT_SLOT, originX + 2, originY + 61);
        drawInnerScreen(graphics, originX + 26, originY + 10, 115, 42);
        drawSlot(graphics, ORE_SLOT, originX + 123, originY + 10);

        // The inner screen shows the chemical name and, when there is an item output, its hover
        // name in parentheses. drawInnerText ellipsizes each line to the 115-pixel screen.
        List<Component> screenText = new ArrayList<>();
        screenText.add(chemical.name());
        if (!data.itemOutputs().isEmpty())
            screenText.add(Component.literal("(" + data.itemOutputs().get(0).getHoverName().getString() + ")"));
        drawInnerText(graphics, originX + 26, originY + 10, 115, 42, screenText);

        int progressX = originX + 48;
        int progressY = originY + 58;
        drawProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, progressX, progressY, frameMillis);

        // An item output gets the output slot. Only when there is no item output does a special
        // output take the same column as a 58-pixel gauge at originY + 10.
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            int outputX = originX + 123;
            int outputY = originY + 53;
            drawSlot(graphics, OUTPUT_SLOT, outputX, outputY);
            output = new VanillaRecipeRenderer.SlotPosition(outputX, outputY, 18);
        } else if (!data.specialOutputs().isEmpty()) {
            drawGauge(graphics, new RecipeViewOverlay.Rect(originX + 123, originY + 10, 16, 58),
                    data.specialOutputs().get(0), false);
        }
        // Input gauges are checked first. The output hover area is the 16x58 rectangle at originX
        // + 123, originY + 10, which matches the output gauge drawn above, and hovering it shows
        // the first special output.
        List<Component> tooltip = hoveredSpecialTooltip(
                List.of(new SpecialTarget(gauge, chemical)), data.specialOutputs(), originX + 123,
                originY + 10, 58, mouseX, mouseY);
        return new Layout(List.of(), output, tooltip);
    }

    private static Layout renderMetallurgicInfuser(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        // Without an infusion input the bar below would have nothing to show, so the recipe falls
        // back to the generic layout.
        if (data.specialInputs().isEmpty())
            return renderMachine(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
        int originX = centeredX(content, 166);
        int originY = recipeY;
        SpecialStack infusion = data.specialInputs().get(0);
        List<SpecialTarget> specialTargets = new ArrayList<>();
        List<ModdedRecipeRenderer.ItemInput> itemInputs = new ArrayList<>();
        // The 6x54 infusion bar starts one pixel above recipeY so that it lines up with the power
        // bar drawn at originY - 1.
        RecipeViewOverlay.Rect infusionBar = new RecipeViewOverlay.Rect(originX + 2, originY - 1, 6, 54);
        drawChemicalBar(graphics, infusionBar, infusion);
        specialTargets.add(new SpecialTarget(infusionBar, infusion));

        if (!data.itemInputs().isEmpty()) {
            int inputX = originX + 45;
            int inputY = originY + 26;
            drawSlot(graphics, INPUT_SLOT, inputX, inputY);
            itemInputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(inputX, inputY, 18)));
        }
        drawProgress(graphics, RIGHT_PROGRESS, 32, 8, originX + 67, originY + 31, frameMillis);
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            int outputX = originX + 103;
            int outputY = originY + 26;
            drawSlot(graphics, OUTPUT_SLOT, outputX, outputY);
            output = new VanillaRecipeRenderer.SlotPosition(outputX, outputY, 18);
        }
        drawSlot(graphics, EXTRA_SLOT, originX + 11, originY + 18);
        drawPowerIndicator(graphics, originX + 137, originY + 18, originX + 159, originY - 1);

        // Every target here is an input, so the first bar under the mouse always gets an input
        // tooltip. With no hit the tooltip stays empty.
        List<Component> tooltip = List.of();
        for (SpecialTarget target : specialTargets) {
            if (target.bounds().contains(mouseX, mouseY)) {
                tooltip = target.stack().tooltip(true);
                break;
            }
        }
        return new Layout(itemInputs, output, tooltip);
    }

    private static Layout renderSingleItemMachine(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis) {
        // Only the first item input is drawn, in one slot above the up arrow. Extra inputs from
        // the caller are not shown.
        int originX = centeredX(content, 144);
        int originY = recipeY;
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            int inputX = originX + 35;
            drawSlot(graphics, INPUT_SLOT, inputX, originY);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(inputX, originY, 18)));
        }
        drawProgress(graphics, BAR_PROGRESS, 25, 9, originX + 58, originY + 22, frameMillis);
        drawUpArrow(graphics, originX + 40, originY + 22);
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            int outputX = originX + 87;
            int outputY = originY + 18;
            drawSlot(graphics, OUTPUT_SLOT, outputX, outputY);
            output = new VanillaRecipeRenderer.SlotPosition(outputX, outputY, 18);
        }
        // The power slot sits under the input column and the vertical bar at the right edge of the
        // 144-pixel panel, one pixel above the row.
        drawPowerIndicator(graphics, originX + 35, originY + 36, originX + 136, originY - 1);
        return new Layout(inputs, output, List.of());
    }

    private static Layout renderTwoItemMachine(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis) {
        int originX = centeredX(content, 144);
        int originY = recipeY;
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        // At most two inputs are shown. Index 0 uses the normal input texture and index 1 the
        // extra-slot texture, and each ItemInput keeps its original index.
        int visible = Math.min(2, data.itemInputs().size());
        for (int index = 0; index < visible; index++) {
            int x = originX + 35;
            // Inputs are 36 pixels apart, so the second slot lands at originY + 36 with the arrow
            // and progress bar between them.
            int y = originY + index * 36;
            drawSlot(graphics, index == 0 ? INPUT_SLOT : EXTRA_SLOT, x, y);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(index), index,
                    new VanillaRecipeRenderer.SlotPosition(x, y, 18)));
        }
        drawProgress(graphics, BAR_PROGRESS, 25, 9, originX + 58, originY + 22, frameMillis);
        drawUpArrow(graphics, originX + 40, originY + 22);
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            int x = originX + 87;
            int y = originY + 18;
            drawSlot(graphics, OUTPUT_SLOT, x, y);
            output = new VanillaRecipeRenderer.SlotPosition(x, y, 18);
        }
        drawPowerIndicator(graphics, originX + 10, originY + 18, originX + 136, originY - 1);
        return new Layout(inputs, output, List.of());
    }

    private static Layout renderItemChemicalMachine(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        // This layout places the chemical as a small bar fed from the first special input, so
        // recipes without one use the generic layout.
        if (data.specialInputs().isEmpty())
            return renderMachine(graphics, content, recipeY, data, frameMillis, mouseX, mouseY);
        int originX = centeredX(content, 144);
        int originY = recipeY;
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        List<SpecialTarget> specials = new ArrayList<>();
        SpecialStack chemical = data.specialInputs().get(0);
        // The chemical is drawn as an 8x14 bar between the input slot at originY and the extra
        // slot at originY + 36, not as a full gauge.
        RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 40, originY + 20, 8, 14);
        drawChemicalBar(graphics, gauge, chemical);
        specials.add(new SpecialTarget(gauge, chemical));

        if (!data.itemInputs().isEmpty()) {
            int x = originX + 35;
            int y = originY;
            drawSlot(graphics, INPUT_SLOT, x, y);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(x, y, 18)));
        }
        drawProgress(graphics, BAR_PROGRESS, 25, 9, originX + 58, originY + 22, frameMillis);
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            int x = originX + 87;
            int y = originY + 18;
            drawSlot(graphics, OUTPUT_SLOT, x, y);
            output = new VanillaRecipeRenderer.SlotPosition(x, y, 18);
        }
        drawSlot(graphics, EXTRA_SLOT, originX + 35, originY + 36);
        drawPowerIndicator(graphics, originX + 10, originY + 18, originX + 136, originY - 1);

        List<Component> tooltip = List.of();
        for (SpecialTarget target : specials) {
            if (target.bounds().contains(mouseX, mouseY)) {
                // Only one target is ever added, so comparing with the first element always gives
                // an input tooltip.
                tooltip = target.stack().tooltip(target == specials.get(0));
                break;
            }
        }
        return new Layout(inputs, output, tooltip);
    }

    private static Layout renderSawmill(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, Recipe<?> recipe, MachineData data, long frameMillis) {
        int originX = centeredX(content, 144);
        int originY = recipeY;
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            int x = originX + 27;
            int y = originY;
            drawSlot(graphics, INPUT_SLOT, x, y);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(x, y, 18)));
        }
        drawProgress(graphics, BAR_PROGRESS, 25, 9, originX + 50, originY + 22, frameMillis);
        drawUpArrow(graphics, originX + 32, originY + 22);
        VanillaRecipeRenderer.SlotPosition primary = null;
        List<ModdedRecipeRenderer.StackOutput> extras = new ArrayList<>();
        if (!data.itemOutputs().isEmpty()) {
            // The wide 42x26 output slot holds two 18-pixel item positions. The primary one is
            // inset 5 pixels at originX + 88, and the secondary one sits 16 pixels further right.
            int wideX = originX + 83;
            int wideY = originY + 14;
            drawSizedSlot(graphics, OUTPUT_WIDE_SLOT, wideX, wideY, 42, 26);
            int x = originX + 88;
            int y = originY + 19;
            primary = new VanillaRecipeRenderer.SlotPosition(x, y, 18);
            // The second collected item output becomes an extra StackOutput; a third one, if
            // collected, is not shown.
            if (data.itemOutputs().size() > 1) {
                extras.add(new ModdedRecipeRenderer.StackOutput(data.itemOutputs().get(1),
                        new VanillaRecipeRenderer.SlotPosition(originX + 104, y, 18)));
            }
            // The secondary chance is read by reflection. A positive Number is shown as a rounded
            // percentage under the wide slot, so 0.1 prints "10%". Missing methods or non-numbers
            // print nothing.
            Object chance = ReflectionBridge.invoke(recipe, "getSecondaryChance");
            if (chance instanceof Number number && number.doubleValue() > 0.0) {
                graphics.text(Minecraft.getInstance().font,
                        Math.round(number.doubleValue() * 100.0) + "%", originX + 104, originY + 41,
                        0xFF3F3F3F, false);
            }
        }
        drawPowerIndicator(graphics, originX + 27, originY + 36, originX + 136, originY - 1);
        return new Layout(inputs, primary, List.of(), extras);
    }

    private static Layout renderNucleosynthesizing(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, Recipe<?> recipe, MachineData data, long frameMillis, int mouseX, int mouseY) {
        // The 182-pixel panel is laid out from originX - 1 to originX + 182, one pixel wider on
        // the left than the centred width.
        int originX = centeredX(content, 182);
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            drawSlot(graphics, INPUT_SLOT, originX + 19, recipeY + 21);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(originX + 19, recipeY + 21, 18)));
        }
        // The extra and power slots are drawn whatever the recipe holds and are not returned as
        // inputs.
        drawSlot(graphics, EXTRA_SLOT, originX - 1, recipeY + 50);
        drawSlot(graphics, POWER_SLOT, originX + 166, recipeY + 50);
        drawPowerOverlay(graphics, originX + 166, recipeY + 50);
        drawInnerScreen(graphics, originX + 39, recipeY, 104, 68);
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty()) {
            SpecialStack gas = data.specialInputs().get(0);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX - 1, recipeY, 16, 46);
            drawGauge(graphics, gauge, gas, true);
            targets.add(new SpecialTarget(gauge, gas, true));
        }
        // The right-hand gauge is a solid 0xFF35DC78 fill drawn through drawSolidGauge. It has no
        // SpecialTarget, so hovering it shows nothing.
        drawSolidGauge(graphics, new RecipeViewOverlay.Rect(originX + 166, recipeY, 16, 46), 0xFF35DC78,
                true);
        // The 185-pixel rate bar spans the full panel under the screen and animates from
        // frameMillis like the progress arrows.
        drawRateBar(graphics, originX - 1, recipeY + 70, 185, frameMillis);
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            drawSlot(graphics, OUTPUT_SLOT, originX + 145, recipeY + 21);
            output = new VanillaRecipeRenderer.SlotPosition(originX + 145, recipeY + 21, 18);
        }
        List<Component> tooltip = tooltipAt(targets, mouseX, mouseY);
        RecipeViewOverlay.Rect rate = new RecipeViewOverlay.Rect(originX - 1, recipeY + 70, 185, 10);
        // The rate-bar check runs after the gauge lookup, so hovering the bar replaces any gauge
        // tooltip with the recipe duration, for example "200 ticks", when getDuration returns a
        // Number.
        if (rate.contains(mouseX, mouseY)) {
            Object duration = ReflectionBridge.invoke(recipe, "getDuration");
            if (duration instanceof Number number)
                tooltip = List.of(Component.literal(number.longValue() + " ticks"));
        }
        return new Layout(inputs, output, tooltip);
    }

    private static Layout renderPainting(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        int originX = centeredX(content, 146);
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            drawSlot(graphics, INPUT_SLOT, originX + 19, recipeY + 21);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(originX + 19, recipeY + 21, 18)));
        }
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty()) {
            SpecialStack pigment = data.specialInputs().get(0);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX, recipeY, 16, 58);
            drawGauge(graphics, gauge, pigment, false);
            targets.add(new SpecialTarget(gauge, pigment, true));
        }
        // When the first input is a pigment, the progress arrow is tinted with that pigment's
        // colour; any other input kind gets the untinted arrow.
        if (!data.specialInputs().isEmpty() && data.specialInputs().get(0).kind() == SpecialKind.PIGMENT) {
            drawTintedProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 39, recipeY + 26,
                    frameMillis,
                    data.specialInputs().get(0).tint());
        } else {
            drawProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 39, recipeY + 26, frameMillis);
        }
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            drawSlot(graphics, OUTPUT_SLOT, originX + 90, recipeY + 21);
            output = new VanillaRecipeRenderer.SlotPosition(originX + 90, recipeY + 21, 18);
        }
        drawPowerIndicator(graphics, originX + 118, recipeY + 21, originX + 139, recipeY + 2);
        return new Layout(inputs, output, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderDissolution(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        int originX = centeredX(content, 170);
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            drawSlot(graphics, INPUT_SLOT, originX + 24, recipeY + 32);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(originX + 24, recipeY + 32, 18)));
        }
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty()) {
            SpecialStack input = data.specialInputs().get(0);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 4, recipeY + 1, 16, 58);
            drawGauge(graphics, gauge, input, false);
            targets.add(new SpecialTarget(gauge, input, true));
        }
        // Output gauges are registered with input false, so their tooltip says output rather than
        // input.
        if (!data.specialOutputs().isEmpty()) {
            SpecialStack output = data.specialOutputs().get(0);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 128, recipeY + 10, 16, 58);
            drawGauge(graphics, gauge, output, false);
            targets.add(new SpecialTarget(gauge, output, false));
        }
        // These slots and bars are drawn for every dissolution recipe and do not depend on the
        // collected data.
        drawSlot(graphics, EXTRA_SLOT, originX + 4, recipeY + 61);
        drawSlot(graphics, OUTPUT_SLOT, originX + 148, recipeY + 51);
        drawSlot(graphics, POWER_SLOT, originX + 148, recipeY + 10);
        drawPowerOverlay(graphics, originX + 148, recipeY + 10);
        drawHorizontalPower(graphics, originX + 112, recipeY + 72);
        drawProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 61, recipeY + 37, frameMillis);
        return new Layout(inputs, null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderChemicalMixing(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, int mouseX, int mouseY) {
        int originX = centeredX(content, 170);
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty()) {
            SpecialStack left = data.specialInputs().get(0);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 22, recipeY + 10, 16, 58);
            drawGauge(graphics, gauge, left, false);
            targets.add(new SpecialTarget(gauge, left, true));
        }
        if (data.specialInputs().size() > 1) {
            SpecialStack right = data.specialInputs().get(1);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 130, recipeY + 10, 16, 58);
            drawGauge(graphics, gauge, right, false);
            targets.add(new SpecialTarget(gauge, right, true));
        }
        if (!data.specialOutputs().isEmpty()) {
            SpecialStack output = data.specialOutputs().get(0);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 76, recipeY + 1, 16, 58);
            drawGauge(graphics, gauge, output, false);
            targets.add(new SpecialTarget(gauge, output, false));
        }
        drawSlot(graphics, INPUT_SLOT, originX + 2, recipeY + 52);
        drawSlot(graphics, INPUT_SLOT_2, originX + 150, recipeY + 52);
        drawSlot(graphics, OUTPUT_SLOT, originX + 76, recipeY + 61);
        drawSlot(graphics, POWER_SLOT, originX + 150, recipeY + 10);
        drawPowerOverlay(graphics, originX + 150, recipeY + 10);
        drawHorizontalPower(graphics, originX + 112, recipeY + 72);
        // Pigment mixing draws both arrows tinted and at full length; any other first-input kind
        // gets untinted full arrows.
        if (!data.specialInputs().isEmpty()
                && data.specialInputs().get(0).kind() == SpecialKind.PIGMENT) {
            drawTintedFullProgress(graphics, SMALL_RIGHT_PROGRESS, 28, 8, originX + 44, recipeY + 36,
                    data.specialInputs().get(0).tint());
            // The right arrow uses the second input's tint when there are two pigments and repeats
            // the first tint otherwise, so a single pigment colours both arrows.
            int rightTint = data.specialInputs().size() > 1
                    ? data.specialInputs().get(1).tint()
                    : data.specialInputs().get(0).tint();
            drawTintedFullProgress(graphics, SMALL_LEFT_PROGRESS, 28, 8, originX + 98, recipeY + 36, rightTint);
        } else {
            drawFullProgress(graphics, SMALL_RIGHT_PROGRESS, 28, 8, originX + 44, recipeY + 36, false);
            drawFullProgress(graphics, SMALL_LEFT_PROGRESS, 28, 8, originX + 98, recipeY + 36, true);
        }
        return new Layout(List.of(), null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderWashing(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, int mouseX, int mouseY) {
        int originX = centeredX(content, 162);
        List<SpecialTarget> targets = new ArrayList<>();
        // Inputs are split by kind rather than by position: the first FLUID becomes the left gauge
        // and the first non-fluid the second. Either may be null.
        SpecialStack fluid = firstKind(data.specialInputs(), SpecialKind.FLUID);
        SpecialStack chemical = firstNotKind(data.specialInputs(), SpecialKind.FLUID);
        // addGauge skips a null stack entirely, so a missing fluid or chemical leaves a gap with
        // no hover target.
        addGauge(graphics, targets, fluid, originX, recipeY, 16, 58, false, true);
        addGauge(graphics, targets, chemical, originX + 21, recipeY, 16, 58, false, true);
        if (!data.specialOutputs().isEmpty())
            addGauge(graphics, targets, data.specialOutputs().get(0), originX + 124, recipeY, 16, 58, false, false);
        drawSlot(graphics, POWER_SLOT, originX + 144, recipeY);
        drawPowerOverlay(graphics, originX + 144, recipeY);
        drawSlot(graphics, OUTPUT_SLOT, originX + 144, recipeY + 42);
        drawFullProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 57, recipeY + 26, false);
        return new Layout(List.of(), null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderSeparating(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, int mouseX, int mouseY) {
        int originX = centeredX(content, 167);
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty())
            addGauge(graphics, targets, data.specialInputs().get(0), originX + 1, recipeY + 1, 16, 58, false, true);
        if (!data.specialOutputs().isEmpty())
            addGauge(graphics, targets, data.specialOutputs().get(0), originX + 54, recipeY + 9, 16, 28, true, false);
        if (data.specialOutputs().size() > 1)
            addGauge(graphics, targets, data.specialOutputs().get(1), originX + 96, recipeY + 9, 16, 28, true, false);
        drawSlot(graphics, INPUT_SLOT, originX + 21, recipeY + 25);
        drawSlot(graphics, OUTPUT_SLOT, originX + 54, recipeY + 42);
        drawSlot(graphics, OUTPUT_SLOT_2, originX + 96, recipeY + 42);
        drawPowerIndicator(graphics, originX + 138, recipeY + 25, originX + 160, recipeY + 6);
        drawFullProgress(graphics, BI_PROGRESS, 16, 6, originX + 76, recipeY + 21, false);
        return new Layout(List.of(), null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderReaction(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        int originX = centeredX(content, 170);
        List<SpecialTarget> targets = new ArrayList<>();
        // Like washing, the inputs are picked by kind so that the fluid always takes the left
        // gauge whatever order the reflection found them in.
        SpecialStack fluid = firstKind(data.specialInputs(), SpecialKind.FLUID);
        SpecialStack gas = firstNotKind(data.specialInputs(), SpecialKind.FLUID);
        addGauge(graphics, targets, fluid, originX + 2, recipeY, 16, 58, false, true);
        addGauge(graphics, targets, gas, originX + 25, recipeY, 16, 58, false, true);
        if (!data.specialOutputs().isEmpty())
            addGauge(graphics, targets, data.specialOutputs().get(0), originX + 137, recipeY + 30, 16, 28, true, false);
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            drawSlot(graphics, INPUT_SLOT, originX + 50, recipeY + 24);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(originX + 50, recipeY + 24, 18)));
        }
        VanillaRecipeRenderer.SlotPosition output = null;
        if (data.hasItemOutput()) {
            drawSlot(graphics, OUTPUT_SLOT, originX + 112, recipeY + 24);
            output = new VanillaRecipeRenderer.SlotPosition(originX + 112, recipeY + 24, 18);
        }
        drawPowerIndicator(graphics, originX + 137, recipeY + 6, originX + 161, recipeY + 5);
        drawProgress(graphics, RIGHT_PROGRESS, 32, 8, originX + 74, recipeY + 28, frameMillis);
        return new Layout(inputs, output, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderItemToSpecial(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        int originX = centeredX(content, 132);
        List<ModdedRecipeRenderer.ItemInput> inputs = new ArrayList<>();
        if (!data.itemInputs().isEmpty()) {
            drawSlot(graphics, INPUT_SLOT, originX + 5, recipeY + 23);
            inputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(0), 0,
                    new VanillaRecipeRenderer.SlotPosition(originX + 5, recipeY + 23, 18)));
        }
        List<SpecialTarget> targets = new ArrayList<>();
        // With no special output a solid green gauge fills the output position. It is not added to
        // the targets, so it shows no tooltip.
        if (!data.specialOutputs().isEmpty())
            addGauge(graphics, targets, data.specialOutputs().get(0), originX + 111, recipeY + 1, 16, 58, false,
                    false);
        else
            drawSolidGauge(graphics, new RecipeViewOverlay.Rect(originX + 111, recipeY + 1, 16, 58), 0xFF35DC78,
                    false);
        if (!data.specialOutputs().isEmpty() && data.specialOutputs().get(0).kind() == SpecialKind.PIGMENT) {
            drawTintedProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 44, recipeY + 28,
                    frameMillis, data.specialOutputs().get(0).tint());
        } else {
            drawProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 44, recipeY + 28, frameMillis);
        }
        return new Layout(inputs, null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderGasToGas(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, int mouseX, int mouseY) {
        int originX = centeredX(content, 168);
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty())
            addGauge(graphics, targets, data.specialInputs().get(0), originX + 21, recipeY, 16, 58, false, true);
        if (!data.specialOutputs().isEmpty())
            addGauge(graphics, targets, data.specialOutputs().get(0), originX + 129, recipeY, 16, 58, false, false);
        drawSlot(graphics, INPUT_SLOT, originX, recipeY + 42);
        drawSlot(graphics, OUTPUT_SLOT, originX + 150, recipeY + 42);
        drawFullProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 60, recipeY + 26, false);
        return new Layout(List.of(), null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderEvaporating(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        int originX = centeredX(content, 170);
        List<SpecialTarget> targets = new ArrayList<>();
        if (!data.specialInputs().isEmpty())
            addGauge(graphics, targets, data.specialInputs().get(0), originX + 3, recipeY + 1, 16, 58, false, true);
        if (!data.specialOutputs().isEmpty())
            addGauge(graphics, targets, data.specialOutputs().get(0), originX + 149, recipeY + 1, 16, 58, false, false);
        drawInnerScreen(graphics, originX + 45, recipeY + 7, 80, 40);
        // The screen lines are built with fixed arguments (height 18, "300 K", production "0.0")
        // and not from the recipe, so every evaporating recipe shows the same text.
        drawInnerText(graphics, originX + 45, recipeY + 7, 80, 40, List.of(
                Component.translatable("multiblock.mekanism.formed"),
                Component.translatable("evaporation.mekanism.height", 18),
                Component.translatable("temperature.mekanism.short", "300 K"),
                Component.translatable("evaporation.mekanism.fluid_production", "0.0")));
        drawDownArrow(graphics, originX + 29, recipeY + 27);
        drawDownArrow(graphics, originX + 133, recipeY + 27);
        // The 80-pixel rate bar under the screen animates through drawRateBar at one pixel per 60
        // ms.
        drawRateBar(graphics, originX + 45, recipeY + 51, 80, frameMillis);
        drawSlot(graphics, INPUT_SLOT, originX + 24, recipeY + 7);
        drawSlot(graphics, OUTPUT_SLOT, originX + 24, recipeY + 38);
        drawSlot(graphics, INPUT_SLOT, originX + 128, recipeY + 7);
        drawSlot(graphics, OUTPUT_SLOT, originX + 128, recipeY + 38);
        return new Layout(List.of(), null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderRotary(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, Recipe<?> recipe, MachineData data, int mouseX, int mouseY) {
        int originX = centeredX(content, 170);
        List<SpecialTarget> targets = new ArrayList<>();
        SpecialStack gasInput = firstNotKind(data.specialInputs(), SpecialKind.FLUID);
        SpecialStack fluidInput = firstKind(data.specialInputs(), SpecialKind.FLUID);
        SpecialStack gasOutput = firstNotKind(data.specialOutputs(), SpecialKind.FLUID);
        SpecialStack fluidOutput = firstKind(data.specialOutputs(), SpecialKind.FLUID);
        // Boolean.TRUE.equals treats a missing method, a null return and a non-Boolean all as
        // false, so both flags are false when the recipe lacks these methods.
        boolean gasToFluid = Boolean.TRUE.equals(ReflectionBridge.invoke(recipe, "hasGasToFluid"));
        boolean fluidToGas = Boolean.TRUE.equals(ReflectionBridge.invoke(recipe, "hasFluidToGas"));
        // The left gauge is always the gas side and the right the fluid side. In gas-to-fluid mode
        // it shows gas input and fluid output; otherwise gas output and fluid input.
        SpecialStack left = gasToFluid ? gasInput : gasOutput;
        SpecialStack right = gasToFluid ? fluidOutput : fluidInput;
        // The input flag follows the direction: the gas gauge counts as input only in gas-to-fluid
        // mode and the fluid gauge only otherwise.
        addGauge(graphics, targets, left, originX + 22, recipeY + 1, 16, 58, false, gasToFluid);
        addGauge(graphics, targets, right, originX + 130, recipeY + 1, 16, 58, false, !gasToFluid);
        drawSlot(graphics, INPUT_SLOT, originX + 1, recipeY + 12);
        drawSlot(graphics, OUTPUT_SLOT, originX + 1, recipeY + 43);
        drawSlot(graphics, INPUT_SLOT, originX + 151, recipeY + 12);
        drawSlot(graphics, OUTPUT_SLOT, originX + 151, recipeY + 43);
        drawDownArrow(graphics, originX + 156, recipeY + 32);
        // The arrow points left only when the recipe is fluid-to-gas and not gas-to-fluid. When
        // both flags or neither flag are set it points right.
        if (!gasToFluid && fluidToGas)
            drawFullProgress(graphics, LARGE_LEFT_PROGRESS, 48, 8, originX + 61, recipeY + 27, true);
        else
            drawFullProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, originX + 61, recipeY + 27, false);
        return new Layout(List.of(), null, tooltipAt(targets, mouseX, mouseY));
    }

    private static Layout renderMachine(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect content,
            int recipeY, MachineData data, long frameMillis, int mouseX, int mouseY) {
        int originX = centeredX(content, 147);
        int originY = recipeY;
        List<ModdedRecipeRenderer.ItemInput> itemInputs = new ArrayList<>();
        List<SpecialTarget> specialTargets = new ArrayList<>();

        int gaugeX = originX + 2;
        // At most two special inputs get 16x46 compact gauges, 19 pixels apart: the first at
        // originX + 2 and the second at originX + 21.
        for (int index = 0; index < Math.min(2, data.specialInputs().size()); index++) {
            SpecialStack special = data.specialInputs().get(index);
            RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(gaugeX + index * 19, originY + 2, 16, 46);
            drawGauge(graphics, gauge, special, true);
            specialTargets.add(new SpecialTarget(gauge, special));
        }
        // Item slots start at originX + 15 with no gauges and move to originX + 42 to clear them
        // once any input gauge is drawn.
        int itemX = originX + (specialTargets.isEmpty() ? 15 : 42);
        int visibleItems = Math.min(3, data.itemInputs().size());
        for (int index = 0; index < visibleItems; index++) {
            // Up to three items fill a two-column grid with a 20-pixel pitch. Index 0 sits at
            // (itemX, originY + 18), index 1 at (itemX + 20, originY + 18) and index 2 at (itemX,
            // originY + 38).
            int slotX = itemX + (index % 2) * 20;
            int slotY = originY + 18 + (index / 2) * 20;
            // Only the slot at index 1 uses the second input texture; indexes 0 and 2 share the
            // plain input texture.
            drawSlot(graphics, index == 1 ? INPUT_SLOT_2 : INPUT_SLOT, slotX, slotY);
            itemInputs.add(new ModdedRecipeRenderer.ItemInput(data.itemInputs().get(index), index,
                    new VanillaRecipeRenderer.SlotPosition(slotX, slotY, 18)));
        }
        int progressX = originX + 65;
        int progressY = originY + 32;
        drawProgress(graphics, LARGE_RIGHT_PROGRESS, 48, 8, progressX, progressY, frameMillis);

        VanillaRecipeRenderer.SlotPosition itemOutput = null;
        if (data.hasItemOutput()) {
            boolean hasSpecialOutput = !data.specialOutputs().isEmpty();
            // When an item and a special output coexist, the item slot moves left from +101 to +84
            // so the special gauge fits at +108.
            int outputX = originX + (hasSpecialOutput ? 84 : 101);
            int outputY = originY + 27;
            drawSlot(graphics, OUTPUT_SLOT, outputX, outputY);
            itemOutput = new VanillaRecipeRenderer.SlotPosition(outputX, outputY, 18);
            if (hasSpecialOutput) {
                SpecialStack special = data.specialOutputs().get(0);
                RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(originX + 108, originY + 2, 16, 46);
                drawGauge(graphics, gauge, special, true);
                specialTargets.add(new SpecialTarget(gauge, special, false));
            }
        } else if (!data.specialOutputs().isEmpty()) {
            int visibleOutputs = Math.min(2, data.specialOutputs().size());
            // Special-only outputs are right-aligned to end at originX + 103. Two outputs start at
            // 103 - 19 = 84 and sit at 84 and 103; a single one sits at 103.
            int firstOutputX = originX + 103 - (visibleOutputs - 1) * 19;
            for (int index = 0; index < visibleOutputs; index++) {
                SpecialStack special = data.specialOutputs().get(index);
                RecipeViewOverlay.Rect gauge = new RecipeViewOverlay.Rect(firstOutputX + index * 19, originY + 2,
                        16, 46);
                drawGauge(graphics, gauge, special, true);
                specialTargets.add(new SpecialTarget(gauge, special, false));
            }
        }
        // The power indicator is skipped only when both an item and a special output are present,
        // the case in which the gauge occupies the column at +108.
        if (data.specialOutputs().isEmpty() || !data.hasItemOutput())
            drawPowerIndicator(graphics, originX + 125, originY + 20, originX + 143, originY + 1);

        List<Component> tooltip = List.of();
        for (SpecialTarget target : specialTargets) {
            if (target.bounds().contains(mouseX, mouseY)) {
                // Each target records whether it is an input, so the first hovered gauge gets the
                // matching input or output wording.
                tooltip = target.stack().tooltip(target.input());
                break;
            }
        }
        return new Layout(itemInputs, itemOutput, tooltip);
    }

    /**
     * Used only by the crystallizer. Input targets are checked in order before the single output
     * rectangle, which is rebuilt from the given coordinates because the output gauge is not kept
     * as a target.
     */
    private static List<Component> hoveredSpecialTooltip(List<SpecialTarget> inputs, List<SpecialStack> outputs,
            int outputX, int outputY, int outputHeight, int mouseX, int mouseY) {
        for (SpecialTarget target : inputs) {
            if (target.bounds().contains(mouseX, mouseY))
                return target.stack().tooltip(true);
        }
        if (!outputs.isEmpty()) {
            RecipeViewOverlay.Rect output = new RecipeViewOverlay.Rect(outputX, outputY, 16, outputHeight);
            if (output.contains(mouseX, mouseY))
                return outputs.get(0).tooltip(false);
        }
        return List.of();
    }

    private static void drawSlot(GuiGraphicsExtractor graphics, Identifier texture, int x, int y) {
        drawSizedSlot(graphics, texture, x, y, 18, 18);
    }

    /**
     * The whole texture is stretched to width by height, so a slot texture must be exactly that
     * size to draw unscaled. Without the texture a theme slot fills the same rectangle.
     */
    private static void drawSizedSlot(GuiGraphicsExtractor graphics, Identifier texture, int x, int y,
            int width, int height) {
        if (hasResource(texture)) {
            RecipeViewRenderCompat.blit(graphics, texture, x, y, 0, 0, width, height, width, height);
        } else {
            RecipeViewTheme.drawSlot(graphics, new RecipeViewOverlay.Rect(x, y, width, height), false, false);
        }
    }

    private static void drawProgress(GuiGraphicsExtractor graphics, Identifier texture, int width, int height,
            int x, int y, long frameMillis) {
        // Without the texture the theme's 22-pixel crafting arrow is centred over the track and
        // raised 3 pixels; for width 48 it lands at x + 13. Tracks narrower than 22 pixels start
        // the arrow at x.
        if (!hasResource(texture)) {
            RecipeViewTheme.drawCraftingArrow(graphics, x + Math.max(0, (width - 22) / 2), y - 3);
            return;
        }
        // The empty track is the first row of a texture that is three rows of the drawn height
        // tall.
        RecipeViewRenderCompat.blit(graphics, texture, x, y, 0, 0, width, height, width, height * 3);
        // The fill grows one pixel every 60 ms and wraps after width steps. For width 48 and
        // frameMillis 1500, 1500 / 60 = 25 and 25 % 48 = 25, so 26 pixels are filled; the cycle
        // repeats every 2880 ms.
        int progress = 1 + (int) ((frameMillis / 60L) % width);
        RecipeViewRenderCompat.blit(graphics, texture, x, y, 0, height, progress, height, width, height * 3);
    }

    private static void drawFullProgress(GuiGraphicsExtractor graphics, Identifier texture, int width,
            int height, int x, int y, boolean reverse) {
        if (!hasResource(texture)) {
            RecipeViewTheme.drawCraftingArrow(graphics, x + Math.max(0, (width - 22) / 2), y - 3);
            return;
        }
        // Same texture rows as drawProgress, but the second row is drawn at its full width every
        // frame, so the arrow appears complete and does not animate.
        RecipeViewRenderCompat.blit(graphics, texture, x, y, 0, 0, width, height, width, height * 3);
        RecipeViewRenderCompat.blit(graphics, texture, x, y, 0, height, width, height, width, height * 3);
    }

    /**
     * Both arrow helpers draw nothing at all when their texture is missing; there is no fill
     * fallback.
     */
    private static void drawUpArrow(GuiGraphicsExtractor graphics, int x, int y) {
        if (hasResource(UP_ARROW)) {
            RecipeViewRenderCompat.blit(graphics, UP_ARROW, x, y, 0, 0, 8, 10, 8, 10);
        }
    }

    private static void drawDownArrow(GuiGraphicsExtractor graphics, int x, int y) {
        if (hasResource(DOWN_ARROW)) {
            RecipeViewRenderCompat.blit(graphics, DOWN_ARROW, x, y, 0, 0, 8, 9, 8, 9);
        }
    }

    private static void drawInnerScreen(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        if (hasResource(INNER_SCREEN)) {
            // The inner screen is nine-sliced from a 32x32 texture with 4-pixel borders, so any
            // width and height keep crisp edges.
            RecipeViewRenderCompat.blitNineSliced(graphics, INNER_SCREEN, x, y, width, height, 4, 4, 4, 4, 0, 0, 32,
                    32, 32, 32);
        } else {
            // The fallback draws a one-pixel lighter frame and then a darker interior inset by one
            // pixel.
            graphics.fill(x, y, x + width, y + height, 0xFF18313A);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF07181E);
        }
    }

    private static void drawInnerText(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
            List<Component> lines) {
        if (lines.isEmpty())
            return;
        // Text is drawn at 80% size with an 11-unit line step: 9 for the glyph height plus a
        // 2-unit gap, in unscaled units.
        float scale = 0.8F;
        int lineStep = 11;
        // Block height in screen pixels: two lines give (18 + 2) * 0.8 = 16, and four lines give
        // (36 + 6) * 0.8 = 33.6, which rounds to 34.
        int scaledHeight = Math.round((lines.size() * 9 + (lines.size() - 1) * 2) * scale);
        // The block is centred vertically but never closer than 3 pixels to the top. Two lines in
        // a 42-pixel screen start at y + 13; four lines in a 40-pixel screen start at y + 3.
        int top = y + Math.max(3, (height - scaledHeight) / 2);
        // The translate and scale must stay between push and pop so later drawing on the same
        // graphics context is unaffected.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + 5, top);
        graphics.pose().scale(scale, scale);
        // Line width is the screen width minus a 5-pixel margin on each side, divided by the
        // scale, because ellipsize measures in unscaled font units; 80 pixels give 87 units.
        int maxWidth = Math.max(1, (int) ((width - 10) / scale));
        for (int index = 0; index < lines.size(); index++) {
            String fitted = RecipeViewTheme.ellipsize(
                    Minecraft.getInstance().font, lines.get(index).getString(), maxWidth);
            graphics.text(Minecraft.getInstance().font, fitted, 0, index * lineStep, 0xFF3F3F3F,
                    false);
        }
        graphics.pose().popMatrix();
    }

    private static void drawRateBar(GuiGraphicsExtractor graphics, int x, int y, int width, long frameMillis) {
        RecipeViewOverlay.Rect bounds = new RecipeViewOverlay.Rect(x, y, width, 10);
        drawBarFrame(graphics, bounds);
        // The fill lives inside a one-pixel frame, so it can span at most width - 2 pixels; for
        // the 185-pixel bar that is 183.
        int innerWidth = Math.max(1, width - 2);
        int progress = 1 + (int) ((frameMillis / 60L) % innerWidth);
        if (hasResource(DYNAMIC_RATE)) {
            for (int offset = 0; offset < progress; offset++) {
                // Columns are drawn one at a time. The first column takes the left cap, the last
                // the right cap, and every other column the middle. When progress is 1 the single
                // column gets the left cap, because that test comes first.
                int u = offset == 0 ? 0 : offset == progress - 1 ? 2 : 1;
                RecipeViewRenderCompat.blit(graphics, DYNAMIC_RATE, x + 1 + offset, y + 1, u, 0, 1, 8, 3, 8);
            }
        } else {
            graphics.fill(x + 1, y + 1, x + 1 + progress, y + 9, 0xFF6430AA);
        }
    }

    private static void drawTintedProgress(GuiGraphicsExtractor graphics, Identifier texture, int width,
            int height, int x, int y, long frameMillis, int tint) {
        // The tint is set just for this one progress draw and reset straight after, so no other
        // drawing picks it up.
        setShaderTint(graphics, tint);
        drawProgress(graphics, texture, width, height, x, y, frameMillis);
        resetShaderTint(graphics);
    }

    private static void drawTintedFullProgress(GuiGraphicsExtractor graphics, Identifier texture, int width,
            int height, int x, int y, int tint) {
        setShaderTint(graphics, tint);
        drawFullProgress(graphics, texture, width, height, x, y, false);
        resetShaderTint(graphics);
    }

    private static void setShaderTint(GuiGraphicsExtractor graphics, int tint) {
        // opaque is applied so that a colour with a zero alpha byte still tints at full strength
        // instead of making the arrow invisible.
        RecipeViewRenderCompat.setTint(opaque(tint));
    }

    private static void resetShaderTint(GuiGraphicsExtractor graphics) {
        RecipeViewRenderCompat.resetTint();
    }

    private static void drawGauge(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect bounds,
            SpecialStack special, boolean compact) {
        // The gauge frame is nine-sliced from a 5x5 texture with 2-pixel borders, so it stretches
        // to any gauge size. The fallback is a grey border around a near-black interior.
        if (hasResource(GAUGE_BACKGROUND)) {
            RecipeViewRenderCompat.blitNineSliced(graphics, GAUGE_BACKGROUND, bounds.x(), bounds.y(),
                    bounds.width(), bounds.height(), 2, 2, 2, 2, 0, 0, 5, 5, 5, 5);
        } else {
            graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), 0xFF555555);
            graphics.fill(bounds.x() + 1, bounds.y() + 1, bounds.right() - 1, bounds.bottom() - 1, 0xFF111111);
        }
        // The fluid or chemical fill sits one pixel inside the frame and is at least 1x1 even for
        // very small bounds.
        int fillX = bounds.x() + 1;
        int fillY = bounds.y() + 1;
        int fillWidth = Math.max(1, bounds.width() - 2);
        int fillHeight = Math.max(1, bounds.height() - 2);
        drawSpecialFill(graphics, special, fillX, fillY, fillWidth, fillHeight);
        // Overlay choice: height 28 or less always uses GAUGE_SMALL, otherwise compact selects
        // GAUGE_SMALL_MED and non-compact GAUGE_STANDARD. The overlay is stretched to the full
        // gauge bounds and skipped when missing.
        Identifier overlay = bounds.height() <= 28 ? GAUGE_SMALL : compact ? GAUGE_SMALL_MED : GAUGE_STANDARD;
        if (hasResource(overlay))
            RecipeViewRenderCompat.blit(graphics, overlay, bounds.x(), bounds.y(), 0, 0, bounds.width(), bounds.height(),
                    bounds.width(), bounds.height());
    }

    /**
     * Same frame and inset fill as drawGauge but with no overlay, for the thin infusion and
     * chemical bars.
     */
    private static void drawChemicalBar(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect bounds,
            SpecialStack special) {
        if (hasResource(BAR_BASE)) {
            RecipeViewRenderCompat.blitNineSliced(graphics, BAR_BASE, bounds.x(), bounds.y(), bounds.width(),
                    bounds.height(), 2, 2, 2, 2, 0, 0, 5, 5, 5, 5);
        } else {
            graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), 0xFF454545);
        }
        drawSpecialFill(graphics, special, bounds.x() + 1, bounds.y() + 1, Math.max(1, bounds.width() - 2),
                Math.max(1, bounds.height() - 2));
    }

    /**
     * Draws a power slot with its icon plus a 6x54 vertical bar whose 4x52 interior is always
     * shown full.
     */
    private static void drawPowerIndicator(GuiGraphicsExtractor graphics, int slotX, int slotY,
            int barX, int barY) {
        drawSlot(graphics, POWER_SLOT, slotX, slotY);
        drawPowerOverlay(graphics, slotX, slotY);
        RecipeViewOverlay.Rect bar = new RecipeViewOverlay.Rect(barX, barY, 6, 54);
        drawBarFrame(graphics, bar);
        if (hasResource(VERTICAL_POWER))
            RecipeViewRenderCompat.blit(graphics, VERTICAL_POWER, barX + 1, barY + 1, 0, 0, 4, 52, 4, 52);
        else
            graphics.fill(barX + 1, barY + 1, barX + 5, barY + 53, 0xFF35DC78);
    }

    /**
     * The 16x16 icon is inset one pixel so it sits inside the 18-pixel slot border.
     */
    private static void drawPowerOverlay(GuiGraphicsExtractor graphics, int slotX, int slotY) {
        if (hasResource(POWER_OVERLAY))
            RecipeViewRenderCompat.blit(graphics, POWER_OVERLAY, slotX + 1, slotY + 1, 0, 0, 16, 16, 16, 16);
    }

    /**
     * Horizontal counterpart of the bar in drawPowerIndicator: a 54x6 frame with a full 52x4
     * interior.
     */
    private static void drawHorizontalPower(GuiGraphicsExtractor graphics, int x, int y) {
        drawBarFrame(graphics, new RecipeViewOverlay.Rect(x, y, 54, 6));
        if (hasResource(HORIZONTAL_POWER))
            RecipeViewRenderCompat.blit(graphics, HORIZONTAL_POWER, x + 1, y + 1, 0, 0, 52, 4, 52, 4);
        else
            graphics.fill(x + 1, y + 1, x + 53, y + 5, 0xFF35DC78);
    }

    private static void drawBarFrame(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect bounds) {
        if (hasResource(BAR_BASE)) {
            RecipeViewRenderCompat.blitNineSliced(graphics, BAR_BASE, bounds.x(), bounds.y(), bounds.width(),
                    bounds.height(), 2, 2, 2, 2, 0, 0, 5, 5, 5, 5);
        } else {
            graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), 0xFF454545);
        }
    }

    private static void drawSolidGauge(GuiGraphicsExtractor graphics, RecipeViewOverlay.Rect bounds, int color,
            boolean compact) {
        // A synthetic chemical stack with no sprite makes drawSpecialFill paint a flat fill in the
        // given colour. Its empty name and zero amount are never shown, because callers do not
        // register it as a target.
        drawGauge(graphics, bounds, new SpecialStack(SpecialKind.CHEMICAL, Component.empty(), 0L, null, color),
                compact);
    }

    private static void addGauge(GuiGraphicsExtractor graphics, List<SpecialTarget> targets,
            SpecialStack stack, int x, int y, int width, int height, boolean compact, boolean input) {
        // A null stack draws nothing and adds no target. This lets callers pass firstKind and
        // firstNotKind results straight in.
        if (stack == null)
            return;
        RecipeViewOverlay.Rect bounds = new RecipeViewOverlay.Rect(x, y, width, height);
        drawGauge(graphics, bounds, stack, compact);
        targets.add(new SpecialTarget(bounds, stack, input));
    }

    private static List<Component> tooltipAt(List<SpecialTarget> targets, int mouseX, int mouseY) {
        // Targets are checked in the order they were added, so if bounds overlap the earlier gauge
        // wins. No hit gives an empty tooltip.
        for (SpecialTarget target : targets) {
            if (target.bounds().contains(mouseX, mouseY))
                return target.stack().tooltip(target.input());
        }
        return List.of();
    }

    /**
     * Returns the first stack of the given kind in list order, or null when none matches or the
     * list is empty.
     */
    private static SpecialStack firstKind(List<SpecialStack> stacks, SpecialKind kind) {
        for (SpecialStack stack : stacks) {
            if (stack.kind() == kind)
                return stack;
        }
        return null;
    }

    /**
     * Returns the first stack whose kind differs from the given one, or null when every stack has
     * that kind.
     */
    private static SpecialStack firstNotKind(List<SpecialStack> stacks, SpecialKind kind) {
        for (SpecialStack stack : stacks) {
            if (stack.kind() != kind)
                return stack;
        }
        return null;
    }

    private static void drawSpecialFill(GuiGraphicsExtractor graphics,
            SpecialStack special, int x, int y, int width, int height) {
        // The tint is forced opaque before use, so a colour such as 0x0000FF00 fills as solid
        // 0xFF00FF00.
        int tint = opaque(special.tint());
        // Stacks without a sprite, including every solid gauge, get a flat fill in the tint
        // colour.
        if (special.sprite() == null) {
            graphics.fill(x, y, x + width, y + height, tint);
            return;
        }
        // The sprite is looked up in the block atlas. getAtlasOrThrow throws if that atlas is not
        // registered.
        TextureAtlasSprite sprite =
                Minecraft.getInstance().getAtlasManager()
                        .getAtlasOrThrow(AtlasIds.BLOCKS)
                        .getSprite(special.sprite());
        // The tint is set before the scissor so every tile is coloured, and the scissor clips the
        // partial top tile to the fill area.
        RecipeViewRenderCompat.setTint(tint);
        graphics.enableScissor(x, y, x + width, y + height);
        // Tile the sprite upwards from the bottom edge, clipped to the fill area.
        for (int tileY = y + height - 16; tileY > y - 16; tileY -= 16)
            RecipeViewRenderCompat.blit(graphics, x, tileY, 0, width, 16, sprite);
        // Scissor and tint are both undone here; leaving either set would clip or colour whatever
        // is drawn next.
        graphics.disableScissor();
        RecipeViewRenderCompat.resetTint();
    }

    private static int centeredX(RecipeViewOverlay.Rect content, int width) {
        // Centres a layout of the given width, but pins it to the content's left edge when the
        // content is narrower, since negative offsets become 0.
        return content.x() + Math.max(0, (content.width() - width) / 2);
    }

    private static boolean hasResource(Identifier resource) {
        // Queries the resource manager on every call. The layouts call it many times per frame,
        // once per slot or texture drawn.
        return Minecraft.getInstance().getResourceManager().getResource(resource).isPresent();
    }

    private static Identifier resource(String path) {
        // Prefixes "textures/" and fixes the mekanism namespace, so callers pass only the path
        // under textures.
        return Identifier.fromNamespaceAndPath("mekanism", "textures/" + path);
    }

    private static int opaque(int color) {
        // Only an alpha byte of exactly zero is replaced by 0xFF. Partial alpha such as 0x80 is
        // kept as it is.
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }

    private static String formatAmount(long amount) {
        // Formats with root-locale digit grouping, so 1000 becomes "1,000". Negative amounts are
        // shown as 0.
        return String.format(Locale.ROOT, "%,d", Math.max(0L, amount));
    }

    /**
     * Turns a snake_case path into title words by capitalising the first letter of each
     * underscore-separated part; the rest of each word keeps its case.
     */
    private static String humanize(String path) {
        StringBuilder result = new StringBuilder();
        for (String word : path.split("_")) {
            // Empty parts from doubled, leading or trailing underscores are dropped, so "a__b"
            // still yields "A B".
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // A path made only of underscores, or an empty path, produces the title "Mekanism".
        return result.isEmpty() ? "Mekanism" : result.toString();
    }

    /**
     * Pairs a drawn gauge or bar rectangle with the stack it shows, so a tooltip can be found
     * later by hit-testing the mouse position.
     */
    private record SpecialTarget(RecipeViewOverlay.Rect bounds, SpecialStack stack, boolean input) {
        /**
         * The two-argument form marks the target as an input; output gauges must use the full
         * constructor with false.
         */
        private SpecialTarget(RecipeViewOverlay.Rect bounds, SpecialStack stack) {
            this(bounds, stack, true);
        }
    }

    /**
     * One value per layout method in render; forType decides which recipe type paths share a
     * value.
     */
    private enum Kind {
        CRYSTALLIZER,
        METALLURGIC_INFUSER,
        ITEM_TO_ITEM,
        COMBINER,
        SAWMILL,
        ITEM_GAS_TO_ITEM,
        NUCLEOSYNTHESIZING,
        PAINTING,
        DISSOLUTION,
        CHEMICAL_MIXING,
        WASHING,
        SEPARATING,
        REACTION,
        ITEM_TO_SPECIAL,
        GAS_TO_GAS,
        EVAPORATING,
        ROTARY,
        FALLBACK
    }

    /**
     * Category of a non-item ingredient. kindFor sets it from the chemical stack class name, or
     * specialStack sets FLUID when the fluid helper recognises the value. Its translation key
     * names the category in tooltips.
     */
    private enum SpecialKind {
        GAS("gui.recipeview.special.gas"),
        INFUSION("gui.recipeview.special.infusion"),
        PIGMENT("gui.recipeview.special.pigment"),
        SLURRY("gui.recipeview.special.slurry"),
        CHEMICAL("gui.recipeview.special.chemical"),
        FLUID("gui.recipeview.special.fluid");

        private final String translationKey;

        SpecialKind(String translationKey) {
            this.translationKey = translationKey;
        }

        Component label() {
            return Component.translatable(translationKey);
        }
    }

    /**
     * Snapshot of one chemical or fluid amount: display name, amount, optional block-atlas sprite
     * and ARGB tint. A null sprite means the fill is drawn flat in the tint colour.
     */
    private record SpecialStack(
            SpecialKind kind,
            Component name,
            long amount,
            Identifier sprite,
            int tint) {
        /**
         * Builds a three-line tooltip: a copy of the name, a grey line naming the input or output
         * category, and a dark grey formatted amount.
         */
        List<Component> tooltip(boolean input) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(name.copy());
            tooltip.add(Component.translatable(input ? "gui.recipeview.special.input"
                    : "gui.recipeview.special.output", kind.label())
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("gui.recipeview.special.amount",
                    formatAmount(amount)).withStyle(ChatFormatting.DARK_GRAY));
            return tooltip;
        }
    }

    /**
     * Everything one frame's layout needs, held in immutable lists. Item inputs are the caller's
     * ingredients; the other three lists come from reflection.
     */
    private record MachineData(
            List<Ingredient> itemInputs,
            List<SpecialStack> specialInputs,
            List<SpecialStack> specialOutputs,
            List<ItemStack> itemOutputs) {
        boolean hasItemOutput() {
            return !itemOutputs.isEmpty();
        }

        /**
         * Special inputs, special outputs and item outputs are collected separately. Each list is
         * deduplicated and special outputs and item outputs are capped at three entries while
         * collecting.
         */
        static MachineData inspect(Recipe<?> recipe, List<Ingredient> fallbackItemInputs, long frameMillis) {
            List<SpecialStack> inputs = ReflectionBridge.collectSpecialInputs(recipe, frameMillis);
            List<SpecialStack> outputs = ReflectionBridge.collectSpecialOutputs(recipe, frameMillis);
            List<ItemStack> itemOutputs = ReflectionBridge.collectItemOutputs(recipe);
            // The cached display output is merged in after the reflected outputs, so it is added
            // only when no equal stack was already found and otherwise keeps the later position.
            ItemStack result = RecipeViewCache.displayOutput(recipe);
            if (!result.isEmpty())
                ReflectionBridge.addDistinctItem(itemOutputs, result);
            // Copying into immutable lists means the layout methods cannot alter the snapshot. The
            // collectors never add null elements.
            return new MachineData(List.copyOf(fallbackItemInputs), List.copyOf(inputs),
                    List.copyOf(outputs), List.copyOf(itemOutputs));
        }
    }

    /**
     * Probes recipe objects through lists of method names by reflection. A method that is missing,
     * fails or returns null all yield null, so the probing tolerates recipe classes that lack some
     * accessors.
     */
    private static final class ReflectionBridge {
        /**
         * Accessor order sets the order of special inputs, which the layouts rely on; for example
         * the left input is collected before the right one, so it becomes index 0 for the mixing
         * gauges.
         */
        private static final List<String> INPUT_ACCESSORS = List.of(
                "getChemicalInput", "getGasInput", "getInputGas", "getFluidInput",
                "getInputFluid", "getLeftInput", "getRightInput", "getInput");

        /**
         * Tried in order on each nested object while collecting outputs. Every accessor that
         * returns something is explored, so one definition can add several stacks, such as both a
         * left and a right output.
         */
        private static final List<String> NESTED_OUTPUT_ACCESSORS = List.of(
                "getGasOutput", "getFluidOutput", "getChemicalOutput", "gasOutput",
                "fluidOutput", "chemicalOutput", "getChemicalStack", "chemicalStack",
                "getGas", "getFluid", "getChemical", "gas", "fluid", "chemical",
                "left", "right");

        /**
         * Each accessor contributes at most one stack via findSpecial, and addDistinct drops any
         * stack equal to one already collected, so overlapping accessors such as getInput and
         * getLeftInput do not repeat an entry.
         */
        static List<SpecialStack> collectSpecialInputs(Recipe<?> recipe, long frameMillis) {
            List<SpecialStack> result = new ArrayList<>();
            // The identity set is shared across all accessors, so a wrapper object reached twice
            // is explored only once. Identity also avoids calling equals or hashCode on arbitrary
            // recipe objects.
            Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            for (String accessor : INPUT_ACCESSORS) {
                Object value = invoke(recipe, accessor);
                SpecialStack stack = findSpecial(value, frameMillis, visited, 0);
                addDistinct(result, stack);
            }
            return result;
        }

        /**
         * Outputs are gathered from the three definition accessors in this order, sharing one
         * visited set and the three-entry limit.
         */
        static List<SpecialStack> collectSpecialOutputs(Recipe<?> recipe, long frameMillis) {
            List<SpecialStack> result = new ArrayList<>();
            Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            for (String accessor : List.of("getOutputDefinition", "getGasOutputDefinition",
                    "getFluidOutputDefinition")) {
                collectSpecials(invoke(recipe, accessor), frameMillis, result, visited, 0);
            }
            return result;
        }

        /**
         * Item outputs are gathered from main, secondary and combined definitions. The sawmill
         * layout relies on this order, reading index 1 as the secondary output.
         */
        static List<ItemStack> collectItemOutputs(Recipe<?> recipe) {
            List<ItemStack> result = new ArrayList<>();
            Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            for (String accessor : List.of("getOutputDefinition", "getMainOutputDefinition",
                    "getSecondaryOutputDefinition")) {
                collectItemStacks(invoke(recipe, accessor), result, visited, 0);
            }
            return result;
        }

        private static void collectItemStacks(Object value, List<ItemStack> destination,
                Set<Object> visited, int depth) {
            // Recursion stops at depth 4 and as soon as three distinct stacks are collected, which
            // bounds the reflective walk over deep or cyclic object graphs.
            if (value == null || depth > 4 || destination.size() >= 3) return;
            // ItemStacks are handled before the visited check, so the same stack instance reached
            // by two paths still goes through the equality check in addDistinctItem.
            if (value instanceof ItemStack stack) {
                addDistinctItem(destination, stack);
                return;
            }
            // Any non-stack object is explored at most once per collection run, which breaks
            // cycles between objects that reference each other.
            if (!visited.add(value)) return;
            // Unlike the special collectors, every element of a collection or array is explored
            // here, so all alternative outputs are gathered up to the limit of three.
            if (value instanceof Collection<?> collection) {
                for (Object element : collection)
                    collectItemStacks(element, destination, visited, depth + 1);
                return;
            }
            if (value.getClass().isArray()) {
                for (int index = 0; index < Array.getLength(value); index++)
                    collectItemStacks(Array.get(value, index), destination, visited, depth + 1);
                return;
            }
            // These names probe both record-style components and getter methods. The nested !=
            // value test skips any accessor that returns its own receiver.
            for (String accessor : List.of("item", "stack", "output", "itemOutput", "mainOutput",
                    "secondaryOutput", "getItem", "getStack", "getItemOutput",
                    "getMainOutput", "getSecondaryOutput")) {
                Object nested = invoke(value, accessor);
                if (nested != null && nested != value)
                    collectItemStacks(nested, destination, visited, depth + 1);
            }
        }

        /**
         * Stacks count as the same only when item, components and count all match, so the same
         * item with a different count is kept as a separate entry.
         */
        static void addDistinctItem(List<ItemStack> destination, ItemStack candidate) {
            if (candidate == null || candidate.isEmpty()) return;
            for (ItemStack existing : destination) {
                if (ItemStack.isSameItemSameComponents(existing, candidate)
                        && existing.getCount() == candidate.getCount()) return;
            }
            // A copy is stored so the recipe's own stack cannot be changed through the collected
            // list.
            destination.add(candidate.copy());
        }

        private static void collectSpecials(Object value, long frameMillis, List<SpecialStack> destination,
                Set<Object> visited, int depth) {
            // Same depth and three-entry limits as the item walk. A directly recognised stack is
            // added and its nested accessors are not probed.
            if (value == null || depth > 4 || destination.size() >= 3) return;
            SpecialStack direct = specialStack(value);
            if (direct != null) {
                addDistinct(destination, direct);
                return;
            }
            if (!visited.add(value)) return;
            if (value instanceof Collection<?> collection) {
                // An empty collection ends this branch. Otherwise exactly one element is followed,
                // so alternatives cycle in the display rather than all being listed.
                if (collection.isEmpty()) return;
                List<?> values = collection instanceof List<?> list ? list : new ArrayList<>(collection);
                // The representative changes every 1.2 seconds: with three alternatives and
                // frameMillis 2500, 2500 / 1200 = 2 and 2 % 3 = 2, so the third element is shown.
                // A non-list collection is copied to a list only for indexing, so its order
                // follows the collection's iteration order.
                Object representative = values.get((int) ((frameMillis / 1_200L) % values.size()));
                collectSpecials(representative, frameMillis, destination, visited, depth + 1);
                return;
            }
            if (value.getClass().isArray() && Array.getLength(value) > 0) {
                int index = (int) ((frameMillis / 1_200L) % Array.getLength(value));
                collectSpecials(Array.get(value, index), frameMillis, destination, visited, depth + 1);
                return;
            }
            // Objects that expose getRepresentations are followed through that list first, and
            // then each nested output accessor is still tried on the same object.
            Object representations = invoke(value, "getRepresentations");
            if (representations != null && representations != value)
                collectSpecials(representations, frameMillis, destination, visited, depth + 1);
            for (String accessor : NESTED_OUTPUT_ACCESSORS) {
                Object nested = invoke(value, accessor);
                if (nested != null && nested != value)
                    collectSpecials(nested, frameMillis, destination, visited, depth + 1);
            }
        }

        /**
         * Returns the first recognised stack. It follows only collections, arrays and
         * getRepresentations, never the nested output accessors, and cycles alternatives with the
         * same 1.2-second rule as collectSpecials.
         */
        private static SpecialStack findSpecial(Object value, long frameMillis, Set<Object> visited, int depth) {
            if (value == null || depth > 4) return null;
            SpecialStack direct = specialStack(value);
            if (direct != null) return direct;
            if (!visited.add(value)) return null;
            if (value instanceof Collection<?> collection) {
                if (collection.isEmpty()) return null;
                List<?> values = collection instanceof List<?> list ? list : new ArrayList<>(collection);
                return findSpecial(values.get((int) ((frameMillis / 1_200L) % values.size())), frameMillis,
                        visited, depth + 1);
            }
            if (value.getClass().isArray() && Array.getLength(value) > 0) {
                int index = (int) ((frameMillis / 1_200L) % Array.getLength(value));
                return findSpecial(Array.get(value, index), frameMillis, visited, depth + 1);
            }
            Object representations = invoke(value, "getRepresentations");
            return representations != null && representations != value
                    ? findSpecial(representations, frameMillis, visited, depth + 1) : null;
        }

        private static SpecialStack specialStack(Object value) {
            // Fluids are recognised first through the fluid helper. They always become FLUID
            // stacks with the helper's name, amount, texture and tint.
            RecipeViewFluidCompat.Display fluid = RecipeViewFluidCompat.display(value);
            if (fluid != null) {
                return new SpecialStack(SpecialKind.FLUID, fluid.name(), fluid.amount(), fluid.texture(),
                        fluid.tint());
            }
            // Wrappers that expose getChemicalStack are unwrapped recursively, so the inner stack
            // is judged by its own class name.
            Object boxedChemical = invoke(value, "getChemicalStack");
            if (boxedChemical != null && boxedChemical != value) return specialStack(boxedChemical);
            String className = value.getClass().getName();
            // Only classes under mekanism.api.chemical. whose names end in "Stack" are read as
            // chemicals; anything else returns null so the caller keeps walking into it.
            if (!className.startsWith("mekanism.api.chemical.") || !className.endsWith("Stack"))
                return null;
            Object emptyValue = invoke(value, "isEmpty");
            // An explicitly empty stack is ignored. A missing isEmpty method returns null and does
            // not reject the stack.
            if (Boolean.TRUE.equals(emptyValue)) return null;
            Object amountValue = invoke(value, "getAmount");
            Object type = invoke(value, "getType");
            Object nameValue = invoke(value, "getTextComponent");
            // A numeric amount and a non-null type are both required. Without a text component the
            // name falls back to the type's string form.
            if (!(amountValue instanceof Number amount) || type == null) return null;
            Component name = nameValue instanceof Component component
                    ? component : Component.literal(String.valueOf(type));
            Object iconValue = invoke(type, "getIcon");
            Identifier icon = iconValue instanceof Identifier location ? location : null;
            // Tint comes from the stack's own getChemicalTint when that returns a number, then
            // from the type's getTint, and otherwise defaults to opaque white.
            Object tintValue = invoke(value, "getChemicalTint");
            if (!(tintValue instanceof Number)) tintValue = invoke(type, "getTint");
            int tint = tintValue instanceof Number number ? number.intValue() : 0xFFFFFFFF;
            return new SpecialStack(kindFor(className), name, amount.longValue(), icon, tint);
        }

        /**
         * The whole lowercased class name, package included, is tested in a fixed order, so a name
         * containing "gas" is GAS even if it also contains a later keyword. Names matching none
         * become CHEMICAL.
         */
        private static SpecialKind kindFor(String className) {
            String normalized = className.toLowerCase(Locale.ROOT);
            if (normalized.contains("gas")) return SpecialKind.GAS;
            if (normalized.contains("infus")) return SpecialKind.INFUSION;
            if (normalized.contains("pigment")) return SpecialKind.PIGMENT;
            if (normalized.contains("slurry")) return SpecialKind.SLURRY;
            return SpecialKind.CHEMICAL;
        }

        /**
         * Two special stacks count as duplicates when kind, displayed name text and amount all
         * match; tint and sprite are not compared. Null candidates are ignored.
         */
        private static void addDistinct(List<SpecialStack> destination, SpecialStack candidate) {
            if (candidate == null) return;
            for (SpecialStack existing : destination) {
                if (existing.kind() == candidate.kind()
                        && existing.name().getString().equals(candidate.name().getString())
                        && existing.amount() == candidate.amount()) return;
            }
            destination.add(candidate);
        }

        /**
         * Calls a zero-argument method by name and returns its result, or null on any reflective
         * or runtime failure, including an exception thrown by the method itself. Callers cannot
         * tell a missing method from one that returned null.
         */
        private static Object invoke(Object target, String name) {
            if (target == null) return null;
            try {
                // Public methods, including inherited ones, are tried first. This also covers
                // records and interfaces implemented by non-public classes.
                Method method = target.getClass().getMethod(name);
                if (method.getParameterCount() == 0) return method.invoke(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            // Then the class chain up to but not including Object is searched for a declared
            // method of that name. Each candidate must take no arguments and must be made
            // accessible, or the next superclass is tried.
            for (Class<?> type = target.getClass(); type != null && type != Object.class;
                 type = type.getSuperclass()) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    if (method.getParameterCount() != 0 || !method.trySetAccessible()) continue;
                    return method.invoke(target);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return null;
        }
    }
}
