/*
 * Draws pieces of vanilla container textures as recipe preview backgrounds and reports where item
 * slots fall on screen. forRecipe maps a recipe's type to one shared renderer. Callers pass render
 * the content rect, a top y and the frame time in milliseconds, then place items at the returned
 * Layout positions. Each renderer centers a fixed-width region in the content rect and blits
 * texture pieces through RecipeViewRenderCompat.blit. Brewing takes no Recipe and uses
 * renderBrewing; the furnace arrow and brewing bars animate from frameMillis.
 */
package com.dravivik.recipeview.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

abstract class VanillaRecipeRenderer {
	static final Identifier CRAFTING_TABLE = vanilla("crafting_table");
	static final Identifier FURNACE = vanilla("furnace");
	static final Identifier BLAST_FURNACE = vanilla("blast_furnace");
	static final Identifier SMOKER = vanilla("smoker");
	static final Identifier SMITHING = vanilla("smithing");
	static final Identifier STONECUTTER = vanilla("stonecutter");
	static final Identifier BREWING_STAND = vanilla("brewing_stand");
	/**
	 * Renderers keep no per-call state, so one instance of each serves every recipe of its type.
	 */
	private static final VanillaRecipeRenderer CRAFTING_RENDERER = new CraftingRecipeRenderer();
	private static final VanillaRecipeRenderer FURNACE_RENDERER = new FurnaceRecipeRenderer(FURNACE);
	private static final VanillaRecipeRenderer BLAST_FURNACE_RENDERER = new BlastFurnaceRecipeRenderer();
	private static final VanillaRecipeRenderer SMOKER_RENDERER = new SmokerRecipeRenderer();
	private static final VanillaRecipeRenderer SMITHING_RENDERER = new SmithingRecipeRenderer();
	private static final VanillaRecipeRenderer STONECUTTER_RENDERER = new StonecutterRecipeRenderer();
	private static final VanillaRecipeRenderer CAMPFIRE_RENDERER = new CampfireRecipeRenderer();
	private static final BrewingRecipeRenderer BREWING_RENDERER = new BrewingRecipeRenderer();

	// Returns null for recipe types without a vanilla-style layout.
	static VanillaRecipeRenderer forRecipe(Recipe<?> recipe) {
		// Types are compared by reference against the RecipeType constants, so only these seven
		// types get a renderer.
		RecipeType<?> type = recipe.getType();
		if (type == RecipeType.CRAFTING) return CRAFTING_RENDERER;
		if (type == RecipeType.SMELTING) return FURNACE_RENDERER;
		if (type == RecipeType.BLASTING) return BLAST_FURNACE_RENDERER;
		if (type == RecipeType.SMOKING) return SMOKER_RENDERER;
		if (type == RecipeType.SMITHING) return SMITHING_RENDERER;
		if (type == RecipeType.STONECUTTING) return STONECUTTER_RENDERER;
		if (type == RecipeType.CAMPFIRE_COOKING) return CAMPFIRE_RENDERER;
		return null;
	}

	/**
	 * BrewingRecipeRenderer does not extend this class, so brewing is reached through this method
	 * instead of forRecipe.
	 */
	static Layout renderBrewing(
			GuiGraphicsExtractor graphics,
			RecipeViewOverlay.Rect content,
			int recipeY,
			long frameMillis) {
		return BREWING_RENDERER.render(graphics, content, recipeY, frameMillis);
	}

	/**
	 * Implementations draw with recipeY as the top edge and return slot positions in the same
	 * screen coordinates.
	 */
	abstract Layout render(
			GuiGraphicsExtractor graphics,
			RecipeViewOverlay.Rect content,
			int recipeY,
			Recipe<?> recipe,
			long frameMillis);

	/**
	 * size is the side of a square slot; itemX and itemY center a 16px item icon in it, for
	 * example size 26 gives an offset of 5 and size 18 gives 1, and sizes below 16 clamp to 0.
	 */
	record SlotPosition(int x, int y, int size) {
		int itemX() { return x + Math.max(0, (size - 16) / 2); }
		int itemY() { return y + Math.max(0, (size - 16) / 2); }
		RecipeViewOverlay.Rect bounds() { return new RecipeViewOverlay.Rect(x, y, size, size); }
	}

	record Layout(List<SlotPosition> inputs, SlotPosition output) {
		Layout {
			// List.copyOf makes the inputs unmodifiable and rejects null elements.
			inputs = List.copyOf(inputs);
		}
	}

	/**
	 * Resolves to minecraft:textures/gui/container/<name>.png.
	 */
	private static Identifier vanilla(String name) {
		return Identifier.fromNamespaceAndPath("minecraft",
				"textures/gui/container/" + name + ".png");
	}

	/**
	 * Example: content x 10 and width 200 with region width 116 gives 10 + 42 = 52; a region wider
	 * than content starts at content.x and overflows to the right.
	 */
	private static int centeredX(RecipeViewOverlay.Rect content, int width) {
		return content.x() + Math.max(0, (content.width() - width) / 2);
	}

	static final class CraftingRecipeRenderer extends VanillaRecipeRenderer {
		private static final int REGION_WIDTH = 116;

		@Override
		Layout render(
				GuiGraphicsExtractor graphics,
				RecipeViewOverlay.Rect content,
				int recipeY,
				Recipe<?> recipe,
				long frameMillis) {
			int x = centeredX(content, REGION_WIDTH);
			// Copies the 116x54 area at texture (29,16), which holds the 3x3 grid, the arrow and
			// the result slot.
			RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE, x, recipeY, 29, 16,
					REGION_WIDTH, 54);
			List<SlotPosition> inputs = new ArrayList<>(9);
			for (int slot = 0; slot < 9; slot++) {
				// Slots are row-major: slot 5 is column 2, row 1, at (x+36, recipeY+18).
				inputs.add(new SlotPosition(x + (slot % 3) * 18, recipeY + (slot / 3) * 18, 18));
			}
			return new Layout(inputs, new SlotPosition(x + 90, recipeY + 14, 26));
		}
	}

	static class FurnaceRecipeRenderer extends VanillaRecipeRenderer {
		private static final int REGION_WIDTH = 82;
		private final Identifier texture;

		FurnaceRecipeRenderer(Identifier texture) {
			this.texture = texture;
		}

		@Override
		Layout render(
				GuiGraphicsExtractor graphics,
				RecipeViewOverlay.Rect content,
				int recipeY,
				Recipe<?> recipe,
				long frameMillis) {
			int x = centeredX(content, REGION_WIDTH);
			RecipeViewRenderCompat.blit(graphics, texture, x, recipeY, 55, 16,
					REGION_WIDTH, 54);
			// Arrow fills over the recipe's cooking time (50 ms per tick), looping.
			int cookingTicks = recipe instanceof AbstractCookingRecipe cooking
					? Math.max(1, cooking.cookingTime()) : 200;
			long durationMillis = Math.max(1L, cookingTicks * 50L);
			// Example: 200 ticks gives 10000 ms; frameMillis 12500 gives progress 0.25 and an
			// arrow ceil(6) = 6px wide.
			float progress = (float) (frameMillis % durationMillis) / durationMillis;
			// The 1..24 clamp keeps a sliver of arrow visible at the start of each loop.
			int arrowWidth = Math.min(24, Math.max(1, (int) Math.ceil(progress * 24.0F)));
			int flameHeight = 13;
			// The flame is always drawn at full height, so only the arrow animates.
			RecipeViewRenderCompat.blit(graphics, texture, x + 1, recipeY + 20, 176, 0,
					14, flameHeight + 1);
			RecipeViewRenderCompat.blit(graphics, texture, x + 24, recipeY + 18, 176, 14,
					arrowWidth, 16);
			// Only the top-left ingredient slot is reported as an input.
			return new Layout(List.of(new SlotPosition(x, recipeY, 18)),
					new SlotPosition(x + 56, recipeY + 14, 26));
		}
	}

	static final class BlastFurnaceRecipeRenderer extends FurnaceRecipeRenderer {
		/**
		 * Differs from the furnace renderer only in the texture it draws.
		 */
		BlastFurnaceRecipeRenderer() { super(BLAST_FURNACE); }
	}

	static final class SmokerRecipeRenderer extends FurnaceRecipeRenderer {
		SmokerRecipeRenderer() { super(SMOKER); }
	}

	static final class SmithingRecipeRenderer extends VanillaRecipeRenderer {
		private static final int REGION_WIDTH = 108;

		@Override
		Layout render(
				GuiGraphicsExtractor graphics,
				RecipeViewOverlay.Rect content,
				int recipeY,
				Recipe<?> recipe,
				long frameMillis) {
			int x = centeredX(content, REGION_WIDTH);
			int y = recipeY + 18;
			// A single 18px-high strip from texture (7,47): three adjacent input slots, with the
			// result 90px to the right of the first.
			RecipeViewRenderCompat.blit(graphics, SMITHING, x, y, 7, 47, REGION_WIDTH, 18);
			return new Layout(List.of(
					new SlotPosition(x, y, 18),
					new SlotPosition(x + 18, y, 18),
					new SlotPosition(x + 36, y, 18)),
					new SlotPosition(x + 90, y, 18));
		}
	}

	static final class StonecutterRecipeRenderer extends VanillaRecipeRenderer {
		private static final int REGION_WIDTH = 145;

		@Override
		Layout render(
				GuiGraphicsExtractor graphics,
				RecipeViewOverlay.Rect content,
				int recipeY,
				Recipe<?> recipe,
				long frameMillis) {
			int x = centeredX(content, REGION_WIDTH);
			int y = recipeY + 14;
			// The 18px input slot is lowered by 4 so its center lines up with the 26px result
			// slot, since (26 - 18) / 2 = 4.
			RecipeViewRenderCompat.blit(graphics, STONECUTTER, x, y + 4, 19, 32, 18, 18);
			RecipeViewRenderCompat.blit(graphics, STONECUTTER, x + 119, y, 138, 28, 26, 26);
			return new Layout(List.of(new SlotPosition(x, y + 4, 18)),
					new SlotPosition(x + 119, y, 26));
		}
	}

	static final class CampfireRecipeRenderer extends VanillaRecipeRenderer {
		@Override
		Layout render(
				GuiGraphicsExtractor graphics,
				RecipeViewOverlay.Rect content,
				int recipeY,
				Recipe<?> recipe,
				long frameMillis) {
			int x = centeredX(content, 82);
			int y = recipeY + 14;
			// Built from crafting table pieces: input slot, arrow and result slot.
			RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE, x, y + 4, 29, 16, 18, 18);
			// The 22x15 arrow piece at texture (90,35).
			RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE, x + 25, y + 6, 90, 35, 22, 15);
			RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE, x + 56, y, 119, 30, 26, 26);
			return new Layout(List.of(new SlotPosition(x, y + 4, 18)),
					new SlotPosition(x + 56, y, 26));
		}
	}

	static final class BrewingRecipeRenderer {
		/**
		 * Bubble heights in pixels, stepped every two ticks; a 0 entry draws nothing.
		 */
		private static final int[] BUBBLE_LENGTHS = {29, 24, 20, 16, 11, 6, 0};

		Layout render(
				GuiGraphicsExtractor graphics,
				RecipeViewOverlay.Rect content,
				int recipeY,
				long frameMillis) {
			int x = centeredX(content, 120);
			int machineY = recipeY;
			RecipeViewRenderCompat.blit(graphics, BREWING_STAND, x, machineY, 55, 14, 64, 61);
			// Simulated 400-tick brew cycle drives the progress bar and bubbles.
			int brewingTicks = 400 - (int) ((frameMillis / 50L) % 400L);
			// Example: 300 remaining gives 28 * 0.25 = 7px; at 400 the height is 0 and the blit is
			// skipped.
			int progressHeight = (int) (28.0F * (1.0F - (brewingTicks / 400.0F)));
			if (progressHeight > 0) {
				RecipeViewRenderCompat.blit(graphics, BREWING_STAND, x + 42, machineY + 2, 176, 0, 9, progressHeight);
			}
			// Example: (300 / 2) % 7 = 3, so the bubbles are 16px tall.
			int bubbleLength = BUBBLE_LENGTHS[(brewingTicks / 2) % BUBBLE_LENGTHS.length];
			if (bubbleLength > 0) {
				// Bubbles are bottom-aligned: both the screen y and the source y rise as the
				// length grows.
				RecipeViewRenderCompat.blit(graphics, BREWING_STAND, x + 8, machineY + 29 - bubbleLength,
						185, 29 - bubbleLength, 12, bubbleLength);
			}
			int arrowX = x + 70;
			int outputX = x + 102;
			int outputY = machineY + 36;
			// The arrow is borrowed from the crafting table texture and placed two pixels below
			// the output slot's top.
			RecipeViewRenderCompat.blit(graphics, CRAFTING_TABLE, arrowX, outputY + 2, 90, 35, 22, 15);
			RecipeViewRenderCompat.blit(graphics, BREWING_STAND, outputX, outputY, 55, 50, 18, 18);
			// The inputs are the ingredient slot at top center, then the left, middle and right
			// bottle slots.
			return new Layout(List.of(
					new SlotPosition(x + 23, machineY + 2, 18),
					new SlotPosition(x, machineY + 36, 18),
					new SlotPosition(x + 23, machineY + 43, 18),
					new SlotPosition(x + 46, machineY + 36, 18)),
					new SlotPosition(outputX, outputY, 18));
		}
	}
}
