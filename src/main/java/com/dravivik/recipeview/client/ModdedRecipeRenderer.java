/*
 * Chooses a mod-specific renderer for recipes whose registered type belongs to a supported mod
 * namespace, and defines what such a renderer returns. forRecipe is the entry point. A subclass
 * supplies a category title and draws the recipe into a rectangle. It reports what it drew as a
 * Layout: where each ingredient input and the output slot sit, any tooltip for the hovered
 * element, and any extra output stacks. Layout and StackOutput copy what they are given, so a
 * caller can keep changing its own lists or stacks after building one.
 */
package com.dravivik.recipeview.client;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

abstract class ModdedRecipeRenderer {
  /**
   * Returns null when the recipe type has no registry key, when its namespace is not one of the
   * three handled here, or when the namespace matches but that mod is not loaded. Both conditions
   * must hold before the mod's renderer factory is called.
   */
  static ModdedRecipeRenderer forRecipe(Recipe<?> recipe) {
    Identifier typeId = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
    if (typeId == null) {
      return null;
    }
    if ("mekanism".equals(typeId.getNamespace()) && FabricLoader.getInstance().isModLoaded("mekanism")) {
      return MekanismRecipeRenderer.forType(typeId);
    }
    if ("ars_nouveau".equals(typeId.getNamespace()) && FabricLoader.getInstance().isModLoaded("ars_nouveau")) {
      return ArsNouveauRecipeRenderer.forType(typeId);
    }
    if ("create".equals(typeId.getNamespace()) && FabricLoader.getInstance().isModLoaded("create")) {
      return CreateRecipeRenderer.forType(typeId);
    }
    return null;
  }

  abstract Component categoryTitle(Recipe<?> recipe);

  /**
   * Default content height of 100 for renderers that do not override it.
   */
  int preferredContentHeight(Recipe<?> recipe) {
    return 100;
  }

  /**
   * Defaults to false. Only subclasses that override this report that they draw recipe details
   * themselves.
   */
  boolean rendersRecipeDetails() {
    return false;
  }

  abstract Layout render(
      GuiGraphicsExtractor graphics,
      RecipeViewOverlay.Rect rect,
      int recipeY,
      Recipe<?> recipe,
      List<Ingredient> ingredients,
      long animationTime,
      int mouseX,
      int mouseY);

  record Layout(
      List<ItemInput> itemInputs,
      VanillaRecipeRenderer.SlotPosition itemOutput,
      List<Component> hoveredTooltip,
      List<StackOutput> extraItemOutputs) {
    /**
     * Shorter constructor for renderers that produce no extra outputs; it passes an empty list.
     */
    Layout(
        List<ItemInput> itemInputs,
        VanillaRecipeRenderer.SlotPosition itemOutput,
        List<Component> hoveredTooltip) {
      this(itemInputs, itemOutput, hoveredTooltip, List.of());
    }

    /**
     * itemInputs is passed to List.copyOf with no null check, so a null list fails here. The
     * tooltip and extra-output lists fall back to empty when null.
     */
    Layout {
      itemInputs = List.copyOf(itemInputs);
      hoveredTooltip = hoveredTooltip == null ? List.of() : List.copyOf(hoveredTooltip);
      extraItemOutputs = extraItemOutputs == null ? List.of() : List.copyOf(extraItemOutputs);
    }
  }

  record ItemInput(Ingredient ingredient, int sourceIndex, VanillaRecipeRenderer.SlotPosition slot) {}

  record StackOutput(ItemStack stack, VanillaRecipeRenderer.SlotPosition slot) {
    StackOutput {
      // Copying means later changes to the caller's stack do not change the stack recorded in this
      // output.
      stack = stack.copy();
    }
  }
}
