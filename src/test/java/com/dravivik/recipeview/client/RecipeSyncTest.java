/*
 * Checks how recipes reach the client cache when a player joins and when the data pack reloads,
 * and how the server splits them into batches. One game is started for the whole class with a data
 * pack in the temporary directory. Tests write recipe JSON into that pack and run "reload", so
 * their files and the synced recipes carry over into later tests. The mod's batch receiver is
 * wrapped once so that every incoming RecipeSyncBatch is recorded in batches before the mod
 * handles it. Tests clear that list before the send they inspect and read entries back through
 * data and wireSize.
 */
package com.dravivik.recipeview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.recipeview.network.RecipeSyncBatch;
import com.dravivik.recipeview.network.RecipeViewNetwork;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: the recipe sync on join and reload, its two wire formats and how sendRecipeSync batches. */
class RecipeSyncTest {
    /**
     * The batching target in bytes, 512 × 1024 = 524,288, which a batch holding more than one
     * recipe must not exceed.
     */
    static final int TARGET = 512 * 1024;
    @TempDir
    static Path dir;
    static Main game;
    /** Every batch the client receives after start, seen before the mod's own receiver handles it. */
    static final List<RecipeSyncBatch> batches = new ArrayList<>();

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws Exception {
        // The test recipe type is registered before the game starts so the pack's blob recipes can
        // be parsed when it loads.
        BlobRecipe.register();
        game = Main.start(new String[] {"--gameDir", dir.toString(), "--datapack", dir.resolve("pack").toString()});
        // The stand-in keeps one receiver per type and refuses a second: wrap the mod's one to see the batches.
        Field field = ClientPlayNetworking.class.getDeclaredField("RECEIVERS");
        field.setAccessible(true);
        // The map is keyed by payload type; the raw cast is needed because the field is read
        // through reflection.
        Map<Object, ClientPlayNetworking.PlayPayloadHandler<RecipeSyncBatch>> receivers = (Map) field.get(null);
        ClientPlayNetworking.PlayPayloadHandler<RecipeSyncBatch> mod = receivers.get(RecipeSyncBatch.TYPE);
        // Replacing the map entry keeps the mod's handler receiving every batch, while the wrapper
        // records each batch first.
        receivers.put(RecipeSyncBatch.TYPE, (batch, context) -> {
            batches.add(batch);
            mod.receive(batch, context);
        });
    }

    @Test
    void joiningListsTheBundledRecipesOfAnItem() {
        assertEquals(List.of("minecraft:crafting_table"), ids(Items.CRAFTING_TABLE));
    }

    @Test
    void reloadSyncsAddedAndReplacedRecipes() throws Exception {
        // Writing minecraft:stick into the pack replaces the bundled stick recipe with one made
        // from a bone.
        write("minecraft", "stick", "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[\"minecraft:bone\"],"
                + "\"result\":{\"id\":\"minecraft:stick\",\"count\":2}}");
        write("rvsync", "more_sticks", "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[\"minecraft:apple\"],"
                + "\"result\":{\"id\":\"minecraft:stick\",\"count\":8}}");
        game.run("reload");
        // Both stick recipes come back in id order, the replaced one first.
        assertEquals(List.of("minecraft:stick", "rvsync:more_sticks"), ids(Items.STICK));
        RecipeViewCache.RecipeEntry stick = RecipeViewCache.shared().getRecipesFor(Items.STICK).get(0);
        assertInstanceOf(ShapelessRecipe.class, stick.recipe());
        // The first ingredient accepting a bone shows the client holds the replaced recipe, not
        // the bundled one.
        assertTrue(stick.ingredients().get(0).test(new ItemStack(Items.BONE)));
    }

    @Test
    void dataCodecFirstAndTheStreamCodecForWhatNbtCannotHold() throws Exception {
        // The nullInList flag gives the blob recipe a value its NBT form cannot carry, so it must
        // go out in format 1.
        write("rvsync", "with_null", "{\"type\":\"recipeview_test:blob\",\"result\":\"minecraft:emerald\",\"nullInList\":true}");
        batches.clear();
        game.run("reload");
        // Format 0 is the data codec form, used for an ordinary recipe such as the crafting table.
        assertEquals(0, data("minecraft:crafting_table").format());
        RecipeSyncBatch.RecipeData withNull = data("rvsync:with_null");
        assertEquals(1, withNull.format());
        assertInstanceOf(BlobRecipe.class, withNull.decoded().value(), "rebuilt while the client decoded it");
        assertEquals(List.of("rvsync:with_null"), ids(Items.EMERALD));
    }

    @Test
    void batchesCloseBeforeTheTargetAndARecipeOverItGoesAlone() throws Exception {
        for (String name : List.of("big_a", "big_b", "big_c")) {
            // At size 250000 each, these three together come to well over the 524,288-byte target,
            // so they cannot all share one batch.
            write("rvsync", name, "{\"type\":\"recipeview_test:blob\",\"result\":\"minecraft:diamond\",\"size\":250000}");
        }
        // A long id lifts the entry (blob + id + 16) over the target while the blob stays under the 512 KiB cap;
        // its namespace puts it first, where the batch it meets is still empty.
        String huge = "huge/" + String.join("/", Collections.nCopies(8, "x".repeat(240)));
        int size = 600_000;
        // Each try rewrites the recipe, reloads and measures its entry, stopping once the entry is
        // over the target; at most six reloads are made.
        for (int tries = 0; tries < 6; tries++) {
            write("a", huge, "{\"type\":\"recipeview_test:blob\",\"result\":\"minecraft:diamond\",\"size\":" + size + "}");
            batches.clear();
            game.run("reload");
            RecipeSyncBatch.RecipeData data = data("a:" + huge);
            if (wireSize(data) > TARGET) break;
            // The size is scaled so the blob lands near TARGET − 966 = 523,322 bytes: adding the
            // 1,934 id characters and 16 gives 525,272, over the target while the blob stays under
            // it. The long cast keeps 600,000 × 523,322 from overflowing an int.
            size = (int) ((long) size * (TARGET - huge.length() / 2) / data.data().length);
        }
        batches.clear();
        // A fresh sync is sent straight to the player so the batches checked below come from this
        // one send.
        RecipeViewNetwork.sendRecipeSync(serverPlayer());

        List<String> sent = new ArrayList<>();
        for (int i = 0; i < batches.size(); i++) {
            RecipeSyncBatch batch = batches.get(i);
            assertEquals(i == 0, batch.reset(), "reset on the first batch only");
            assertEquals(i == batches.size() - 1, batch.complete(), "complete on the last batch only");
            assertFalse(batch.recipes().isEmpty(), "no empty batch");
            int bytes = batch.recipes().stream().mapToInt(RecipeSyncTest::wireSize).sum();
            // A batch may pass the target only when it holds a single recipe.
            assertTrue(batch.recipes().size() == 1 || bytes <= TARGET, "batch " + i + " has " + bytes + " bytes");
            batch.recipes().forEach(data -> sent.add(data.id().identifier().toString()));
        }
        assertTrue(wireSize(data("a:" + huge)) > TARGET, "the huge recipe's entry is over the target");
        assertEquals(List.of("a:" + huge), batches.get(0).recipes().stream().map(data -> data.id().identifier().toString()).toList());
        assertEquals(serverPlayer().level().getServer().getRecipeManager().getRecipes().size(), sent.size());
        // Ids compare as plain strings, so the "a:" recipe sorts ahead of every minecraft: and
        // rvsync: id.
        assertEquals(sent.stream().sorted(Comparator.naturalOrder()).toList(), sent, "sent in id order");
        assertTrue(ids(Items.DIAMOND).containsAll(List.of("rvsync:big_a", "rvsync:big_b", "rvsync:big_c", "a:" + huge)),
                "the client keeps every batch of the sync");
    }

    @Test
    void whenNoRecipeCanBeSentOneResetAndCompleteEmptyBatchClearsTheClient() {
        ServerPlayer real = serverPlayer();
        // The player shares the real player's server but throws from registryAccess, so the sync
        // has no registries to encode recipes with.
        ServerPlayer failing = new ServerPlayer(real.level().getServer(), false) {
            @Override
            public RegistryAccess registryAccess() {
                throw new IllegalStateException("no registries (on purpose)") {
                    @Override
                    public synchronized Throwable fillInStackTrace() {
                        return this;
                    }
                };
            }
        };
        batches.clear();
        try {
            RecipeViewNetwork.sendRecipeSync(failing);
            assertEquals(1, batches.size());
            assertTrue(batches.get(0).reset() && batches.get(0).complete() && batches.get(0).recipes().isEmpty());
            // The empty batch that is both reset and complete leaves the client with no recipes,
            // not even the bundled crafting table.
            assertEquals(List.of(), ids(Items.CRAFTING_TABLE));
        } finally {
            // A full sync to the real player afterwards refills the shared client cache for the
            // other tests, however this one ends.
            RecipeViewNetwork.sendRecipeSync(real);
        }
    }

    private static void write(String namespace, String path, String json) throws Exception {
        // Files go under the pack's data/<namespace>/recipe folder, which the next "reload" reads;
        // a path containing slashes makes nested folders.
        Path file = dir.resolve("pack/data/" + namespace + "/recipe/" + path + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static List<String> ids(Item item) {
        return RecipeViewCache.shared().getRecipesFor(item).stream().map(entry -> entry.id().toString()).toList();
    }

    private static RecipeSyncBatch.RecipeData data(String id) {
        // Looks through every batch recorded since the last clear and returns the first entry with
        // that id, failing with the id named if it was not sent.
        return batches.stream().flatMap(batch -> batch.recipes().stream())
                .filter(data -> data.id().identifier().toString().equals(id)).findFirst().orElseThrow(() -> new AssertionError(id + " not sent"));
    }

    /** The batching size of an entry, as RecipeData.wireSize documents it: blob, id characters and 16. */
    private static int wireSize(RecipeSyncBatch.RecipeData data) {
        // For example, a 250,000-byte blob with the 12-character id rvsync:big_a counts as 250,000
        // + 12 + 16 = 250,028.
        return data.data().length + data.id().identifier().toString().length() + 16;
    }

    private static ServerPlayer serverPlayer() {
        // The player comes from the client's connection, so the sync goes to the same player whose
        // client records the batches.
        return Minecraft.getInstance().getConnection().getServerPlayer();
    }
}
