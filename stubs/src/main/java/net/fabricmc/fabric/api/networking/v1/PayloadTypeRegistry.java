// Stand-in for Fabric API's PayloadTypeRegistry: keeps each payload type's stream codec and size limit, per direction,
// and runs a payload through them (encode into a RegistryFriendlyByteBuf, then decode) for the in-process send.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("serverbound", 32767);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("clientbound", 1048576);

    private record Entry(StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec, int maxSize) {
    }

    private final Map<CustomPacketPayload.Type<?>, Entry> entries = new HashMap<>();
    private final String side;
    private final int defaultMaxSize;

    private PayloadTypeRegistry(String side, int defaultMaxSize) {
        this.side = side;
        this.defaultMaxSize = defaultMaxSize;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * Returns nothing, whereas Fabric API's register returns the type paired with its codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        registerLarge(type, codec, defaultMaxSize);
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void registerLarge(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec, int maxSize) {
        if (entries.containsKey(type)) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered " + side);
        }
        entries.put(type, new Entry((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) codec, maxSize));
    }

    public CustomPacketPayload encodeDecode(CustomPacketPayload payload) {
        Entry entry = entries.get(payload.type());
        if (entry == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered " + side);
        }
        // Fabric API has no such round trip; real traffic is encoded against the connection's
        // registries, while this always uses the built-in registries in a fresh unpooled buffer
        // that the finally block releases.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        try {
            entry.codec().encode(buffer, payload);
            if (buffer.readableBytes() > entry.maxSize()) {
                throw new IllegalArgumentException("Payload " + payload.type().id() + " is " + buffer.readableBytes()
                        + " bytes, over the limit of " + entry.maxSize());
            }
            return entry.codec().decode(buffer);
        } finally {
            buffer.release();
        }
    }
}
