/*
 * Builds and caches the client-side catalog of items, the recipes that make or use them, and
 * derived brewing combinations for a recipe browser. Registry items and potion variants become
 * ItemEntry rows that filteredItems searches through an LRU cache keyed by query, filters and
 * revision counters. Recipe batches arrive through acceptSyncedRecipes and are indexed lazily by
 * refreshRecipesIfNeeded into output and use maps. Modded recipes whose inputs or outputs are not
 * exposed through the vanilla display API are probed by reflection. All state is static, so every
 * caller of shared() sees the same catalog, and each change bumps a revision that callers can
 * poll.
 */
package com.dravivik.recipeview.client;

import com.dravivik.recipeview.RecipeView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.ItemLike;

final class RecipeViewCache {
	/**
	 * Upper bound on cached filter results; inserting a 25th distinct key evicts the least
	 * recently read one.
	 */
	private static final int FILTER_CACHE_LIMIT = 24;

	static final String ALL_ITEMS_FILTER = "All Items";
	static final String FAVORITES_FILTER = "Favorites";
	static final String ALL_MODS_FILTER = "All Mods";

	/**
	 * Fixed category names in menu order; categoryFor returns exactly one of these strings, and
	 * matchesCategoryFilter compares against them by exact, case-sensitive equality.
	 */
	private static final List<String> CATEGORY_FILTERS = List.of(
		"Blocks",
		"Tools",
		"Weapons",
		"Armor",
		"Food",
		"Materials",
		"Redstone",
		"Potions",
		"Spawn Eggs",
		"Misc"
	);

	private static final RecipeViewCache SHARED = new RecipeViewCache();

	/**
	 * Sorted catalog shared with callers of getAllItems; it is cleared and refilled in place
	 * rather than replaced.
	 */
	private static final List<ItemEntry> allItems = new ArrayList<>();
	/**
	 * Maps only registry items to their default-stack entry; potion variants share one item, so
	 * they are reachable through allItems but not through this map.
	 */
	private static final Map<Item, ItemEntry> itemEntriesByItem = new IdentityHashMap<>();
	private static final Map<Item, List<RecipeEntry>> recipesByOutput = new IdentityHashMap<>();
	private static final Map<Item, List<RecipeEntry>> recipesByUse = new IdentityHashMap<>();
	/**
	 * Filled at the end of each recipe rebuild, so logging during a rebuild sees the previous
	 * build's ids or the fallback in safeRecipeId.
	 */
	private static final Map<Recipe<?>, Identifier> idsByRecipe = new IdentityHashMap<>();
	private static final Map<Recipe<?>, RecipeDisplayId> displayIdsByRecipe = new IdentityHashMap<>();

	/**
	 * Raw recipes from the most recent sync; syncedDisplayIds is a parallel list, so index i of
	 * both lists describes the same recipe.
	 */
	private static final List<RecipeHolder<?>> syncedRecipes = new ArrayList<>();
	private static final List<Integer> syncedDisplayIds = new ArrayList<>();
	// Access-ordered LRU cache of filter results.
	private static final Map<FilterKey, List<ItemEntry>> filteredItemsCache = new LinkedHashMap<>(16, 0.75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<FilterKey, List<ItemEntry>> eldest) {
			return size() > FILTER_CACHE_LIMIT;
		}
	};
	private static List<String> availableModFilters = List.of(ALL_MODS_FILTER);
	/**
	 * Incremented on each completed or cleared sync; a rebuild is skipped only while
	 * builtRecipeRevision equals it and no invalidation is pending.
	 */
	private static int syncedRecipeRevision;
	/**
	 * Starts at -1 so the first refresh can never match a sync revision and always rebuilds.
	 */
	private static int builtRecipeRevision = -1;
	private static boolean itemsInvalidated = true;
	private static boolean recipesInvalidated = true;
	/**
	 * Incremented on each item rebuild and baked into FilterKey, so results cached against an
	 * older catalog can no longer be hit.
	 */
	private static long catalogRevision;
	/**
	 * Incremented whenever the recipe indexes change, letting screens detect that cached recipe
	 * views are stale.
	 */
	private static long recipeRevision;

	static RecipeViewCache shared() {
		return SHARED;
	}

	/**
	 * Lazily rebuilds the catalog on first use and after invalidateItems; every other item query
	 * goes through here so it never reads a stale or empty index.
	 */
	List<ItemEntry> getAllItems() {
		if (itemsInvalidated) {
			rebuildItems();
		}

		return allItems;
	}

	/**
	 * Returns null for items with no entry, for example air or an item whose default stack was
	 * empty or threw during rebuild.
	 */
	ItemEntry itemEntry(Item item) {
		if (item == null) {
			return null;
		}

		getAllItems();
		return itemEntriesByItem.get(item);
	}

	ItemEntry itemEntry(ItemStack stack) {
		return stack == null || stack.isEmpty() ? null : itemEntry(stack.getItem());
	}

	/**
	 * Normalizes the inputs before building the key so that null, blank and padded variants of the
	 * same filter share one cache slot. A cache miss walks the whole catalog once with three
	 * checks, cheapest first, and stores an immutable copy, so the returned list is shared between
	 * callers and must not be modified.
	 */
	List<ItemEntry> filteredItems(String query, String categoryFilter, String modFilter) {
		List<ItemEntry> catalog = getAllItems();
		String normalizedQuery = normalizeQuery(query);
		String normalizedCategory = normalizeCategoryFilter(categoryFilter);
		String normalizedMod = normalizeModFilter(modFilter);
		boolean favoritesEnabled = RecipeViewConfig.ENABLE_FAVORITES.get();
		long favoritesRevision = RecipeViewFavorites.revision();
		FilterKey key = new FilterKey(
			normalizedQuery,
			normalizedCategory,
			normalizedMod,
			catalogRevision,
			favoritesRevision,
			favoritesEnabled
		);

		List<ItemEntry> cached = filteredItemsCache.get(key);
		if (cached != null) {
			return cached;
		}

		List<ItemEntry> filtered = new ArrayList<>();

		for (ItemEntry entry : catalog) {
			if (!matchesCategoryFilter(entry, normalizedCategory, favoritesEnabled)) {
				continue;
			}

			if (!matchesModFilter(entry, normalizedMod)) {
				continue;
			}

			if (!matchesQuery(entry, normalizedQuery)) {
				continue;
			}

			filtered.add(entry);
		}

		List<ItemEntry> result = List.copyOf(filtered);
		filteredItemsCache.put(key, result);
		return result;
	}

	/**
	 * Order is All Items, then Favorites only when the config enables it, then the fixed
	 * categories; the initial capacity covers both extra entries.
	 */
	List<String> categoryFilters() {
		getAllItems();
		List<String> filters = new ArrayList<>(CATEGORY_FILTERS.size() + 2);
		filters.add(ALL_ITEMS_FILTER);
		if (RecipeViewConfig.ENABLE_FAVORITES.get()) {
			filters.add(FAVORITES_FILTER);
		}
		filters.addAll(CATEGORY_FILTERS);
		return List.copyOf(filters);
	}

	/**
	 * The list is replaced wholesale on rebuild, so a reference held by a caller keeps its old
	 * contents.
	 */
	List<String> availableModFilters() {
		getAllItems();
		return availableModFilters;
	}

	long catalogRevision() {
		getAllItems();
		return catalogRevision;
	}

	long recipeRevision() {
		return recipeRevision;
	}

	List<RecipeEntry> getRecipesFor(Item item) {
		refreshRecipesIfNeeded();
		return recipesByOutput.getOrDefault(item, List.of());
	}

	/**
	 * Potion, splash and lingering potions share one Item per container, so the item-level list
	 * covers every potion type; the component comparison narrows it, for example, to only recipes
	 * whose output is exactly the held splash potion of healing.
	 */
	List<RecipeEntry> getRecipesFor(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return List.of();
		List<RecipeEntry> recipes = getRecipesFor(stack.getItem());
		if (!isPotionContainer(stack)) return recipes;
		return recipes.stream()
			.filter(entry -> !entry.output().isEmpty()
				&& ItemStack.isSameItemSameComponents(stack, entry.output()))
			.toList();
	}

	List<RecipeEntry> getUsesFor(Item item) {
		refreshRecipesIfNeeded();
		return recipesByUse.getOrDefault(item, List.of());
	}

	/**
	 * For potion containers, brewing entries match when the stack equals the brewing input or
	 * reagent exactly, and other recipes match when any ingredient accepts the stack.
	 */
	List<RecipeEntry> getUsesFor(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return List.of();
		List<RecipeEntry> uses = getUsesFor(stack.getItem());
		if (!isPotionContainer(stack)) return uses;
		return uses.stream().filter(entry -> {
			if (entry.isBrewing()) {
				return ItemStack.isSameItemSameComponents(stack, entry.brewing().input())
					|| ItemStack.isSameItemSameComponents(stack, entry.brewing().ingredient());
			}
			for (Ingredient ingredient : entry.ingredients()) {
				if (ingredient.test(stack)) return true;
			}
			return false;
		}).toList();
	}

	private static boolean isPotionContainer(ItemStack stack) {
		return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION);
	}

	/**
	 * Only marks the indexes stale; the rebuild happens on the next lookup through
	 * refreshRecipesIfNeeded.
	 */
	void invalidateRecipes() {
		recipesInvalidated = true;
	}

	/**
	 * The revision bumps only when something was actually indexed, so clearing an already-empty
	 * cache does not make screens refresh. Resetting builtRecipeRevision to -1 forces the next
	 * refresh to rebuild.
	 */
	void clearRecipes() {
		boolean changed = !recipesByOutput.isEmpty() || !recipesByUse.isEmpty() || !idsByRecipe.isEmpty();
		recipesByOutput.clear();
		recipesByUse.clear();
		idsByRecipe.clear();
		displayIdsByRecipe.clear();
		builtRecipeRevision = -1;
		recipesInvalidated = true;
		if (changed) {
			recipeRevision++;
		}
	}

	void invalidateItems() {
		itemsInvalidated = true;
		filteredItemsCache.clear();
	}

	/**
	 * Runs on each recipe lookup. Without a level the indexes are emptied instead of kept, so
	 * lookups between worlds return nothing.
	 */
	void refreshRecipesIfNeeded() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			clearRecipes();
			return;
		}

		if (!recipesInvalidated && builtRecipeRevision == syncedRecipeRevision) {
			return;
		}

		// Iterates a snapshot so the rebuild works on a fixed set even if more batches are
		// appended to syncedRecipes meanwhile.
		List<RecipeHolder<?>> recipes = List.copyOf(syncedRecipes);
		List<RecipeCandidate> sortedRecipes = new ArrayList<>(recipes.size());
		for (RecipeHolder<?> holder : recipes) {
			Recipe<?> recipe = holder.value();
			try {
				Identifier id = holder.id().identifier();
				if (id == null) {
					debugSkipped(recipe, "null recipe id");
					continue;
				}

				sortedRecipes.add(new RecipeCandidate(recipe, id));
			} catch (RuntimeException exception) {
				logBrokenRecipe(recipe, exception);
			}
		}

		// Sorting by identifier makes each per-item list deterministic, independent of the order
		// batches arrived in.
		sortedRecipes.sort(Comparator.comparing(RecipeCandidate::id));
		Map<Item, List<RecipeEntry>> rebuiltByOutput = new IdentityHashMap<>();
		Map<Item, List<RecipeEntry>> rebuiltByUse = new IdentityHashMap<>();

		// New maps are filled first and swapped in only at the end; a recipe that throws is logged
		// and left out without disturbing the others.
		for (RecipeCandidate candidate : sortedRecipes) {
			Recipe<?> recipe = candidate.recipe();
			try {
				ItemStack output = displayOutput(recipe);
				List<Ingredient> displayIngredients = displayIngredients(recipe);

				RecipeEntry entry = new RecipeEntry(
					recipe,
					output == null || output.isEmpty() ? ItemStack.EMPTY : output.copy(),
					candidate.id(),
					displayIngredients
				);

				if (output != null && !output.isEmpty()) {
					rebuiltByOutput.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>(1)).add(entry);
				}

				// A set of items, so a recipe that takes four planks is listed once under planks
				// in the uses map, not four times.
				Set<Item> usedItems = new HashSet<>();
				for (Ingredient ingredient : displayIngredients) {
					for (ItemStack stack : RecipeViewIngredientCompat.stacks(ingredient)) {
						if (stack != null && !stack.isEmpty()) usedItems.add(stack.getItem());
					}
				}
				for (Item usedItem : usedItems) {
					rebuiltByUse.computeIfAbsent(usedItem, ignored -> new ArrayList<>(1)).add(entry);
				}
			} catch (RuntimeException exception) {
				logBrokenRecipe(recipe, exception);
			}
		}

		// Brewing entries go after crafting-style recipes, so they appear last in each list.
		appendBrewingRecipes(rebuiltByOutput, rebuiltByUse);

		recipesByOutput.clear();
		recipesByOutput.putAll(rebuiltByOutput);
		recipesByUse.clear();
		recipesByUse.putAll(rebuiltByUse);
		idsByRecipe.clear();
		displayIdsByRecipe.clear();
		// Relies on syncedRecipes and syncedDisplayIds having equal length; if an identifier
		// repeats, the later index wins.
		Map<Identifier, Integer> displayIdsByIdentifier = new HashMap<>();
		for (int index = 0; index < syncedRecipes.size(); index++) {
			displayIdsByIdentifier.put(syncedRecipes.get(index).id().identifier(), syncedDisplayIds.get(index));
		}
		for (RecipeCandidate candidate : sortedRecipes) {
			idsByRecipe.put(candidate.recipe(), candidate.id());
			// Recipes without a synced display id get -1 and are left out of displayIdsByRecipe,
			// so recipeDisplayId returns null for them.
			int displayId = displayIdsByIdentifier.getOrDefault(candidate.id(), -1);
			if (displayId >= 0) {
				displayIdsByRecipe.put(candidate.recipe(), new RecipeDisplayId(displayId));
			}
		}

		builtRecipeRevision = syncedRecipeRevision;
		recipesInvalidated = false;
		recipeRevision++;
	}

	/**
	 * Tries every input stack against every ingredient stack, so the cost is inputs times
	 * ingredients calls to hasMix. Entries have a null recipe and get ids recipeview:brewing/0, /1
	 * and so on, numbered only for accepted, non-duplicate combinations.
	 */
	private static void appendBrewingRecipes(
		Map<Item, List<RecipeEntry>> byOutput,
		Map<Item, List<RecipeEntry>> byUse
	) {
		PotionBrewing brewing = potionBrewing();
		List<ItemStack> inputs = brewingInputs();
		List<ItemStack> ingredients = brewingIngredients();
		Set<String> seen = new HashSet<>();
		int index = 0;

		for (ItemStack input : inputs) {
			for (ItemStack ingredient : ingredients) {
				try {
					if (!brewing.hasMix(input, ingredient)) continue;
					ItemStack output = brewing.mix(ingredient, input);
					if (output == null || output.isEmpty()) continue;

					// Signature of input, reagent and result; the same combination reached from
					// another pair of default stacks is skipped.
					String signature = stackSignature(input) + ">" + stackSignature(ingredient) + ">" + stackSignature(output);
					if (!seen.add(signature)) continue;

					BrewingDisplay display = new BrewingDisplay(input.copy(), ingredient.copy(), output.copy(), 1);
					RecipeEntry entry = new RecipeEntry(
						null,
						output.copy(),
						Identifier.fromNamespaceAndPath("recipeview", "brewing/" + index++),
						display,
						List.of()
					);

					byOutput.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>(1)).add(entry);
					// A brewing entry is listed as a use of both its input and its reagent, but
					// only once under the output.
					byUse.computeIfAbsent(input.getItem(), ignored -> new ArrayList<>(1)).add(entry);
					byUse.computeIfAbsent(ingredient.getItem(), ignored -> new ArrayList<>(1)).add(entry);
				} catch (RuntimeException exception) {
					if (RecipeViewConfig.DEBUG_LOGGING.get()) {
						RecipeView.LOGGER.warn("RecipeView skipped a broken brewing combination", exception);
					}
				}
			}
		}
	}

	/**
	 * Candidate brewing inputs are every registered potion in each of the three containers plus
	 * any item the brewing rules accept as an ingredient. Keying by signature keeps the first
	 * stack for each distinct item and component patch in insertion order.
	 */
	private static List<ItemStack> brewingInputs() {
		PotionBrewing brewing = potionBrewing();
		Map<String, ItemStack> inputs = new LinkedHashMap<>();
		List<Item> vanillaContainers = List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION);
		for (Potion potion : BuiltInRegistries.POTION) {
			for (Item container : vanillaContainers) {
				Holder<Potion> potionHolder = BuiltInRegistries.POTION.wrapAsHolder(potion);
				ItemStack stack = PotionContents.createItemStack(container, potionHolder);
				inputs.putIfAbsent(stackSignature(stack), stack);
			}
		}
		for (Item item : BuiltInRegistries.ITEM) {
			if (item == Items.AIR) continue;
			ItemStack stack = item.getDefaultInstance();
			if (stack.isEmpty() || !(brewing.isPotionIngredient(stack) || brewing.isContainerIngredient(stack))) continue;
			inputs.putIfAbsent(stackSignature(stack), stack);
		}
		return List.copyOf(inputs.values());
	}

	private static List<ItemStack> brewingIngredients() {
		PotionBrewing brewing = potionBrewing();
		List<ItemStack> ingredients = new ArrayList<>();
		for (Item item : BuiltInRegistries.ITEM) {
			if (item == Items.AIR) continue;
			ItemStack stack = item.getDefaultInstance();
			if (!stack.isEmpty() && brewing.isIngredient(stack)) {
				ingredients.add(stack);
			}
		}
		return ingredients;
	}

	/**
	 * Item id plus the component patch, so two stacks are equal here only when the item and any
	 * components differing from the item's defaults both match; for example potions of different
	 * types differ through their potion contents.
	 */
	private static String stackSignature(ItemStack stack) {
		Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		return itemId + "|" + stack.getComponentsPatch();
	}

	/**
	 * Falls back to PotionBrewing.EMPTY when no level is loaded, so the brewing helpers still run
	 * and produce no combinations.
	 */
	private static PotionBrewing potionBrewing() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.level == null
			? PotionBrewing.EMPTY
			: minecraft.level.potionBrewing();
	}

	/**
	 * Vanilla recipe types return their placement ingredients unchanged. Other types start from
	 * non-empty placement ingredients and then merge what reflection finds, first from named
	 * fields and then from named accessors, each source adding only the occurrences not already
	 * present.
	 */
	private static List<Ingredient> displayIngredients(Recipe<?> recipe) {
		List<Ingredient> vanillaIngredients = recipe instanceof ShapedRecipe shaped
			? shaped.getIngredients().stream()
				.map(ingredient -> ingredient.orElse(RecipeViewIngredientCompat.EMPTY))
				.toList()
			: recipe.placementInfo().ingredients();

		// Shaped recipes map absent grid cells to the empty ingredient so positions stay aligned
		// with the grid width.
		if (isVanillaRecipeType(recipe.getType())) {
			return vanillaIngredients == null ? List.of() : List.copyOf(vanillaIngredients);
		}

		List<Ingredient> reflected = new ArrayList<>();
		if (vanillaIngredients != null) {
			for (Ingredient ingredient : vanillaIngredients) {
				// Only non-empty placement ingredients seed the modded list, so placeholders are
				// not counted as occurrences; a shaped grid keeps them so cells stay in place.
				if (recipe instanceof ShapedRecipe || hasIngredientChoices(ingredient)) reflected.add(ingredient);
			}
		}

		// Modded recipe types: probe commonly used field and accessor names for inputs.
		String[] preferredFields = {
			"input", "itemInput", "inputItem", "inputSolid", "mainInput", "extraInput", "leftInput", "rightInput",
			"base", "reagent", "catalyst", "addition", "template", "ingredient",
			"pedestalItems", "secondaryInputs", "itemInputs", "components",
			"ingredients", "inputs"
		};

		// Guards against probing the same field twice.
		Set<Field> visited = new HashSet<>();
		for (String fieldName : preferredFields) {
			Field field = findField(recipe.getClass(), fieldName);
			if (field != null && visited.add(field)) {
				addIngredientsFromField(recipe, field, reflected);
			}
		}

		// Shared across all accessors, so a collection or object already expanded by one accessor
		// is not counted again when another accessor returns the same instance.
		Set<Object> accessorVisited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (String accessor : List.of("getIngredient", "getItemInput", "getInput", "getItemInputs", "getSequence")) {
			List<Ingredient> accessorIngredients = new ArrayList<>();
			addIngredientValue(invokeAccessor(recipe, accessor), accessorIngredients, accessorVisited, 0);
			appendMissingOccurrences(reflected, accessorIngredients);
		}

		return List.copyOf(reflected);
	}

	/**
	 * Prefers the first non-empty result of the recipe's vanilla displays; if that throws or
	 * yields nothing, tries named result fields and then named accessors, returning the first
	 * stack found or EMPTY. The visited set is shared across all probes so one object is never
	 * walked twice.
	 */
	static ItemStack displayOutput(Recipe<?> recipe) {
		ItemStack vanillaOutput;
		try {
			vanillaOutput = recipe.display().stream()
				.map(display -> display.result().resolveForFirstStack(SlotDisplayContext.fromLevel(Minecraft.getInstance().level)))
				.filter(stack -> !stack.isEmpty())
				.findFirst()
				.orElse(ItemStack.EMPTY);
		} catch (RuntimeException ignored) {
			vanillaOutput = ItemStack.EMPTY;
		}
		if (vanillaOutput != null && !vanillaOutput.isEmpty()) return vanillaOutput.copy();

		Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (String fieldName : List.of("result", "output", "recipeOutput", "resultItem")) {
			Field field = findField(recipe.getClass(), fieldName);
			if (field == null || Modifier.isStatic(field.getModifiers()) || !field.trySetAccessible()) continue;
			try {
				ItemStack reflected = firstDisplayStack(field.get(recipe), visited, 0);
				if (!reflected.isEmpty()) return reflected;
			} catch (IllegalAccessException | RuntimeException ignored) {
			}
		}

		for (String accessor : List.of(
			"getOutputDefinition", "getMainOutputDefinition", "getSecondaryOutputDefinition",
			"getResultDefinition", "getDisplayResult", "getResult"
		)) {
			ItemStack reflected = firstDisplayStack(invokeAccessor(recipe, accessor), visited, 0);
			if (!reflected.isEmpty()) return reflected;
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Recursively unwraps stacks, items, optionals, collections, arrays and objects with item-like
	 * accessors until a non-empty copy is found. Depth stops at 4 levels and the identity visited
	 * set stops cycles; stacks and items are checked before the visited set because they are
	 * leaves.
	 */
	private static ItemStack firstDisplayStack(Object value, Set<Object> visited, int depth) {
		if (value == null || depth > 4) return ItemStack.EMPTY;
		if (value instanceof ItemStack stack) return stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
		if (value instanceof Item item) {
			ItemStack itemStack = item.getDefaultInstance();
			return itemStack.isEmpty() ? ItemStack.EMPTY : itemStack.copy();
		}
		if (value instanceof ItemLike itemLike) {
			ItemStack itemLikeStack = itemLike.asItem().getDefaultInstance();
			return itemLikeStack.isEmpty() ? ItemStack.EMPTY : itemLikeStack.copy();
		}
		if (!visited.add(value)) return ItemStack.EMPTY;
		if (value instanceof Optional<?> optional) {
			return optional.map(optionalElement -> firstDisplayStack(optionalElement, visited, depth + 1)).orElse(ItemStack.EMPTY);
		}
		if (value instanceof Collection<?> collection) {
			for (Object element : collection) {
				ItemStack elementStack = firstDisplayStack(element, visited, depth + 1);
				if (!elementStack.isEmpty()) return elementStack;
			}
			return ItemStack.EMPTY;
		}
		if (value.getClass().isArray()) {
			for (int index = 0; index < Array.getLength(value); index++) {
				ItemStack arrayStack = firstDisplayStack(Array.get(value, index), visited, depth + 1);
				if (!arrayStack.isEmpty()) return arrayStack;
			}
			return ItemStack.EMPTY;
		}
		// Tries each accessor in order on arbitrary objects and returns the first non-empty
		// result; an accessor returning the object itself is skipped to avoid self-recursion.
		for (String accessor : List.of(
			"item", "stack", "output", "result", "itemOutput", "mainOutput", "secondaryOutput", "getItem",
			"getStack", "getOutput", "getResult", "getItemOutput", "getMainOutput", "getSecondaryOutput"
		)) {
			Object nested = invokeAccessor(value, accessor);
			if (nested == null || nested == value) continue;
			ItemStack nestedStack = firstDisplayStack(nested, visited, depth + 1);
			if (!nestedStack.isEmpty()) return nestedStack;
		}
		return ItemStack.EMPTY;
	}

	private static boolean isVanillaRecipeType(RecipeType<?> type) {
		return type == RecipeType.CRAFTING
			|| type == RecipeType.SMELTING
			|| type == RecipeType.BLASTING
			|| type == RecipeType.SMOKING
			|| type == RecipeType.CAMPFIRE_COOKING
			|| type == RecipeType.STONECUTTING
			|| type == RecipeType.SMITHING;
	}

	/**
	 * Walks up the superclasses so fields inherited from a base recipe class are found; returns
	 * null if no class below Object declares the name.
	 */
	private static Field findField(Class<?> type, String name) {
		Class<?> current = type;
		while (current != null && current != Object.class) {
			try {
				return current.getDeclaredField(name);
			} catch (NoSuchFieldException ignored) {
				current = current.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * Static or inaccessible fields are skipped, and any failure while reading or unwrapping
	 * leaves destination unchanged.
	 */
	private static void addIngredientsFromField(Recipe<?> recipe, Field field, List<Ingredient> destination) {
		if (Modifier.isStatic(field.getModifiers()) || !field.trySetAccessible()) return;
		try {
			Object value = field.get(recipe);
			Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
			List<Ingredient> fieldIngredients = new ArrayList<>();
			addIngredientValue(value, fieldIngredients, visited, 0);
			appendMissingOccurrences(destination, fieldIngredients);
		} catch (IllegalAccessException | RuntimeException ignored) {
		}
	}

	/**
	 * Flattens a value into ingredients with a depth cap of 3. Single stacks and items become
	 * single-choice ingredients, air and empty stacks are dropped, and nested recipes contribute
	 * their placement ingredients. Containers and other objects are tracked in the identity set
	 * before recursing so cycles end.
	 */
	private static void addIngredientValue(Object value, List<Ingredient> destination, Set<Object> visited, int depth) {
		if (value == null || depth > 3) return;
		if (value instanceof Ingredient ingredient) {
			if (hasIngredientChoices(ingredient)) destination.add(ingredient);
			return;
		}
		if (value instanceof ItemStack stack) {
			if (!stack.isEmpty()) destination.add(RecipeViewIngredientCompat.ofStack(stack));
			return;
		}
		if (value instanceof Item item) {
			destination.add(Ingredient.of(item));
			return;
		}
		if (value instanceof ItemLike itemLike) {
			Item asItem = itemLike.asItem();
			if (asItem != Items.AIR) destination.add(Ingredient.of(asItem));
			return;
		}
		if (value instanceof Recipe<?> nestedRecipe) {
			List<Ingredient> nestedIngredients = nestedRecipe.placementInfo().ingredients();
			if (nestedIngredients != null) {
				for (Ingredient nestedIngredient : nestedIngredients) {
					addIngredientValue(nestedIngredient, destination, visited, depth + 1);
				}
			}
			return;
		}
		if (!visited.add(value)) return;
		if (value instanceof Collection<?> collection) {
			for (Object element : collection) addIngredientValue(element, destination, visited, depth + 1);
			return;
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			for (int index = 0; index < length; index++) {
				addIngredientValue(Array.get(value, index), destination, visited, depth + 1);
			}
			return;
		}

		// Unlike firstDisplayStack, every accessor is tried and all their results are collected.
		for (String accessor : List.of(
			"getIngredient", "ingredient", "asIngredient", "getItems", "items",
			"getRepresentations", "representations", "getRecipe"
		)) {
			Object nested = invokeAccessor(value, accessor);
			if (nested != null && nested != value) addIngredientValue(nested, destination, visited, depth + 1);
		}
	}

	/**
	 * Returns the result of the first zero-argument method with this name found walking up the
	 * class chain; a method that is inaccessible or throws is skipped and the search continues in
	 * the superclass. Returns null when none succeeds.
	 */
	private static Object invokeAccessor(Object target, String name) {
		for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			try {
				Method method = type.getDeclaredMethod(name);
				if (method.getParameterCount() != 0 || !method.trySetAccessible()) continue;
				return method.invoke(target);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
			}
		}
		return null;
	}

	private static boolean hasIngredientChoices(Ingredient ingredient) {
		return !RecipeViewIngredientCompat.isEmpty(ingredient)
			&& RecipeViewIngredientCompat.stacks(ingredient).length > 0;
	}

	/**
	 * Joins the signatures of every choice in order, so two ingredients compare equal only when
	 * they list the same stacks in the same order.
	 */
	private static String ingredientSignature(Ingredient ingredient) {
		StringBuilder signature = new StringBuilder();
		for (ItemStack choice : RecipeViewIngredientCompat.stacks(ingredient)) {
			signature.append(stackSignature(choice)).append(';');
		}
		return signature.toString();
	}

	// Adds each candidate only beyond the number of equal ingredients already present.
	private static void appendMissingOccurrences(List<Ingredient> destination, List<Ingredient> candidates) {
		// Example: destination already holds two equal ingredients with signature A and candidates
		// hold three; the first two candidate occurrences are covered and only the third is added.
		Map<String, Integer> existingCounts = new HashMap<>();
		for (Ingredient ingredient : destination) {
			existingCounts.merge(ingredientSignature(ingredient), 1, Integer::sum);
		}

		Map<String, Integer> candidateCounts = new HashMap<>();
		for (Ingredient ingredient : candidates) {
			String signature = ingredientSignature(ingredient);
			int occurrence = candidateCounts.merge(signature, 1, Integer::sum);
			if (occurrence > existingCounts.getOrDefault(signature, 0)) {
				destination.add(ingredient);
			}
		}
	}

	/**
	 * Builds new collections first and copies them into the shared ones at the end. An item that
	 * throws is logged and skipped, so one broken item cannot empty the catalog.
	 */
	private void rebuildItems() {
		List<ItemEntry> rebuiltItems = new ArrayList<>();
		Map<Item, ItemEntry> rebuiltEntriesByItem = new IdentityHashMap<>();
		Map<String, String> modNamesById = new HashMap<>();
		Set<String> filterModNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		Set<String> itemSignatures = new HashSet<>();

		for (Item item : BuiltInRegistries.ITEM) {
			if (item == Items.AIR) {
				continue;
			}

			Identifier id = null;
			try {
				id = BuiltInRegistries.ITEM.getKey(item);
				if (id == null) continue;

				ItemStack stack = item.getDefaultInstance();

				if (stack == null || stack.isEmpty()) {
					continue;
				}

				String name = stack.getHoverName().getString();
				// Each namespace's mod name is looked up once per rebuild and reused for the items
				// and potions that follow.
				String modName = modNamesById.computeIfAbsent(id.getNamespace(), RecipeViewCache::modName);
				String category = categoryFor(item, stack, id);
				// Lowercased so matchesQuery, which lowercases the query, can use a plain
				// contains; the category is included so a plain word like food also matches by
				// category.
				String searchable = (name + " " + id + " " + id.getNamespace() + " " + modName + " " + category).toLowerCase(Locale.ROOT);

				ItemEntry entry = new ItemEntry(
					stack,
					id,
					name,
					searchable,
					id.getNamespace(),
					modName,
					category
				);
				rebuiltItems.add(entry);
				// Records default-stack signatures so addPotionVariants does not add a potion that
				// equals an existing default stack.
				itemSignatures.add(stackSignature(stack));
				rebuiltEntriesByItem.put(item, entry);
				filterModNames.add(modName);
			} catch (RuntimeException exception) {
				logBrokenItem(item, id, exception);
			}
		}

		addPotionVariants(rebuiltItems, itemSignatures, modNamesById, filterModNames);
		// Case-insensitive name order with the identifier as tie-breaker; List.sort is stable, so
		// equal names and ids keep insertion order.
		rebuiltItems.sort(Comparator.comparing(ItemEntry::name, String.CASE_INSENSITIVE_ORDER).thenComparing(ItemEntry::id));

		allItems.clear();
		allItems.addAll(rebuiltItems);
		itemEntriesByItem.clear();
		itemEntriesByItem.putAll(rebuiltEntriesByItem);
		rebuildAvailableModFilters(filterModNames);
		itemsInvalidated = false;
		// The cache is cleared again here because filter results computed during invalidation
		// would reference the old list.
		catalogRevision++;
		filteredItemsCache.clear();
	}

	/**
	 * Adds one entry per registered potion and container whose stack is new by signature, always
	 * in the Potions category, with the potion's namespace as the mod so mod filters find added
	 * potions.
	 */
	private static void addPotionVariants(
		List<ItemEntry> items,
		Set<String> signatures,
		Map<String, String> modNamesById,
		Set<String> filterModNames
	) {
		List<Item> containers = List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION);
		for (Potion potion : BuiltInRegistries.POTION) {
			Identifier potionId = BuiltInRegistries.POTION.getKey(potion);
			if (potionId == null) continue;
			String modName = modNamesById.computeIfAbsent(potionId.getNamespace(), RecipeViewCache::modName);
			for (Item container : containers) {
				Holder<Potion> potionHolder = BuiltInRegistries.POTION.wrapAsHolder(potion);
				ItemStack stack = PotionContents.createItemStack(container, potionHolder);
				String signature = stackSignature(stack);
				if (stack.isEmpty() || !signatures.add(signature)) continue;
				Identifier itemId = BuiltInRegistries.ITEM.getKey(container);
				if (itemId == null) continue;
				String name = stack.getHoverName().getString();
				String searchable = (name + " " + itemId + " " + potionId + " "
					+ potionId.getNamespace() + " " + modName + " Potions").toLowerCase(Locale.ROOT);
				items.add(new ItemEntry(stack, itemId, name, searchable,
					potionId.getNamespace(), modName, "Potions"));
				filterModNames.add(modName);
			}
		}
	}

	/**
	 * Uses the mod's display name from the loader, falling back to the namespace itself when the
	 * mod is not loaded or its name is blank.
	 */
	private static String modName(String modId) {
		return FabricLoader.getInstance().getModContainer(modId)
			.map(container -> container.getMetadata().getName())
			.filter(name -> !name.isBlank())
			.orElse(modId);
	}

	/**
	 * All Mods comes first, then names in case-insensitive order; names differing only by case
	 * collapse to the first one added.
	 */
	private static void rebuildAvailableModFilters(Set<String> modNames) {
		List<String> filters = new ArrayList<>(modNames.size() + 1);
		filters.add(ALL_MODS_FILTER);
		filters.addAll(modNames);
		availableModFilters = List.copyOf(filters);
	}

	private static String normalizeQuery(String query) {
		return query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
	}

	private static String normalizeCategoryFilter(String filter) {
		return filter == null || filter.isBlank() ? ALL_ITEMS_FILTER : filter.trim();
	}

	private static String normalizeModFilter(String filter) {
		return filter == null || filter.isBlank() ? ALL_MODS_FILTER : filter.trim();
	}

	/**
	 * Unknown filter strings match nothing, and Favorites matches nothing while favorites are
	 * disabled in the config.
	 */
	private static boolean matchesCategoryFilter(ItemEntry entry, String filter, boolean favoritesEnabled) {
		if (ALL_ITEMS_FILTER.equals(filter)) {
			return true;
		}

		if (FAVORITES_FILTER.equals(filter)) {
			return favoritesEnabled && RecipeViewFavorites.isFavorite(entry.id());
		}

		if (CATEGORY_FILTERS.contains(filter)) {
			return entry.category().equals(filter);
		}

		return false;
	}

	/**
	 * Compares display mod names exactly, matching the strings offered by availableModFilters.
	 */
	private static boolean matchesModFilter(ItemEntry entry, String filter) {
		return ALL_MODS_FILTER.equals(filter) || entry.modName().equals(filter);
	}

	// Tokens starting with '@' match the mod, '#' the category, others the full search text.
	private static boolean matchesQuery(ItemEntry entry, String normalizedQuery) {
		if (normalizedQuery.isEmpty()) {
			return true;
		}

		// Tokens are ANDed. Example: "@create #tools gear" keeps only entries whose mod id or name
		// contains create, whose category contains tools, and whose full text contains gear. A
		// bare @ or # has an empty needle and matches everything.
		for (String token : normalizedQuery.split("\\s+")) {
			if (token.isEmpty()) {
				continue;
			}

			String needle = token;
			String haystack = entry.searchable();

			if (token.charAt(0) == '@') {
				needle = token.substring(1);
				haystack = (entry.modId() + " " + entry.modName()).toLowerCase(Locale.ROOT);
			} else if (token.charAt(0) == '#') {
				needle = token.substring(1);
				haystack = entry.category().toLowerCase(Locale.ROOT);
			}

			if (!needle.isEmpty() && !haystack.contains(needle)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks run in a fixed order and the first match wins: weapons, armor, tools, spawn eggs,
	 * potions, food, redstone by path, materials, then any block item, else Misc. For example a
	 * golden carrot is Food, redstone_block is Redstone before the block check, and iron_nugget is
	 * Materials by its suffix.
	 */
	private static String categoryFor(Item item, ItemStack stack, Identifier id) {
		String path = id.getPath();

		if (stack.is(ItemTags.SWORDS)
			|| item instanceof BowItem
			|| item instanceof CrossbowItem
			|| item == Items.TRIDENT) {
			return "Weapons";
		}

		if (stack.is(ItemTags.HEAD_ARMOR)
			|| stack.is(ItemTags.CHEST_ARMOR)
			|| stack.is(ItemTags.LEG_ARMOR)
			|| stack.is(ItemTags.FOOT_ARMOR)
			|| item instanceof ShieldItem
			|| item == Items.ELYTRA
			|| path.endsWith("_horse_armor")) {
			return "Armor";
		}

		if (stack.is(ItemTags.AXES)
			|| stack.is(ItemTags.HOES)
			|| stack.is(ItemTags.PICKAXES)
			|| stack.is(ItemTags.SHOVELS)
			|| item instanceof FishingRodItem
			|| isUtilityTool(item)) {
			return "Tools";
		}

		if (item instanceof SpawnEggItem) {
			return "Spawn Eggs";
		}

		if (isPotion(item)) {
			return "Potions";
		}

		if (stack.has(DataComponents.FOOD)) {
			return "Food";
		}

		if (isRedstone(path)) {
			return "Redstone";
		}

		if (isMaterial(item, path)) {
			return "Materials";
		}

		if (item instanceof BlockItem) {
			return "Blocks";
		}

		return "Misc";
	}

	/**
	 * Path rules apply to any namespace, so a modded item ending in _ingot or _dust lands here
	 * unless an earlier category claimed it.
	 */
	private static boolean isMaterial(Item item, String path) {
		return item == Items.STICK
			|| item == Items.STRING
			|| item == Items.COAL
			|| item == Items.CHARCOAL
			|| item == Items.IRON_INGOT
			|| item == Items.GOLD_INGOT
			|| item == Items.COPPER_INGOT
			|| item == Items.NETHERITE_INGOT
			|| item == Items.DIAMOND
			|| item == Items.EMERALD
			|| item == Items.REDSTONE
			|| item == Items.LAPIS_LAZULI
			|| item == Items.QUARTZ
			|| item == Items.PAPER
			|| item == Items.LEATHER
			|| item == Items.FEATHER
			|| item == Items.CLAY_BALL
			|| item == Items.SLIME_BALL
			|| path.startsWith("raw_")
			|| path.endsWith("_ingot")
			|| path.endsWith("_nugget")
			|| path.endsWith("_dust")
			|| path.endsWith("_gem")
			|| path.endsWith("_shard")
			|| path.endsWith("_crystal")
			|| path.endsWith("_rod")
			|| path.endsWith("_stick")
			|| path.endsWith("_scrap");
	}

	private static boolean isUtilityTool(Item item) {
		return item == Items.SHEARS
			|| item == Items.FLINT_AND_STEEL
			|| item == Items.BRUSH
			|| item == Items.COMPASS
			|| item == Items.RECOVERY_COMPASS
			|| item == Items.CLOCK
			|| item == Items.LEAD
			|| item == Items.NAME_TAG
			|| item == Items.SPYGLASS
			|| item == Items.WRITABLE_BOOK
			|| item == Items.WRITTEN_BOOK;
	}

	private static boolean isPotion(Item item) {
		return item == Items.POTION
			|| item == Items.SPLASH_POTION
			|| item == Items.LINGERING_POTION
			|| item == Items.TIPPED_ARROW;
	}

	/**
	 * Substring checks, so any path containing a word such as piston or hopper counts, including
	 * modded variants.
	 */
	private static boolean isRedstone(String path) {
		return path.contains("redstone")
			|| path.contains("piston")
			|| path.contains("observer")
			|| path.contains("hopper")
			|| path.contains("dropper")
			|| path.contains("dispenser")
			|| path.contains("comparator")
			|| path.contains("repeater")
			|| path.contains("lever")
			|| path.contains("tripwire_hook")
			|| path.contains("daylight_detector")
			|| path.contains("pressure_plate")
			|| path.endsWith("_button")
			|| path.equals("target")
			|| path.equals("note_block");
	}

	private static void debugSkipped(Recipe<?> recipe, String reason) {
		if (RecipeViewConfig.DEBUG_LOGGING.get()) {
			RecipeView.LOGGER.debug("RecipeView skipped recipe {}: {}", safeRecipeId(recipe), reason);
		}
	}

	private static void logBrokenRecipe(Recipe<?> recipe, RuntimeException exception) {
		if (RecipeViewConfig.DEBUG_LOGGING.get()) {
			RecipeView.LOGGER.warn("RecipeView skipped broken recipe {}", safeRecipeId(recipe), exception);
		}
	}

	private static void logBrokenItem(Item item, Identifier id, RuntimeException exception) {
		if (RecipeViewConfig.DEBUG_LOGGING.get()) {
			String label = id == null ? String.valueOf(item) : id.toString();
			RecipeView.LOGGER.warn("RecipeView skipped broken item {}", label, exception);
		}
	}

	/**
	 * Falls back to recipeview:unknown for recipes not yet recorded, such as those being processed
	 * in the first rebuild.
	 */
	private static String safeRecipeId(Recipe<?> recipe) {
		return String.valueOf(idsByRecipe.getOrDefault(
			recipe,
			Identifier.fromNamespaceAndPath("recipeview", "unknown")
		));
	}

	static Identifier recipeId(Recipe<?> recipe) {
		return idsByRecipe.get(recipe);
	}

	static RecipeDisplayId recipeDisplayId(Recipe<?> recipe) {
		return displayIdsByRecipe.get(recipe);
	}

	/**
	 * Batches accumulate: reset clears the previous list first, and only a batch marked complete
	 * bumps the sync revision and schedules a rebuild, so partial batches never produce a
	 * half-built index. The recipes and displayIds lists must be parallel.
	 */
	static void acceptSyncedRecipes(
		boolean reset,
		boolean complete,
		List<RecipeHolder<?>> recipes,
		List<Integer> displayIds
	) {
		if (reset) {
			syncedRecipes.clear();
			syncedDisplayIds.clear();
		}
		syncedRecipes.addAll(recipes);
		syncedDisplayIds.addAll(displayIds);
		if (complete) {
			syncedRecipeRevision++;
			SHARED.invalidateRecipes();
		}
	}

	/**
	 * Bumps the sync revision as well as clearing, so no rebuild can treat the emptied lists as
	 * already built.
	 */
	static void clearSyncedRecipes() {
		syncedRecipes.clear();
		syncedDisplayIds.clear();
		syncedRecipeRevision++;
		SHARED.clearRecipes();
	}

	/**
	 * One browser row; stack is the displayed stack, which for potion variants carries the potion
	 * contents, and searchable is the lowercased text used by queries.
	 */
	record ItemEntry(
		ItemStack stack,
		Identifier id,
		String name,
		String searchable,
		String modId,
		String modName,
		String category
	) {
	}

	/**
	 * Brewing entries have a null recipe and a non-null brewing display; all others are the
	 * reverse.
	 */
	record RecipeEntry(
		Recipe<?> recipe,
		ItemStack output,
		Identifier id,
		BrewingDisplay brewing,
		List<Ingredient> ingredients
	) {
		/**
		 * Constructor for normal recipes; it copies the ingredients into an immutable list.
		 */
		RecipeEntry(Recipe<?> recipe, ItemStack output, Identifier id, List<Ingredient> ingredients) {
			this(recipe, output, id, null, List.copyOf(ingredients));
		}

		boolean isBrewing() {
			return brewing != null;
		}
	}

	/**
	 * The brewing code here always creates it with steps set to 1.
	 */
	record BrewingDisplay(ItemStack input, ItemStack ingredient, ItemStack output, int steps) {
	}

	private record RecipeCandidate(Recipe<?> recipe, Identifier id) {
	}

	/**
	 * Includes both revision counters and the favorites flag so a catalog rebuild or a change in
	 * favorites makes old entries unreachable; they then age out of the LRU.
	 */
	private record FilterKey(
		String normalizedQuery,
		String categoryFilter,
		String modFilter,
		long catalogRevision,
		long favoritesRevision,
		boolean favoritesEnabled
	) {
	}
}
