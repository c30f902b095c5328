/*
 * Registers the three payload types with Fabric, handles transfer requests on the server, and
 * pushes a recipe sync to a player whenever data-pack contents are synced to them. sendRecipeSync
 * serializes all server recipes in id order, logs and drops any that fail, groups the rest into
 * batches by estimated size, and sends them with reset on the first batch and complete on the
 * last. Transfer results leave through sendToPlayer.
 */
package com.dravivik.recipeview.network;

import com.dravivik.recipeview.RecipeView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/** Fabric networking endpoints. */
public final class RecipeViewNetwork {
    private static final StreamCodec<RegistryFriendlyByteBuf, RecipeTransferRequest> TRANSFER_CODEC =
            StreamCodec.of((buffer, message) -> RecipeTransferRequest.encode(message, buffer),
                    buffer -> RecipeTransferRequest.decode(buffer));
    private static final StreamCodec<RegistryFriendlyByteBuf, RecipeTransferResult> TRANSFER_RESULT_CODEC =
            StreamCodec.of((buffer, message) -> RecipeTransferResult.encode(message, buffer),
                    buffer -> RecipeTransferResult.decode(buffer));
    private static final StreamCodec<RegistryFriendlyByteBuf, RecipeSyncBatch> SYNC_CODEC =
            StreamCodec.of((buffer, message) -> RecipeSyncBatch.encode(message, buffer),
                    buffer -> RecipeSyncBatch.decode(buffer));

    /**
     * Makes register run its body at most once, so repeated calls do not register the payload
     * types again.
     */
    private static boolean registered;

    private RecipeViewNetwork() {
    }

    public static void register() {
        if (registered) return;
        registered = true;

        PayloadTypeRegistry.serverboundPlay().register(RecipeTransferRequest.TYPE, TRANSFER_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RecipeTransferResult.TYPE, TRANSFER_RESULT_CODEC);
        // registerLarge allows sync packets up to 1024 * 1024 = 1,048,576 bytes, above the
        // estimated 512 KiB that sendRecipeSync aims for per batch.
        PayloadTypeRegistry.clientboundPlay().registerLarge(RecipeSyncBatch.TYPE, SYNC_CODEC, 1024 * 1024);

        ServerPlayNetworking.registerGlobalReceiver(RecipeTransferRequest.TYPE,
                (message, context) -> RecipeTransferRequest.handle(message, context.player()));

        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) -> sendRecipeSync(player));
    }

    static void sendToPlayer(ServerPlayer player, RecipeTransferResult message) {
        ServerPlayNetworking.send(player, message);
    }

    public static void sendRecipeSync(ServerPlayer player) {
        // Players whose client cannot receive the sync payload get nothing.
        if (!ServerPlayNetworking.canSend(player, RecipeSyncBatch.TYPE)) {
            // This remains a valid vanilla server for clients that do not have the mod.
            return;
        }
        RecipeManager recipeManager = player.level().getServer().getRecipeManager();
        List<RecipeHolder<?>> recipes = new ArrayList<>(recipeManager.getRecipes());
        // Sorting by id makes the recipe order, and so the batch split, the same on every sync.
        recipes.sort(Comparator.comparing(holder -> holder.id().identifier()));

        List<RecipeSyncBatch.RecipeData> serialized = new ArrayList<>(recipes.size());
        for (RecipeHolder<?> recipe : recipes) {
            // A one-element array lets the lambda store the first display's index; it stays -1
            // when the recipe has no display.
            int[] firstDisplay = {-1};
            recipeManager.listDisplaysForRecipe(recipe.id(), display -> {
                if (firstDisplay[0] < 0) firstDisplay[0] = display.id().index();
            });
            try {
                serialized.add(RecipeSyncBatch.serialize(recipe, firstDisplay[0], player.registryAccess()));
            } catch (RuntimeException exception) {
                RecipeView.LOGGER.error("Could not synchronize recipe {}", recipe.id().identifier(), exception);
            }
        }

        // With nothing to send, one empty batch flagged both reset and complete still tells the
        // client to clear and finish.
        if (serialized.isEmpty()) {
            ServerPlayNetworking.send(player, new RecipeSyncBatch(true, true, List.of()));
            return;
        }

        int maximumBatchBytes = 512 * 1024;
        List<List<RecipeSyncBatch.RecipeData>> batches = new ArrayList<>();
        List<RecipeSyncBatch.RecipeData> batch = new ArrayList<>();
        int batchBytes = 0;
        for (RecipeSyncBatch.RecipeData recipe : serialized) {
            // A batch is closed when the next recipe would push it past 524,288 estimated bytes,
            // but never while empty, so an oversized recipe gets a batch of its own. Example: at
            // 500,000 bytes, a recipe of 30,000 gives 530,000, so the batch closes first.
            if (!batch.isEmpty() && batchBytes + recipe.wireSize() > maximumBatchBytes) {
                batches.add(List.copyOf(batch));
                batch.clear();
                batchBytes = 0;
            }
            batch.add(recipe);
            batchBytes += recipe.wireSize();
        }
        if (!batch.isEmpty()) batches.add(List.copyOf(batch));

        // The first batch carries reset and the last carries complete, so a single batch carries
        // both.
        for (int index = 0; index < batches.size(); index++) {
            ServerPlayNetworking.send(player,
                    new RecipeSyncBatch(index == 0, index == batches.size() - 1, batches.get(index)));
        }
    }
}
