// Stand-in for the game's Items (Minecraft): registers the items the mod names and the bundled recipes use, in a
// fixed order, with their kinds, stack sizes, FOOD components and item tags. register() is also used by other mods.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;

public final class Items {
    public static final Item AIR = air();
    public static final Item STONE = block("stone");
    public static final Item GRASS_BLOCK = block("grass_block");
    public static final Item COBBLESTONE = block("cobblestone");
    /**
     * Only the tags bound in this stub exist, while the game's item tags have many more members.
     */
    public static final Item OAK_LOG = tagged(block("oak_log"), ItemTags.LOGS);
    public static final Item OAK_PLANKS = tagged(block("oak_planks"), ItemTags.PLANKS);
    public static final Item SAND = block("sand");
    public static final Item GLASS = block("glass");
    public static final Item IRON_BLOCK = block("iron_block");
    public static final Item STONE_BRICKS = block("stone_bricks");
    public static final Item STONE_SLAB = block("stone_slab");
    public static final Item STONE_STAIRS = block("stone_stairs");
    public static final Item TORCH = block("torch");
    public static final Item REDSTONE_TORCH = block("redstone_torch");
    public static final Item PISTON = block("piston");
    public static final Item CRAFTING_TABLE = block("crafting_table");
    public static final Item CHEST = block("chest");
    public static final Item FURNACE = block("furnace");
    public static final Item BLAST_FURNACE = block("blast_furnace");
    public static final Item SMOKER = block("smoker");
    public static final Item CAMPFIRE = block("campfire");
    public static final Item STONECUTTER = block("stonecutter");
    public static final Item SMITHING_TABLE = block("smithing_table");
    public static final Item BREWING_STAND = block("brewing_stand");
    public static final Item ENCHANTING_TABLE = block("enchanting_table");
    public static final Item STICK = item("stick");
    public static final Item STRING = item("string");
    public static final Item COAL = item("coal");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item REDSTONE = item("redstone");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item QUARTZ = item("quartz");
    public static final Item FLINT = item("flint");
    public static final Item PAPER = item("paper");
    public static final Item BOOK = item("book");
    public static final Item LEATHER = item("leather");
    public static final Item FEATHER = item("feather");
    public static final Item CLAY_BALL = item("clay_ball");
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item BONE = item("bone");
    public static final Item WHEAT = item("wheat");
    public static final Item SUGAR = item("sugar");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item BLAZE_ROD = item("blaze_rod");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item NETHER_WART = item("nether_wart");
    public static final Item FERMENTED_SPIDER_EYE = item("fermented_spider_eye");
    public static final Item DRAGON_BREATH = item("dragon_breath");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = item("netherite_upgrade_smithing_template");
    public static final Item APPLE = food("apple", 4, 2.4F);
    public static final Item BREAD = food("bread", 5, 6.0F);
    public static final Item BEEF = food("beef", 3, 1.8F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 12.8F);
    public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 14.4F);
    public static final Item SPIDER_EYE = food("spider_eye", 2, 3.2F);
    /**
     * Tools and armor here have only a stack size of 1 and a tag, with no durability, attributes
     * or other components the game's items carry.
     */
    public static final Item IRON_SWORD = tool("iron_sword", ItemTags.SWORDS);
    public static final Item DIAMOND_SWORD = tool("diamond_sword", ItemTags.SWORDS);
    public static final Item NETHERITE_SWORD = tool("netherite_sword", ItemTags.SWORDS);
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", ItemTags.PICKAXES);
    public static final Item DIAMOND_PICKAXE = tool("diamond_pickaxe", ItemTags.PICKAXES);
    public static final Item IRON_AXE = tool("iron_axe", ItemTags.AXES);
    public static final Item IRON_SHOVEL = tool("iron_shovel", ItemTags.SHOVELS);
    public static final Item IRON_HOE = tool("iron_hoe", ItemTags.HOES);
    public static final Item IRON_HELMET = tool("iron_helmet", ItemTags.HEAD_ARMOR);
    public static final Item IRON_CHESTPLATE = tool("iron_chestplate", ItemTags.CHEST_ARMOR);
    public static final Item IRON_LEGGINGS = tool("iron_leggings", ItemTags.LEG_ARMOR);
    public static final Item IRON_BOOTS = tool("iron_boots", ItemTags.FOOT_ARMOR);
    public static final Item BOW = stack(register("bow", new BowItem()), 1);
    public static final Item CROSSBOW = stack(register("crossbow", new CrossbowItem()), 1);
    public static final Item FISHING_ROD = stack(register("fishing_rod", new FishingRodItem()), 1);
    public static final Item SHIELD = stack(register("shield", new ShieldItem()), 1);
    public static final Item TRIDENT = item("trident", 1);
    public static final Item ELYTRA = item("elytra", 1);
    public static final Item SHEARS = item("shears", 1);
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", 1);
    public static final Item BRUSH = item("brush", 1);
    public static final Item SPYGLASS = item("spyglass", 1);
    public static final Item COMPASS = item("compass");
    public static final Item RECOVERY_COMPASS = item("recovery_compass");
    public static final Item CLOCK = item("clock");
    public static final Item LEAD = item("lead");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item WRITABLE_BOOK = item("writable_book", 1);
    /**
     * Written books stack to 1 in this stub, while in the game they stack to 16.
     */
    public static final Item WRITTEN_BOOK = item("written_book", 1);
    public static final Item ENCHANTED_BOOK = item("enchanted_book", 1);
    public static final Item TIPPED_ARROW = item("tipped_arrow");
    public static final Item POTION = item("potion", 1);
    public static final Item SPLASH_POTION = item("splash_potion", 1);
    public static final Item LINGERING_POTION = item("lingering_potion", 1);
    public static final Item EGG = item("egg", 16);
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem());

    private Items() {
    }

    public static <T extends Item> T register(Identifier id, T item) {
        Registry.register(BuiltInRegistries.ITEM, id, item);
        if (item instanceof BlockItem blockItem && BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()) == null) {
            Registry.register(BuiltInRegistries.BLOCK, id, blockItem.getBlock());
        }
        return item;
    }

    private static <T extends Item> T register(String path, T item) {
        return register(Identifier.withDefaultNamespace(path), item);
    }

    private static Item air() {
        Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("air"), new Block());
        return register("air", new Item());
    }

    private static Item item(String path) {
        return register(path, new Item());
    }

    private static Item item(String path, int maxStackSize) {
        return stack(item(path), maxStackSize);
    }

    private static Item block(String path) {
        return register(path, new BlockItem(new Block()));
    }

    private static Item food(String path, int nutrition, float saturation) {
        Item item = item(path);
        item.components.put(DataComponents.FOOD, new FoodProperties(nutrition, saturation));
        return item;
    }

    private static Item tool(String path, TagKey<Item> tag) {
        return tagged(item(path, 1), tag);
    }

    private static Item tagged(Item item, TagKey<Item> tag) {
        BuiltInRegistries.ITEM.bindTag(tag, item);
        return item;
    }

    private static Item stack(Item item, int maxStackSize) {
        item.maxStackSize = maxStackSize;
        return item;
    }
}
