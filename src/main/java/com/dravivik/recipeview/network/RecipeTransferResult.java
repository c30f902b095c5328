/*
 * Server reply to a transfer request, pairing that request's requestId with a Status describing
 * how placement ended.
 */
package com.dravivik.recipeview.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RecipeTransferResult(int requestId, RecipeTransferResult.Status status) implements CustomPacketPayload {
    public enum Status {
        SUCCESS,
        CONTAINER_UNAVAILABLE,
        INVALID_RECIPE,
        MISSING_INGREDIENTS,
        PLACEMENT_FAILED
    }

    public static final Type<RecipeTransferResult> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("recipeview", "recipe_transfer_result"));

    @Override
    public Type<RecipeTransferResult> type() {
        return TYPE;
    }

    static void encode(RecipeTransferResult message, FriendlyByteBuf buffer) {
        buffer.writeVarInt(message.requestId);
        // writeEnum sends the constant's ordinal, so reordering or inserting Status constants
        // changes what the other side decodes.
        buffer.writeEnum(message.status);
    }

    static RecipeTransferResult decode(FriendlyByteBuf buffer) {
        return new RecipeTransferResult(buffer.readVarInt(), buffer.readEnum(Status.class));
    }
}
