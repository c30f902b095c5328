// Stand-in for Fabric API's ServerPlayNetworking: server receivers by payload type; send() hands the encoded and
// decoded payload to the client receiver in the same process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(MinecraftServer server, CustomPacketPayload.Type<?> type) {
        return !server.isVanilla() && RECEIVERS.containsKey(type);
    }

    /**
     * The player is ignored: this asks the in-process client's receivers, where Fabric API checks
     * the channels that player's client declared.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // The player is ignored, and the client's handler runs synchronously inside this call.
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().encodeDecode(payload));
    }

    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null && hasReceiver(player.level().getServer(), payload.type())) {
            handler.receive(payload, new Context(player.level().getServer(), player));
        }
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
