package com.dravivik.recipeview.client;

import com.dravivik.recipeview.network.RecipeSyncBatch;
import com.dravivik.recipeview.network.RecipeTransferRequest;
import com.dravivik.recipeview.network.RecipeTransferResult;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client side of the RecipeView channels. The payload types themselves are registered by
 * RecipeView.onInitialize; this only adds the receivers and the sending helpers.
 */
final class RecipeViewClientNetwork {
    private RecipeViewClientNetwork() {
    }

    /** Play receivers run on the client thread, which the cache and transfer state rely on. */
    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(RecipeSyncBatch.TYPE, (payload, context) ->
                // Both lists are built from the same recipe list, so they share length and order.
                RecipeViewCache.acceptSyncedRecipes(
                        payload.reset(),
                        payload.complete(),
                        payload.recipes().stream().map(RecipeSyncBatch.RecipeData::decoded).toList(),
                        payload.recipes().stream().map(RecipeSyncBatch.RecipeData::displayId).toList()));
        ClientPlayNetworking.registerGlobalReceiver(RecipeTransferResult.TYPE, (payload, context) ->
                RecipeTransferClientState.accept(payload.requestId(), payload.status()));
    }

    static void send(RecipeTransferRequest request) {
        ClientPlayNetworking.send(request);
    }

    /** True when the connected server has RecipeView and accepts transfer requests. */
    static boolean canTransfer() {
        return ClientPlayNetworking.canSend(RecipeTransferRequest.TYPE);
    }
}
