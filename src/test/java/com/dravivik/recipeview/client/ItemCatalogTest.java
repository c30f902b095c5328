/*
 * Checks RecipeViewCache's item catalog against the item registry. After invalidateItems, every
 * non-air item needs an entry with its registry id, its default stack's hover name and a non-empty
 * category. The test also checks mod display names and the mod filter list. Each registered potion
 * must appear once per potion container, and the whole list must be sorted by name, ignoring case.
 * The second test starts with --without-mods, where mod names fall back to the namespace.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: the item catalog behind the list. */
class ItemCatalogTest {
    /**
     * Shared by both tests; each starts a new game in it.
     */
    @TempDir
    static Path dir;

    @Test
    void everyItemWithNameModAndCategoryPlusPotionVariants() {
        // Constructing the driver starts the game; the instance itself is not needed.
        new ItemListDriver(dir);
        RecipeViewCache cache = RecipeViewCache.shared();
        // Forces the catalog to be rebuilt for this session.
        cache.invalidateItems();
        // Mismatches are collected so a failure lists all of them at once.
        List<String> wrong = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            RecipeViewCache.ItemEntry entry = cache.itemEntry(item);
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            // A missing entry counts as wrong too and shows as null in the message.
            if (entry == null || !entry.id().equals(id) || !entry.name().equals(item.getDefaultInstance().getHoverName().getString())
                    || entry.category().isEmpty()) {
                wrong.add(id + " -> " + entry);
            }
        }
        assertEquals(List.of(), wrong);
        assertEquals("Mekanism", cache.itemEntry(BuiltInRegistries.ITEM.getValue(Identifier.parse("mekanism:crusher"))).modName());
        assertEquals("Ars Nouveau", cache.itemEntry(BuiltInRegistries.ITEM.getValue(Identifier.parse("ars_nouveau:spell_tome"))).modName());
        assertEquals("Minecraft", cache.itemEntry(Items.APPLE).modName());
        // After "All Mods" the names are in case-insensitive order; the second test's lowercase
        // namespaces, which end with Minecraft, show this.
        assertEquals(List.of("All Mods", "Ars Nouveau", "Create", "Mekanism", "Minecraft"), cache.availableModFilters());

        // One entry per registered potion in each of the three containers.
        for (Potion potion : BuiltInRegistries.POTION) {
            for (Item container : List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
                // Keeps only the entries whose stack is this container holding this potion;
                // exactly one must remain.
                List<RecipeViewCache.ItemEntry> variants = cache.getAllItems().stream()
                        .filter(entry -> entry.stack().is(container) && potionOf(entry) == potion).toList();
                assertEquals(1, variants.size(), container + " of " + potion);
                assertEquals("Potions", variants.get(0).category());
            }
        }
        List<RecipeViewCache.ItemEntry> items = cache.getAllItems();
        // The sort is stable, so equality means the list is already ordered by name, ignoring
        // case.
        assertEquals(items.stream().sorted(Comparator.comparing(RecipeViewCache.ItemEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList(), items, "sorted by name");
    }

    @Test
    void modNameFallsBackToTheNamespaceWhenNoModMatches() {
        new ItemListDriver(dir, "--without-mods");
        RecipeViewCache cache = RecipeViewCache.shared();
        cache.invalidateItems();
        // With no mod matching, the raw namespace is used unchanged.
        assertEquals("mekanism", cache.itemEntry(BuiltInRegistries.ITEM.getValue(Identifier.parse("mekanism:crusher"))).modName());
        assertEquals("Minecraft", cache.itemEntry(Items.APPLE).modName());
        assertEquals(List.of("All Mods", "ars_nouveau", "create", "mekanism", "Minecraft"), cache.availableModFilters());
    }

    private static Potion potionOf(RecipeViewCache.ItemEntry entry) {
        PotionContents contents = entry.stack().get(DataComponents.POTION_CONTENTS);
        // Returns null for stacks without potion contents or without a potion, so such entries
        // never match a registered potion.
        return contents == null ? null : contents.potion().map(Holder::value).orElse(null);
    }
}
