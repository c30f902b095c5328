/*
 * Carries server recipes to the client in size-limited batches, each recipe stored as raw bytes
 * plus a format byte naming the codec that produced them. On the server, serialize tries the
 * recipe data codec into compressed NBT first and falls back to the holder stream codec if that
 * throws; both paths go through checked, which enforces the per-recipe byte cap. On the client,
 * decode reads fields in exactly the order encode writes them and rebuilds each recipe immediately
 * through decodeRecipe, so one undecodable entry makes decode throw for the whole batch. The reset
 * and complete flags mark the first and last batch of one sync sequence.
 */
package com.dravivik.recipeview.network;

import com.mojang.serialization.DynamicOps;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public record RecipeSyncBatch(boolean reset, boolean complete, List<RecipeSyncBatch.RecipeData> recipes) implements CustomPacketPayload {
    /**
     * Cap on one recipe's serialized bytes, 512 * 1024 = 524,288. checked rejects larger data when
     * sending and readByteArray refuses larger arrays when receiving, so both sides apply the same
     * limit.
     */
    private static final int MAX_RECIPE_BYTES = 512 * 1024;

    public static final Type<RecipeSyncBatch> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("recipeview", "recipe_sync_batch"));

    @Override
    public Type<RecipeSyncBatch> type() {
        return TYPE;
    }

    static void encode(RecipeSyncBatch message, RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(message.reset);
        buffer.writeBoolean(message.complete);
        buffer.writeVarInt(message.recipes.size());
        for (RecipeData recipe : message.recipes) {
            buffer.writeIdentifier(recipe.id().identifier());
            buffer.writeByte(recipe.format());
            buffer.writeByteArray(recipe.data());
            // A displayId of -1 means the recipe has no display; shifting by one turns that marker
            // into 0, which is a one-byte VarInt, and decode subtracts the one again.
            buffer.writeVarInt(recipe.displayId() + 1);
        }
    }

    static RecipeSyncBatch decode(RegistryFriendlyByteBuf buffer) {
        boolean reset = buffer.readBoolean();
        boolean complete = buffer.readBoolean();
        int size = buffer.readVarInt();
        List<RecipeData> recipes = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            ResourceKey<Recipe<?>> id = ResourceKey.create(Registries.RECIPE, buffer.readIdentifier());
            byte format = buffer.readByte();
            // The same cap as on the sending side, so a longer length prefix makes the read fail
            // instead of allocating the array.
            byte[] data = buffer.readByteArray(MAX_RECIPE_BYTES);
            int displayId = buffer.readVarInt() - 1;
            // Each recipe is rebuilt while reading, so the record carries both the raw bytes and
            // the decoded holder.
            RecipeHolder<?> decoded = decodeRecipe(id, format, data, buffer.registryAccess());
            recipes.add(new RecipeData(id, format, data, displayId, decoded));
        }
        return new RecipeSyncBatch(reset, complete, List.copyOf(recipes));
    }

    /** Serializes one server recipe, falling back to the stream codec when the data codec fails. */
    static RecipeData serialize(RecipeHolder<?> holder, int displayId, RegistryAccess registries) {
        try {
            DynamicOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
            Tag encoded = Recipe.CODEC.encodeStart(ops, holder.value())
                    .getOrThrow(error -> new IllegalStateException("Recipe data codec failed: " + error));
            // NbtIo.writeCompressed needs a compound root, so any other tag type is turned into an
            // exception that sends control to the stream-codec fallback.
            if (!(encoded instanceof CompoundTag compound)) {
                throw new IllegalStateException("Recipe data codec produced " + encoded.getType().getName());
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            NbtIo.writeCompressed(compound, output);
            return checked(holder.id(), RecipeData.DATA_CODEC, output.toByteArray(), displayId, holder);
        } catch (IOException | RuntimeException exception) {
            // The data-codec failure is kept so it can be attached to the error if the fallback
            // also fails.
            RuntimeException dataFailure = exception instanceof RuntimeException runtime ? runtime
                    : new IllegalStateException(exception);
            RegistryFriendlyByteBuf temporary = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
            try {
                RecipeHolder.STREAM_CODEC.encode(temporary, holder);
                // The temporary buffer is fresh, so its readable bytes start at index 0; getBytes
                // copies them without moving the reader index.
                byte[] encoded = new byte[temporary.readableBytes()];
                temporary.getBytes(0, encoded);
                return checked(holder.id(), RecipeData.STREAM_CODEC, encoded, displayId, holder);
            } catch (RuntimeException streamFailure) {
                // Attaching the first failure as suppressed keeps both codec errors in one stack
                // trace.
                streamFailure.addSuppressed(dataFailure);
                throw new IllegalStateException("Neither recipe codec could serialize "
                        + holder.id().identifier(), streamFailure);
            } finally {
                temporary.release();
            }
        }
    }

    /**
     * Applies the size cap after either codec has produced its bytes, so the limit holds
     * regardless of format.
     */
    private static RecipeData checked(ResourceKey<Recipe<?>> id, byte format, byte[] data, int displayId,
            RecipeHolder<?> decoded) {
        if (data.length > MAX_RECIPE_BYTES) {
            throw new IllegalStateException("Serialized recipe " + id.identifier() + " is too large: "
                    + data.length + " bytes");
        }
        return new RecipeData(id, format, data, displayId, decoded);
    }

    private static RecipeHolder<?> decodeRecipe(ResourceKey<Recipe<?>> id, byte format, byte[] data,
            RegistryAccess registries) {
        try {
            // Format 0 holds compressed NBT written by the data codec and is parsed back with
            // registry-aware ops, mirroring serialize.
            if (format == RecipeData.DATA_CODEC) {
                CompoundTag tag = NbtIo.readCompressed(new ByteArrayInputStream(data), NbtAccounter.unlimitedHeap());
                DynamicOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
                Recipe<?> recipe = Recipe.CODEC.parse(ops, tag)
                        .getOrThrow(error -> new IllegalStateException("Recipe data codec failed: " + error));
                return new RecipeHolder<>(id, recipe);
            }
            // Only the formats 0 and 1 are accepted; any other byte is rejected here.
            if (format != RecipeData.STREAM_CODEC) {
                throw new IllegalStateException("Unknown recipe wire format " + format);
            }
            RegistryFriendlyByteBuf temporary = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), registries);
            try {
                RecipeHolder<?> holder = RecipeHolder.STREAM_CODEC.decode(temporary);
                // Stream-codec bytes carry their own recipe id, which must equal the id sent
                // beside them, so the entry's key and its contents cannot disagree.
                if (!holder.id().equals(id)) {
                    throw new IllegalStateException("Recipe id mismatch: expected " + id
                            + ", received " + holder.id());
                }
                return holder;
            } finally {
                temporary.release();
            }
        } catch (IOException | RuntimeException exception) {
            // Every decoding failure, I/O or runtime, is rewrapped with the recipe id so the log
            // names the recipe that broke.
            throw new IllegalStateException("Failed to decode synchronized recipe " + id.identifier(), exception);
        }
    }

    /**
     * One synced recipe entry. On the server decoded is the original holder; on the client it is
     * the holder rebuilt from data.
     */
    public record RecipeData(ResourceKey<Recipe<?>> id, byte format, byte[] data,
                             int displayId, RecipeHolder<?> decoded) {
        static final byte DATA_CODEC = 0;
        static final byte STREAM_CODEC = 1;

        /**
         * Estimated size used by sendRecipeSync to fill batches: data length plus the id's
         * character count plus 16 for flags and length prefixes. For example, 1,000 data bytes
         * with id "minecraft:stick" (15 characters) give 1,031.
         */
        int wireSize() {
            return data.length + id.identifier().toString().length() + 16;
        }
    }
}
